/*
 * Fills the attachment grid inside each case row. It shows at most three square thumbnails, each
 * width / 3 on a side, and the third carries the total attachment count. Tapping any thumbnail
 * builds a titled list of all attachments and opens LookBigImage at the tapped index. addrest
 * replaces the attachment list on every row bind.
 */
package com.quasaria.eggplant.messageinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.entity.APICommonCaseShareAttachment;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoctorGridAdapter extends BaseAdapter {
	Context context;
	List<String> imagelist = new ArrayList<String>();
	public List<APICommonCaseShareAttachment> AttachmentList = new ArrayList<APICommonCaseShareAttachment>();
	int width;
	int heigh;

	/**
	 * With this constructor width stays 0, so getView sizes each thumbnail to width / 3 = 0.
	 */
	public DoctorGridAdapter(Context context) {
		this.context = context;
	}

	public DoctorGridAdapter(Context context, int width, int heigh) {
		this.context = context;
		this.width = width;
		this.heigh = heigh;
	}

	/**
	 * Clears before adding, so a recycled row never mixes in the previous entry's attachments.
	 */
	public void addrest(List<APICommonCaseShareAttachment> AttachmentList) {
		this.AttachmentList.clear();
		this.AttachmentList.addAll(AttachmentList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the grid at three cells; for example, five attachments give 3.
		return (AttachmentList.size() < 3) ? AttachmentList.size() : 3;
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

		final ViewHolder viewHolder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.gridadapter, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_gridview = (ImageView) convertView
					.findViewById(R.id.iv_gridview);
			viewHolder.tv_gridadapter_counts = (TextView) convertView
					.findViewById(R.id.tv_gridadapter_counts);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The cast needs iv_gridview's parent in R.layout.gridadapter to be a RelativeLayout. Both
		// sides use width, so with width 900 each cell is 300 by 300.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.iv_gridview
				.getLayoutParams();
		layoutParams.width = width / 3;
		layoutParams.height = width / 3;
		viewHolder.iv_gridview.setLayoutParams(layoutParams);

		// load_img is shown while loading and also on failure.
		Ion.with(context).load(AttachmentList.get(position).ThumbnailUrl)
				.withBitmap().placeholder(R.drawable.load_img)
				.error(R.drawable.load_img).intoImageView(viewHolder.iv_gridview);
		// Hidden first, because a recycled cell may last have been at position 2.
		viewHolder.tv_gridadapter_counts.setVisibility(View.GONE);
		// Only the third cell shows the total; with five attachments it shows the count 5, and
		// with exactly three it shows 3.
		if (position == 2) {
			viewHolder.tv_gridadapter_counts.setVisibility(View.VISIBLE);
			viewHolder.tv_gridadapter_counts.setText("共" + AttachmentList.size()
					+ "张");
		}

		viewHolder.iv_gridview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list covers every attachment, not only the three shown, with titles like
				// "2/5  " plus the description. The activity starts on the last iteration, after
				// the list is complete. The tapped cell's position goes in as the starting index.
				List<Image> mImage = new ArrayList<Image>();
				for (int i = 0; i < AttachmentList.size(); i++) {
					Image image = new Image();
					image.setImageurl(AttachmentList.get(i).Url);
					image.setTitle((i + 1) + "/" + AttachmentList.size() + "  "
							+ AttachmentList.get(i).Description);
					mImage.add(image);
					if (i == (AttachmentList.size() - 1)) {
						Intent intent = new Intent(context, LookBigImage.class);
						intent.putExtra("look_big_image_list",
								(Serializable) mImage);
						intent.putExtra("look_big_image_current_position",
								position);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_gridview;
		TextView tv_gridadapter_counts;
	}
}
