/*
 * Lists second-level lemma classes with a name and a count per row, reusing the first-level row
 * layout. refreshSecondDate replaces the data and redraws.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CitiaoTwoClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 词条二级分类
 */
public class SecondClassAdapter extends BaseAdapter {
	private Context context;
	private List<CitiaoTwoClass> list = new ArrayList<CitiaoTwoClass>();

	public SecondClassAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null becomes an empty list, so getCount gives 0; otherwise the caller's list is held
	 * directly.
	 */
	public void refreshSecondDate(List<CitiaoTwoClass> data) {
		list = data == null ? new ArrayList<CitiaoTwoClass>() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_citiao_class, null);
		}
		((TextView) convertView.findViewById(R.id.tv_citiao_class_name)).setText(list.get(position).getCaseModelTypeName());
		// A null count shows as empty text. The text is set on every bind because a recycled row
		// may still hold the previous row's count.
		String count = list.get(position).getCount();
		((TextView) convertView.findViewById(R.id.tv_citiao_class_count)).setText(count == null ? "" : count);
		return convertView;
	}
}
