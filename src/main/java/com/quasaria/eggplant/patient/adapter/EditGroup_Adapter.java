/*
 * Feeds a grid of group members: one cell for each CommonPatient, followed by two control cells,
 * an add cell at index size and a remove-toggle cell at index size + 1. The type field selects the
 * mode: 1 hides the delete badge on member cells and any other value shows it, and tapping the
 * remove-toggle cell flips between 1 and 2. Member photos load asynchronously through Ion. Each
 * holder remembers the URL it last asked for, so a late result is dropped once the cell shows
 * something else. DownClickListener opens Add_Member_Activity from the add cell and removes a
 * member through its delete badge.
 */
package com.quasaria.eggplant.patient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.Add_Member_Activity;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.view.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditGroup_Adapter extends BaseAdapter {
	List<CommonPatient> commonPatients = new ArrayList<CommonPatient>();
	Activity context;
	private int type = 1;// 1 不能删除，2 能删除

	public EditGroup_Adapter(Activity context, int type) {
		super();
		this.type = type;
		this.context = context;
	}

	/**
	 * The adapter keeps the caller's list object itself, not a copy. The previous list is cleared
	 * first, so passing in the list the adapter already holds leaves it empty.
	 */
	public void addrest(List<CommonPatient> commonPatients, int type) {
		this.type = type;
		this.commonPatients.clear();
		this.commonPatients = commonPatients;
		notifyDataSetChanged();
	}

	/**
	 * Same as addrest without the clear. The click handler uses it to redraw after changing type
	 * or removing an item in place.
	 */
	public void addrest1(List<CommonPatient> commonPatients, int type) {
		this.type = type;
		this.commonPatients = commonPatients;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Two control cells always follow the members, so an empty list still yields a count of 2:
		// the add cell and the remove-toggle cell.
		return commonPatients.size() + 2;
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
					R.layout.adapter_editgroup_item, null);
			viewHolder = new ViewHolder();

			viewHolder.iv_adapter_editgroup_gridview_image = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_editgroup_gridview_image);
			viewHolder.iv_adapter_pulish_delete = (ImageView) convertView
					.findViewById(R.id.iv_adapter_pulish_delete);
			viewHolder.tv_adapter_edit_grouping_patientname = (TextView) convertView
					.findViewById(R.id.tv_adapter_edit_grouping_patientname);

			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The badge, the awaited URL and the image are reset before branching because a recycled
		// cell may carry state from another position.
		viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
		viewHolder.imageUrl = null;
		viewHolder.iv_adapter_editgroup_gridview_image.setImageDrawable(context
				.getResources().getDrawable(
						R.mipmap.iv_my_fragment_default_head));
		// The last cell is the remove-toggle control, drawn with patient_icon_reduce and with its
		// name hidden.
		if (position == commonPatients.size() + 1) {
			viewHolder.iv_adapter_editgroup_gridview_image.addTile("");
			viewHolder.iv_adapter_editgroup_gridview_image
					.setVisibility(View.VISIBLE);
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
			viewHolder.iv_adapter_editgroup_gridview_image
					.setImageResource(R.mipmap.patient_icon_reduce);
			viewHolder.tv_adapter_edit_grouping_patientname
					.setVisibility(View.INVISIBLE);
		} else if (position == commonPatients.size()) {
			viewHolder.iv_adapter_editgroup_gridview_image.addTile("");
			viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
			viewHolder.iv_adapter_editgroup_gridview_image
					.setVisibility(View.VISIBLE);
			viewHolder.iv_adapter_editgroup_gridview_image
					.setImageResource(R.mipmap.patient_icon_add);
			viewHolder.tv_adapter_edit_grouping_patientname
					.setVisibility(View.INVISIBLE);
		} else {
			if (type == 1) {
				viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
			} else {
				viewHolder.iv_adapter_pulish_delete.setVisibility(View.VISIBLE);
			}
			viewHolder.iv_adapter_editgroup_gridview_image
					.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_edit_grouping_patientname
					.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_edit_grouping_patientname
					.setText(commonPatients.get(position).PatientName);
			final String image = commonPatients.get(position).Image;
			viewHolder.iv_adapter_editgroup_gridview_image.setImageDrawable(context
					.getResources().getDrawable(
							R.mipmap.iv_my_fragment_default_head));
			// With no image URL, no download starts, and addTile receives PatientName and
			// Eggplant.BACK_COLOCK.
			if (image == null || image.equals("")) {
				viewHolder.iv_adapter_editgroup_gridview_image.addTile(
						commonPatients.get(position).PatientName,
						Eggplant.BACK_COLOCK);
			} else {
				// holder is final so the callback can reach it. imageUrl records which URL this
				// cell now waits for.
				final ViewHolder holder = viewHolder;
				holder.imageUrl = image;
				Ion.with(context).load(image).asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {

							@Override
							public void onCompleted(Exception e, Bitmap result) {
								// The bitmap is applied only if the result is non-null and the
								// holder still waits for this URL. If the cell was rebound to
								// another member or to a control cell, imageUrl differs or is
								// null, and the result is ignored.
								if (result != null && image.equals(holder.imageUrl)) {
									holder.iv_adapter_editgroup_gridview_image
											.setImageBitmap(result);
									holder.iv_adapter_editgroup_gridview_image.addTile("");
								}
							}
						});
			}
		}
		// New listeners are made on every bind so the captured position matches the cell currently
		// shown.
		viewHolder.iv_adapter_editgroup_gridview_image.setOnClickListener(new DownClickListener(
				viewHolder, position));
		viewHolder.iv_adapter_pulish_delete.setOnClickListener(new DownClickListener(
				viewHolder, position));
		return convertView;
	}
	
	/** 
	 * 添加多个病患
	 */
	public void morePhoto() {
		// The current list goes out as a Serializable extra under "commonPatients", with code
		// "edit". The cast needs a list that is Serializable at runtime, such as the initial
		// ArrayList.
		Intent intent = new Intent(context, Add_Member_Activity.class);
		intent.putExtra("code", "edit");
		intent.putExtra("commonPatients", (Serializable)commonPatients);
		context.startActivity(intent);

	}

	private class ViewHolder {
		RoundedImageView iv_adapter_editgroup_gridview_image;
		ImageView iv_adapter_pulish_delete;
		TextView tv_adapter_edit_grouping_patientname;
		String imageUrl;
	}

	/**
	 * Holds the position captured at bind time. Each change is followed by a redraw that binds
	 * fresh listeners with current positions.
	 */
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
			case R.id.iv_adapter_editgroup_gridview_image:
				if (position == commonPatients.size()) {
					morePhoto();
				} else if (position == commonPatients.size() + 1) {
					// 减号
					if (type == 1) {
						// Flipping type and redrawing shows or hides the delete badge on every
						// member cell at once.
						type = 2;
						addrest1(commonPatients, type);
					} else {
						type = 1;
						addrest1(commonPatients, type);
					}
				}
				break;
			case R.id.iv_adapter_pulish_delete:
				// The removal changes the list the adapter shares with whoever passed it in. The
				// redraw with type 2 keeps the delete badges shown, and later positions shift down
				// by one.
				commonPatients.remove(position);
				addrest1(commonPatients, 2);
				break;
			}
		}
	}
}
