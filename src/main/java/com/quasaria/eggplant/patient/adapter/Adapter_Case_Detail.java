/*
 * Binds a list of CommonCasList records to rows of the adapter_case_detail layout, one row per
 * record. Callers replace the whole data set through addrest, which copies the items into the
 * adapter's own list and triggers a redraw. getView then reads Type, Content and ToothPlace of the
 * record at that position. Each row shows a label chosen from Type, the Content text, and the
 * comma-separated ToothPlace entries sorted into four corner views by their first digit. The four
 * string fields are scratch buffers reset on every getView call, so nothing carries over between
 * rows.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CommonCasList;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Case_Detail extends BaseAdapter {
	Context context;
	/**
	 * Scratch buffers for the four corner texts, cleared at the start of each getView call, so
	 * they only ever hold the row being bound.
	 */
	String lefttop = "";
	String leftbuttom = "";
	String righttop = "";
	String rightbuttom = "";
	List<CommonCasList> list = new ArrayList<CommonCasList>();

	public Adapter_Case_Detail(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The list is cleared before adding, so the adapter holds its own copy of the items and not
	 * the caller's list object. An empty list empties the view, and a null list throws from
	 * addAll.
	 */
	public void addrest(List<CommonCasList> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered. The holder stored as the tag
		// saves repeated findViewById lookups when a view is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_case_detail, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_adapter_case_detail_project = (TextView) convertView
					.findViewById(R.id.tv_adapter_case_detail_project);
			viewHolder.tv_adapter_case_detail_left_top = (TextView) convertView
					.findViewById(R.id.tv_adapter_case_detail_left_top);
			viewHolder.tv_adapter_case_detail_right_top = (TextView) convertView
					.findViewById(R.id.tv_adapter_case_detail_right_top);
			viewHolder.tv_adapter_case_detail_left_buttom = (TextView) convertView
					.findViewById(R.id.tv_adapter_case_detail_left_buttom);
			viewHolder.tv_adapter_case_detail_right_buttom = (TextView) convertView
					.findViewById(R.id.tv_adapter_case_detail_right_buttom);
			viewHolder.tv_adapter_case_detail_detail = (TextView) convertView
					.findViewById(R.id.tv_adapter_case_detail_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Type must hold an integer string; Integer.valueOf throws NumberFormatException on null
		// or non-numeric text, and values outside 0 to 4 clear the label.
		switch (Integer.valueOf(list.get(position).Type)) {
		case 0:
			viewHolder.tv_adapter_case_detail_project.setText("检测");
			break;
		case 1:
			viewHolder.tv_adapter_case_detail_project.setText("X光检测");
			break;
		case 2:
			viewHolder.tv_adapter_case_detail_project.setText("诊断");
			break;
		case 3:
			viewHolder.tv_adapter_case_detail_project.setText("治疗计划");
			break;
		case 4:
			viewHolder.tv_adapter_case_detail_project.setText("治疗");
			break;
		default:
			viewHolder.tv_adapter_case_detail_project.setText("");
			break;
		}
		// A null Content clears the text a recycled row showed before.
		if (list.get(position).Content != null) {
			viewHolder.tv_adapter_case_detail_detail.setText(list.get(position).Content);
		} else {
			viewHolder.tv_adapter_case_detail_detail.setText("");
		}

		// All four corners are cleared first because a recycled row may still show another
		// record's teeth.
		lefttop = "";
		leftbuttom = "";
		righttop = "";
		rightbuttom = "";
		viewHolder.tv_adapter_case_detail_left_top.setText("");
		viewHolder.tv_adapter_case_detail_left_buttom.setText("");
		viewHolder.tv_adapter_case_detail_right_top.setText("");
		viewHolder.tv_adapter_case_detail_right_buttom.setText("");
		// ToothPlace must be non-null, and each comma-separated entry must be non-empty: equals on
		// null and substring(0, 1) on an empty entry both throw. An empty string skips the split
		// and leaves all four corners blank.
		String ToothPlace = list.get(position).ToothPlace;
		if (!ToothPlace.equals("")) {
			String[] ToothPlaceS = ToothPlace.split(",");
			// Entries are grouped by their first character. A comma follows an entry unless it is
			// the last of the whole list, not of its group: "11,12,21" gives lefttop "11,12," and
			// leftbuttom "21". Entries starting with anything other than 1 to 4 are dropped.
			for (int i = 0; i < ToothPlaceS.length; i++) {
				if (ToothPlaceS[i].substring(0, 1).equals("1")) {
					if (i == ToothPlaceS.length - 1) {
						lefttop = lefttop + ToothPlaceS[i];
					} else {
						lefttop = lefttop + ToothPlaceS[i] + ",";
					}
					// A corner is only set when some entry starts with its digit; otherwise it
					// stays cleared.
					viewHolder.tv_adapter_case_detail_left_top.setText(lefttop);
				} else if (ToothPlaceS[i].substring(0, 1).equals("3")) {
					if (i == ToothPlaceS.length - 1) {
						righttop = righttop + ToothPlaceS[i];
					} else {
						righttop = righttop + ToothPlaceS[i] + ",";
					}
					// Entries starting with 3 accumulate in righttop and are written to the
					// left-bottom view.
					viewHolder.tv_adapter_case_detail_left_buttom
							.setText(righttop);
				} else if (ToothPlaceS[i].substring(0, 1).equals("2")) {
					if (i == ToothPlaceS.length - 1) {
						leftbuttom = leftbuttom + ToothPlaceS[i];
					} else {
						leftbuttom = leftbuttom + ToothPlaceS[i] + ",";
					}
					// Entries starting with 2 accumulate in leftbuttom and are written to the
					// right-top view.
					viewHolder.tv_adapter_case_detail_right_top
							.setText(leftbuttom);
				} else if (ToothPlaceS[i].substring(0, 1).equals("4")) {
					if (i == ToothPlaceS.length - 1) {
						rightbuttom = rightbuttom + ToothPlaceS[i];
					} else {
						rightbuttom = rightbuttom + ToothPlaceS[i] + ",";
					}
					viewHolder.tv_adapter_case_detail_right_buttom
							.setText(rightbuttom);

				}
			}
		}
		return convertView;
	}

	/**
	 * Caches the six TextViews of one inflated row; one instance hangs on each row view as its
	 * tag.
	 */
	private class ViewHolder {
		TextView tv_adapter_case_detail_project;
		TextView tv_adapter_case_detail_left_top;
		TextView tv_adapter_case_detail_left_buttom;
		TextView tv_adapter_case_detail_right_top;
		TextView tv_adapter_case_detail_right_buttom;
		TextView tv_adapter_case_detail_detail;
	}
}
