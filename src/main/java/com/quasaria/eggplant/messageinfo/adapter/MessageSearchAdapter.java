/*
 * Shows chat search results, one row per Chater with the user's name and a downloaded head image,
 * and opens a chat with that user when a row is tapped. addrest replaces the list and triggers a
 * rebind. getView fills a row, starts the image download and attaches a DownClickListener with the
 * row's position. onClick uses that position to build the ChatActivity intent.
 */
package com.quasaria.eggplant.messageinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.message.activity.ChatActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchAdapter extends BaseAdapter {
	ViewHolder viewHolder;
	private Context context;
	private List<Chater> chaters = new ArrayList<>();

	public MessageSearchAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the passed list itself rather than a copy. It must not be null, because getCount calls
	 * size() on it.
	 */
	public void addrest(List<Chater> chaters) {
		this.chaters = chaters;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chaters.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_message_search_item, null);
			viewHolder.riv_message_photo = (RoundedImageView) convertView
					.findViewById(R.id.riv_message_photo);
			viewHolder.tv_message_dp_name = (TextView) convertView
					.findViewById(R.id.tv_message_dp_name);
			viewHolder.ll_adater_message_search = (LinearLayout) convertView
					.findViewById(R.id.ll_adater_message_search);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_message_dp_name.setText(chaters.get(position)
				.getUserName());
		// Resets to the default head so a recycled row doesn't keep the previous user's image
		// while loading; a failed download leaves this default in place.
		viewHolder.riv_message_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// the loaded image belongs to this row's holder, not the last one bound
		final ViewHolder holder = viewHolder;
		// A fresh token is created for each bind. The callback applies the bitmap only if the
		// holder still carries this same object, so a load that finishes after the view was
		// rebound to another user is discarded.
		final Object headLoad = new Object();
		holder.headLoad = headLoad;
		Ion.with(context).load(chaters.get(position).getUserHeadImg())
				.asBitmap().setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap logo) {
						if (logo != null && holder.headLoad == headLoad) {
							holder.riv_message_photo.setImageBitmap(logo);
						}
					}
				});
		viewHolder.ll_adater_message_search
				.setOnClickListener(new DownClickListener(viewHolder, position));
		return convertView;
	}

	public class DownClickListener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_adater_message_search:
				Intent intent = new Intent(context, ChatActivity.class);
				// The userId extra is the user name with a prefix chosen by status: status 222
				// with name abc gives "d_abc" and head-image flag 1. Any other status gives
				// "p_abc", flag 0, and the patient code under "chat_head_photo".
				if (chaters.get(position).getStatue() == 222) {
					intent.putExtra("userId", "d_"
							+ chaters.get(position).getUserName());
					intent.putExtra("chat_talk_head_image", 1);
				} else {
					intent.putExtra("userId", "p_"
							+ chaters.get(position).getUserName());
					intent.putExtra("chat_talk_head_image", 0);
					intent.putExtra("chat_head_photo",
							chaters.get(position).getPatientCode());
				}
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tagged onto each row view; headLoad holds the token of the latest image request for that
	 * row.
	 */
	private class ViewHolder {
		RoundedImageView riv_message_photo;
		TextView tv_message_dp_name;
		LinearLayout ll_adater_message_search;
		Object headLoad;
	}
}
