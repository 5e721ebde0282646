/*
 * Backs a grid of video entries. addrest replaces the list, and getView fills each recycled cell
 * with title, view count, duration and an Ion-loaded cover image. A tap on the cover opens
 * VideoDetailActivity with that entry's identifiers, title and video URL. The list starts empty,
 * so the grid shows nothing until addrest is called.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.entity.NewHomeData;
import com.quasaria.eggplant.base.entity.VideoEntity;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class NewHomeVideoGridViewAdapter extends BaseAdapter {
	/**
	 * Public and mutable; code that changes it directly must call notifyDataSetChanged itself for
	 * the grid to follow.
	 */
	public List<VideoEntity> VideoList = new ArrayList<>();
	private NewHomeData dataCase = null;
	private Context context;
	int width;
	int heigh;

	public NewHomeVideoGridViewAdapter(Context context, int width,
			int heigh) {
		this.context = context;
		this.width = width;
		this.heigh = heigh;
	}

    /**
     * Clears before adding, so each call swaps the whole content; passing an empty list empties
     * the grid.
     */
    public void addrest(List<VideoEntity> VideoList) {
        this.VideoList.clear();
        this.VideoList.addAll(VideoList);
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// Every entry gets a cell; there is no cap as in the case grid.
		return VideoList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Only fresh cells are inflated and get their four views cached in a holder tag;
			// recycled cells read them back instead of searching again.
			convertView = LayoutInflater.from(context).inflate(R.layout.homepage_video_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.video_selection_img_gridview = (ImageView) convertView.findViewById(R.id.video_selection_item_img);
			viewHolder.video_selection_text_gridview = (TextView) convertView.findViewById(R.id.video_selection_item_text);
			viewHolder.video_selection_text_grideview_amount = (TextView) convertView.findViewById(R.id.video_selection_item_text_amount);
			viewHolder.first_video_time = (TextView) convertView.findViewById(R.id.first_video_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) viewHolder.video_selection_img_gridview.getLayoutParams();
		viewHolder.video_selection_text_gridview.setText(VideoList.get(position).Title);
		viewHolder.video_selection_text_grideview_amount.setText(VideoList.get(position).FriendlyViews);
		viewHolder.first_video_time.setText(VideoList.get(position).TimeSpan);
		//设置透明度
		viewHolder.first_video_time.getBackground().setAlpha(150);
		Ion.with(context).load(VideoList.get(position).CoverImage).withBitmap().placeholder(R.drawable.load_img).error(R.drawable.load_img).intoImageView(viewHolder.video_selection_img_gridview);
		// position is captured as final, so each listener opens the entry of its own cell; a
		// recycled view gets a fresh listener each time it is bound.
		viewHolder.video_selection_img_gridview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent videoselectionintent = new Intent(context, VideoDetailActivity.class);
				videoselectionintent.putExtra("video_id", VideoList.get(position).ID);
				videoselectionintent.putExtra("video_detail_id", VideoList.get(position).VideoId);
				videoselectionintent.putExtra("video_detail_title", VideoList.get(position).Title);
				// The playable URL travels under the key video_detail_deptionscri, so
				// VideoDetailActivity must read it under that same name.
				videoselectionintent.putExtra("video_detail_deptionscri", VideoList.get(position).VideoUrl);
                Log.d("VideoUrl", "" + VideoList.get(position).VideoUrl);
				context.startActivity(videoselectionintent);
			}
		});
		return convertView;
	}

	private class ViewHolder{
		ImageView video_selection_img_gridview;
		TextView video_selection_text_gridview;
		TextView	video_selection_text_grideview_amount;
		TextView first_video_time;
	}
}
