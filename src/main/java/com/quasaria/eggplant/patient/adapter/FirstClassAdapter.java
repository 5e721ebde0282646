/*
 * Lists first-level lemma classes with one name per row. refreshFirstDate swaps in new data and
 * redraws, and getView reuses recycled rows.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CiTiaoOneClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 词条一级分类
 */
public class FirstClassAdapter extends BaseAdapter {
	private Context context;
	private List<CiTiaoOneClass> list = new ArrayList<CiTiaoOneClass>();

	public FirstClassAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
	 * reference, so later changes by the caller show on the next redraw.
	 */
	public void refreshFirstDate(List<CiTiaoOneClass> data) {
		list = data == null ? new ArrayList<CiTiaoOneClass>() : data;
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
			// The row is inflated without a parent, so the layout root's layout params are not
			// applied. A recycled row only has its text reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_citiao_class, null);
		}
		((TextView) convertView.findViewById(R.id.tv_citiao_class_name)).setText(list.get(position).getCaseModelTypeName());
		return convertView;
	}
}
