/*
 * Fills a grid with cover images from NewsEntity items, one square cell per item. addrest copies
 * the given list into the adapter's own list and redraws the grid. getView sizes each image to a
 * third of the width given at construction. It then loads the cover through Ion, which shows
 * load_img while loading and on error.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

public class newhomegridadapter extends BaseAdapter {
	List<String> imagelist = new ArrayList<String>();
	private List<NewsEntity> newList = new ArrayList<NewsEntity>();
	Context context;
	int width;
	int heigh;

	public newhomegridadapter(Context context) {
		super();
		this.context = context;
	}

	public newhomegridadapter(Context context, int width, int heigh) {
		super();
		this.context = context;
		this.width = width;
		this.heigh = heigh;
	}

	/**
	 * Copies the list instead of keeping it, so the caller can reuse or change its own list
	 * without affecting the grid until the next addrest.
	 */
	public void addrest(List<NewsEntity> newList) {
		this.newList.clear();
		this.newList.addAll(newList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	private class ViewHolder {
		TextView tv_newhome_gridadapter_counts;
		ImageView iv_newhome_gridview;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.newhomegridadapter, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_newhome_gridview = (ImageView) view
					.findViewById(R.id.iv_newhome_gridview);
			viewHolder.tv_newhome_gridadapter_counts = (TextView) view
					.findViewById(R.id.tv_newhome_gridadapter_counts);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// The cast requires the image's parent in the newhomegridadapter layout to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_newhome_gridview
				.getLayoutParams(); // 取控件当前的布局参数
		// Width and height both use width/3, so cells are square and three fit across; for
		// example, 1080 px gives 360 px cells, and integer division drops any remainder.
		params.width = width / 3;// 控件的宽高设为width的三分之一
		params.height = width / 3;
		viewHolder.iv_newhome_gridview.setLayoutParams(params); // 使设置好的布局参数应用到该控件

		// Ion loads asynchronously, so the placeholder covers a recycled cell's old picture until
		// the new cover arrives.
		Ion.with(context).load(newList.get(position).CoverImage).withBitmap()
				.placeholder(R.drawable.load_img).error(R.drawable.load_img)
				.intoImageView(viewHolder.iv_newhome_gridview);
		return view;
	}

}
