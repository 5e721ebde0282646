/*
 * Shows a history of point changes, one row per PointChangeRecordList: time trimmed to minutes, a
 * remark, and the amount. Deductions are shown in red and gains in green. addrest replaces the
 * whole data set and triggers a redraw, and getView binds recycled rows through a ViewHolder in
 * the view tag. The divider under each row is indented except on the last row.
 */
package com.quasaria.eggplant.my.membership_point.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.membership_point.entity.PointChangeRecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的-----积分的列表适配器
 * 
 */
public class Adapter_Mypoient extends BaseAdapter {
	Context context;
	/**
	 * Adapter-owned copy of the records; only addrest replaces it.
	 */
	private List<PointChangeRecordList> pointChangeRecordList = new ArrayList<PointChangeRecordList>();

	public Adapter_Mypoient(Context context) {
		this.context = context;
	}

	/**
	 * Clears, copies the given records in and notifies the ListView to rebind all rows.
	 */
	public void addrest(List<PointChangeRecordList> poclist) {
		pointChangeRecordList.clear();
		pointChangeRecordList.addAll(poclist);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pointChangeRecordList.size();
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
					R.layout.adapter_my_poient, parent, false);
			viewHolder = new ViewHolder();
			// 具体的时间
			viewHolder.tv_adapter_my_poient_data = (TextView) convertView
					.findViewById(R.id.tv_adapter_my_poient_data);
			// 增加或者是扣除
			viewHolder.tv_adapter_my_poient_statue = (TextView) convertView
					.findViewById(R.id.tv_adapter_my_poient_statue);
			// 增加或者是扣除的积分
			viewHolder.tv_adapter_my_poient_times = (TextView) convertView
					.findViewById(R.id.tv_adapter_my_poient_times);
			// 每个部分的分割线
			viewHolder.tv_adapter_my_point_line = (TextView) convertView
					.findViewById(R.id.tv_adapter_my_point_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String ChangeTime = pointChangeRecordList.get(position).ChangeTime;
		// A null time or one under 16 chars leaves the field untouched. Otherwise
		// "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm".
		if (ChangeTime != null) {
			if (ChangeTime.length() >= 16) {
				String lasttimes = ChangeTime.replace("T", " ").substring(0, 16);
				viewHolder.tv_adapter_my_poient_data.setText(lasttimes);
			}
		}
		// The last row's divider runs full width (left margin 0), and other rows are indented 20
		// px. Both branches set both margins because a recycled row may carry the other row's
		// setting. The cast requires the divider's parent to be a LinearLayout.
		if (pointChangeRecordList.size() - 1 == position) {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.tv_adapter_my_point_line
					.getLayoutParams();
			params.leftMargin = 0;
			params.rightMargin = 0;
			viewHolder.tv_adapter_my_point_line.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.tv_adapter_my_point_line
					.getLayoutParams();
			params.leftMargin = 20;
			params.rightMargin = 0;
			viewHolder.tv_adapter_my_point_line.setLayoutParams(params);
		}

		viewHolder.tv_adapter_my_poient_statue
				.setText(pointChangeRecordList.get(position).Remark);
		String Number = pointChangeRecordList.get(position).Number;
		// A leading "-" means the amount is already signed, so it is shown as is in red. Otherwise
		// "+" is prefixed and it is shown in green, e.g. "5" becomes "+5" while "-5" stays "-5".
		if (Number!=null&&Number.substring(0, 1).equals("-")) {
			// 已带负号
			viewHolder.tv_adapter_my_poient_times.setText(Number);
			viewHolder.tv_adapter_my_poient_times.setTextColor(Color.RED);
		} else {
			viewHolder.tv_adapter_my_poient_times.setText("+" + Number);
			viewHolder.tv_adapter_my_poient_times.setTextColor(Color.GREEN);
		}
		return convertView;
	}

	/**
	 * Holds one row's looked-up views so rebinding skips findViewById.
	 */
	private class ViewHolder {
		// 具体的时间
		TextView tv_adapter_my_poient_data;
		// 增加或者是扣除
		TextView tv_adapter_my_poient_statue;
		// 增加或者是扣除的积分
		TextView tv_adapter_my_poient_times;
		// 每个部分的分割线
		TextView tv_adapter_my_point_line;
	}

}
