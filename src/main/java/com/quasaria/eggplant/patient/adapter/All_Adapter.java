/*
 * Shows the RelationName of each CommonCasList item as one text row in the adapter_all layout. A
 * background drawable is picked from the item's background field. addrest replaces the adapter's
 * own copy of the items and redraws the list.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CommonCasList;

import java.util.ArrayList;
import java.util.List;

public class All_Adapter extends BaseAdapter {

	List<CommonCasList> doctorPatientRelationList = new ArrayList<CommonCasList>();
	Context context;
	public All_Adapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The list is cleared before copying, so the adapter never holds the caller's list object, and
	 * an empty list empties the view.
	 */
	public void addrest(List<CommonCasList> doctorPatientRelationList) {
		this.doctorPatientRelationList.clear();
		this.doctorPatientRelationList.addAll(doctorPatientRelationList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return doctorPatientRelationList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_all, null);
			viewHolder = new ViewHolder();

			viewHolder.tv_adapter_selecr_item = (TextView) convertView
					.findViewById(R.id.tv_adapter_all_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The value "2" selects the comment_output drawable, and any other non-null value selects
		// comment_inputbox; both use tv_color text. A null background changes nothing, so a
		// recycled view keeps its earlier styling.
		String background = doctorPatientRelationList.get(position).background;
		if (background != null) {
			if (background.equals("2")) {
				viewHolder.tv_adapter_selecr_item
						.setBackgroundResource(R.drawable.comment_output);
				viewHolder.tv_adapter_selecr_item.setTextColor(context
						.getResources().getColor(R.color.tv_color));
			} else {
				viewHolder.tv_adapter_selecr_item
						.setBackgroundResource(R.drawable.comment_inputbox);
				viewHolder.tv_adapter_selecr_item.setTextColor(context
						.getResources().getColor(R.color.tv_color));
			}
		}
		viewHolder.tv_adapter_selecr_item
				.setText(doctorPatientRelationList.get(position).RelationName);

		// The touch listener returns false, so it consumes no events and normal touch and click
		// handling still runs.
		viewHolder.tv_adapter_selecr_item.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_adapter_selecr_item;

	}
}
