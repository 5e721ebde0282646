/*
 * Binds a list of CottomTtile entries to single-text cells. addrest replaces the whole backing
 * list and triggers a redraw. getView then inflates a new cell or reuses an old one, caches its
 * TextView in a ViewHolder stored as the view tag, and fills the text from the entry's name
 * fields.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Viewpager extends BaseAdapter

{
	Activity context;
	/**
	 * addrest copies entries into this list rather than keeping the caller's list, and getCount
	 * reports its size.
	 */
	public List<CottomTtile> diseaseTypeList = new ArrayList<CottomTtile>();

	public Adapter_Viewpager(Activity context)
	{
		this.context = context;
	}

	public void addrest(List<CottomTtile> diseaseTypeList)
	{
		this.diseaseTypeList.clear();
		this.diseaseTypeList.addAll(diseaseTypeList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return diseaseTypeList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.adapter_viewpager, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_adapter_viewpager = (TextView) convertView
					.findViewById(R.id.tv_adapter_viewpager);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// CategoryName is written after DiseaseName, so when both are non-null the cell shows
		// CategoryName. The first cell gets the fixed label only when the name being checked is
		// null.
		if (diseaseTypeList.get(position).DiseaseName != null)
		{
			viewHolder.tv_adapter_viewpager.setText(diseaseTypeList
					.get(position).DiseaseName);
		} else if (position == 0)
		{
			viewHolder.tv_adapter_viewpager.setText("推荐");
		}
		if (diseaseTypeList.get(position).CategoryName != null)
		{
			viewHolder.tv_adapter_viewpager.setText(diseaseTypeList
					.get(position).CategoryName);
		} else if (position == 0)
		{
			viewHolder.tv_adapter_viewpager.setText("推荐");
		}

		// Returning false leaves every touch unconsumed, so the cell's normal click and scroll
		// handling still runs.
		OnTouchListener listener = new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				return false;
			}
		};
		viewHolder.tv_adapter_viewpager.setOnTouchListener(listener);
		return convertView;
	}

	private class ViewHolder
	{
		TextView tv_adapter_viewpager;
	}
}
