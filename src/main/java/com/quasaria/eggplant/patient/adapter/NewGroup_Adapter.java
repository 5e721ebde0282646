/*
 * Feeds a grid of patient avatars that ends in two control cells: an add cell at index size and a
 * reduce cell at index size+1. getView binds each cell from commonPatients and gives it a
 * DownClickListener that carries the cell's position. That listener either launches the
 * member-picking activity, toggles the type flag, or removes a patient, and each change goes back
 * through addrest1 so the grid redraws. The type field is shared state: 1 hides the per-patient
 * delete badges, and any other value shows them. Avatars load asynchronously through Ion, guarded
 * by the URL stored on the recycled ViewHolder.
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

public class NewGroup_Adapter extends BaseAdapter{
	Activity context;
	List<CommonPatient> commonPatients = new ArrayList<CommonPatient>();
	/**
	 * Display mode read by getView and flipped by the reduce cell: 1 hides delete badges, anything
	 * else shows them.
	 */
	private int type = 1;
	
	
	
	public NewGroup_Adapter(Activity context,int type) {
		super();
		this.context = context;
		this.type = type;
	}

	/**
	 * Clears the current list before taking the given list by reference, then redraws.
	 */
	public void addrest(List<CommonPatient> commonPatients,int type){
		this.commonPatients.clear();
		this.type = type;
		this.commonPatients = commonPatients;
		notifyDataSetChanged();
	}
	
	/**
	 * Like addrest but leaves the current list intact, which the click handlers rely on since they
	 * pass the adapter's own list back in.
	 */
	public void addrest1(List<CommonPatient> commonPatients,int type){
		this.type = type;
		this.commonPatients = commonPatients;
		notifyDataSetChanged();
	}
	
	
	

	@Override
	public int getCount() {
		// Two extra cells follow the patients, e.g. 3 patients give 5 cells: 0 to 2 are patients,
		// 3 is add, 4 is reduce.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_editgroup_item, null);

			viewHolder = new ViewHolder();

			// 我的集团下方的头像
			viewHolder.iv_adapter_editgroup_gridview_image = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_editgroup_gridview_image);
			viewHolder.iv_adapter_pulish_delete = (ImageView) convertView.findViewById(R.id.iv_adapter_pulish_delete);
			// 我的集团下方的姓名
			viewHolder.tv_adapter_edit_grouping_patientname = (TextView) convertView
					.findViewById(R.id.tv_adapter_edit_grouping_patientname);

			convertView.setTag(viewHolder);
			

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Reset on every bind so a still-pending load from this holder's previous row fails the
		// URL check and cannot overwrite this cell.
		viewHolder.imageUrl = null;
		if (commonPatients.size() > 0) {
			// 减号
			if (position == commonPatients.size() + 1) {

				viewHolder.iv_adapter_editgroup_gridview_image
						.setVisibility(View.VISIBLE);
				viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
				viewHolder.iv_adapter_editgroup_gridview_image
						.addTile("");
				viewHolder.iv_adapter_editgroup_gridview_image
						.setImageResource(R.mipmap.patient_icon_reduce);
				viewHolder.tv_adapter_edit_grouping_patientname
						.setVisibility(View.INVISIBLE);

			} else {
				// 加号
				if (position == commonPatients.size()) {

					viewHolder.iv_adapter_editgroup_gridview_image
							.setVisibility(View.VISIBLE);

					viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
					
					viewHolder.iv_adapter_editgroup_gridview_image
							.setImageResource(R.mipmap.patient_icon_add);
					viewHolder.tv_adapter_edit_grouping_patientname
							.setVisibility(View.INVISIBLE);
					viewHolder.iv_adapter_editgroup_gridview_image.addTile("");
				} else {

					// Badges appear only outside mode 1, so the reduce cell acts as an edit-mode
					// switch.
					if (type == 1) {
						viewHolder.iv_adapter_pulish_delete
								.setVisibility(View.GONE);
					} else {
						viewHolder.iv_adapter_pulish_delete
								.setVisibility(View.VISIBLE);
					}
					
					viewHolder.iv_adapter_editgroup_gridview_image
							.setVisibility(View.VISIBLE);
					viewHolder.tv_adapter_edit_grouping_patientname
							.setVisibility(View.VISIBLE);
					viewHolder.tv_adapter_edit_grouping_patientname
							.setText(commonPatients.get(position).PatientName);

					final String image = commonPatients.get(position).Image;
					
					viewHolder.iv_adapter_editgroup_gridview_image.getBackground();
					// Shows the default head first so a recycled holder does not keep the previous
					// patient's picture while the new bitmap loads.
					viewHolder.iv_adapter_editgroup_gridview_image.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_my_fragment_default_head));
					if(null == image || "".equals(image)){
						viewHolder.iv_adapter_editgroup_gridview_image.addTile(
								commonPatients.get(position).PatientName,
								Eggplant.BACK_COLOCK);
					}else{
						final ViewHolder holder = viewHolder;
						holder.imageUrl = image;
						// The load is asynchronous. The callback writes into the holder captured
						// here only if it is still bound to the same image URL.
						Ion.with(context).load(image)
						.asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e,Bitmap bitmap) {
								// A failed load gives a null bitmap and is ignored, leaving the
								// default head or tile in place.
								if (bitmap != null && image.equals(holder.imageUrl)) {
									holder.iv_adapter_editgroup_gridview_image.setImageBitmap(bitmap);
									holder.iv_adapter_editgroup_gridview_image
									.addTile("");
								}
							}
						});
					}
				}
			}
		} else {
			// With no patients only position 0, the add cell, is shown; position 1 is hidden, so
			// no reduce cell appears.
			if (position == commonPatients.size()) {

				viewHolder.iv_adapter_editgroup_gridview_image
						.setVisibility(View.VISIBLE);

				viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
				
				viewHolder.iv_adapter_editgroup_gridview_image
						.setImageResource(R.mipmap.patient_icon_add);
				viewHolder.tv_adapter_edit_grouping_patientname
						.setVisibility(View.INVISIBLE);

			} else {
				viewHolder.iv_adapter_pulish_delete.setVisibility(View.GONE);
				
				viewHolder.iv_adapter_editgroup_gridview_image
						.setVisibility(View.GONE);
			}

		}
		
		
		// New listeners on each bind keep the captured position in step with the row the holder
		// now shows.
		viewHolder.iv_adapter_editgroup_gridview_image.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.iv_adapter_pulish_delete.setOnClickListener(new DownClickListener(viewHolder,position));

		return convertView;
	}

	private void morePhoto() {
		Intent mIntent = new Intent(context, Add_Member_Activity.class);
		mIntent.putExtra("code", "new");
		// The cast needs the list to be Serializable, as the default ArrayList is.
		mIntent.putExtra("commonPatients", (Serializable) commonPatients);
		context.startActivity(mIntent);
	}
	
	
	public  class DownClickListener implements View.OnClickListener{
		
		ViewHolder viewHolder;
		int position;
		
		public DownClickListener(ViewHolder viewHolder, int position) {
			super();
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_adapter_editgroup_gridview_image:
				// Position is compared to the list size at click time, so the same click means add
				// or reduce depending on where the cell sits now.
				if (position == commonPatients.size()) {
					morePhoto();
				} else {
					if (position == commonPatients.size() + 1) {
						// Toggles between 1 and 2 and redraws so every patient cell shows or hides
						// its badge.
						if (type == 1) {
							type = 2;
							addrest1(commonPatients,type);
						} else {
							type = 1;
							addrest1(commonPatients,type);
						}
					}
				}
				break;
				
			case R.id.iv_adapter_pulish_delete:
				// Later patients shift down one index; forcing type 2 keeps badges visible so
				// several deletions can follow.
				commonPatients.remove(position);
				addrest1(commonPatients,2);
				break;
			
			default:
				break;
			}
		}
		
	}
	

	private class ViewHolder {

		RoundedImageView iv_adapter_editgroup_gridview_image;

		TextView tv_adapter_edit_grouping_patientname;
		
		ImageView iv_adapter_pulish_delete;

		/**
		 * URL of the load this holder is waiting for, or null when no load should land here.
		 */
		String imageUrl;

	}

}
