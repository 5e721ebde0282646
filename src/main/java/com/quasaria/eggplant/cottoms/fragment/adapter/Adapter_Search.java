/*
 * Shows search results as a plain list of case titles, one text line per row; addrest replaces the
 * whole result set and redraws.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Search extends BaseAdapter {
	/**
	 * Nothing in this class reads or fills list; rows come only from caseShareList.
	 */
	List<String> list = new ArrayList<>();
	List<CottomTtile> caseShareList = new ArrayList<>();
	Context context;

	public Adapter_Search(Context context) {
		this.context = context;
	}

	/**
	 * Clears before adding, so each search replaces the previous results.
	 */
	public void addrest(List<CottomTtile> caseShareList) {
		this.caseShareList.clear();
		this.caseShareList.addAll(caseShareList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return caseShareList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0, so callers must use their own copy of the
		// results.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_adapter_search_text = (TextView) convertView.findViewById(R.id.tv_adapter_search_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each row shows only the case title.
		viewHolder.tv_adapter_search_text.setText(caseShareList.get(position).Title);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_adapter_search_text;
	}

}
