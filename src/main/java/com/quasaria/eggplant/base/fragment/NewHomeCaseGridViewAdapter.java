/*
 * Backs a grid of case-share image thumbnails. The constructor or addrest copies attachments into
 * the adapter's own list, getCount shows at most three of them, and getView sizes each cell from
 * the given width and loads its thumbnail with Ion. Tapping any thumbnail builds a titled image
 * list from every attachment, not only the three shown, and opens LookBigImage at the tapped
 * position.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.entity.APICommonCaseShareAttachment;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.login.activity.entity.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewHomeCaseGridViewAdapter extends BaseAdapter {
    List<String> imagelist = new ArrayList<>();
    /**
     * The adapter owns this copy, so a caller's later edits to its own list do not reach the grid
     * until addrest is called.
     */
    List<APICommonCaseShareAttachment> attachmentList = new ArrayList<>();
	private Context context;
	int width;
	int heigh;

	public NewHomeCaseGridViewAdapter(Context context, int width,
			int heigh, List<APICommonCaseShareAttachment> attachmentList) {
		this.context = context;
		this.width = width;
		this.heigh = heigh;
		this.attachmentList.addAll(attachmentList);
	}

	/**
	 * Replaces the whole content rather than appending, then asks the grid to redraw.
	 */
	public void addrest(List<APICommonCaseShareAttachment> attachmentList) {
		this.attachmentList.clear();
		this.attachmentList.addAll(attachmentList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Caps the grid at three cells: 5 attachments give 3, 2 give 2, and none gives an empty
		// grid.
		return attachmentList.size() < 3 ? attachmentList.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		return attachmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder  viewHolder;
		if (convertView == null) {
			// Only fresh cells are inflated and get a holder stored in their tag; recycled cells
			// reuse it, so findViewById runs once per view.
			convertView = LayoutInflater.from(context).inflate(R.layout.homepage_case_gridview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.case_selection_gridview_img = (ImageView) convertView.findViewById(R.id.case_selection_item_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each cell is a 4:3 box derived from width alone: a width of 1080 gives 360 by 270. The
		// cast requires the image's parent in the item layout to be a LinearLayout.
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) viewHolder.case_selection_gridview_img.getLayoutParams();
		layoutparams.width = width / 3;
		layoutparams.height = width / 4;
		viewHolder.case_selection_gridview_img.setLayoutParams(layoutparams);
		// The grid shows the ThumbnailUrl, while the viewer later receives the full Url.
		Ion.with(context).load(attachmentList.get(position).ThumbnailUrl).withBitmap().placeholder(R.drawable.load_img).error(R.drawable.load_img).intoImageView(viewHolder.case_selection_gridview_img);

		viewHolder.case_selection_gridview_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Image> mImage = new ArrayList<Image>();
				for (int i = 0; i < attachmentList.size(); i++) {
					Image image = new Image();
					image.setImageurl(attachmentList.get(i).Url);
					// Titles read index/total, two spaces, then the description, for example "2/5
					// " followed by the second attachment's description.
					image.setTitle(((i+1)+"/"+attachmentList.size() + "  "+ attachmentList.get(i).Description));
					mImage.add(image);
					// The activity starts once, after the last image is added, so the viewer gets
					// the complete list; position is the tapped cell and also its index in that
					// list.
					if (i == attachmentList.size()-1) {
						Intent intent = new Intent(context, LookBigImage.class);
						intent.putExtra("look_big_image_list", (Serializable) mImage);
						intent.putExtra("look_big_image_current_position", position);
						context.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder{
		ImageView case_selection_gridview_img;
	}
}
