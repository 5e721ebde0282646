/*
 * Lists a patient's images, each row loading ImgPath through Ion and showing ImgName. addrest
 * swaps in a new list and refreshes the view; getView reads the adapter's own list, so changes to
 * the caller's list after the call are not shown.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CommonImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者影像
 */
public class Adapter_Image extends BaseAdapter {
	private Context context;
	private List<CommonImage> list = new ArrayList<CommonImage>();

	public Adapter_Image(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the whole contents; null leaves the list empty.
	 */
	public void addrest(List<CommonImage> images) {
		list.clear();
		if (images != null) {
			list.addAll(images);
		}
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
			// A row is inflated only when no view is offered for reuse; both views are looked up
			// again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_image, null);
		}
		ImageView iv_patient_image = (ImageView) convertView.findViewById(R.id.iv_patient_image);
		// The same load_img drawable shows while loading and when the load fails.
		Ion.with(context).load(list.get(position).ImgPath).withBitmap().placeholder(R.drawable.load_img)
				.error(R.drawable.load_img).intoImageView(iv_patient_image);
		((TextView) convertView.findViewById(R.id.tv_patient_image_name)).setText(list.get(position).ImgName);
		return convertView;
	}
}
