/*
 * Lists nearby doctors with a photo or name tile, title, signature and a distance label, and opens
 * a doctor's page on tap. updata appends a batch to the rows already shown, while updata1 replaces
 * them; both copy the elements into the adapter's own list. getView formats each doctor's Distance
 * value as metres or kilometres. The separate Distance method computes a great-circle distance
 * between two coordinates.
 */
package com.quasaria.eggplant.messageinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.entity.APICommonDoctor;
import com.quasaria.eggplant.view.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearlyDoctorAdapter extends BaseAdapter {
	ViewHolder viewHolder;
	private Context context;
	/**
	 * Owned by the adapter: callers' elements are copied in with addAll, and their lists are never
	 * stored.
	 */
	private List<APICommonDoctor> doctorList = new ArrayList<APICommonDoctor>();
	private double Longitude;
	private double Latitude;
	DecimalFormat df = new DecimalFormat("######0.0");

	public NearlyDoctorAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends to the current rows, so calling it twice with the same batch shows those doctors
	 * twice.
	 */
	public void updata(List<APICommonDoctor> doctorList) {
		this.doctorList.addAll(doctorList);
		notifyDataSetChanged();
	}

	/**
	 * Clears first, so the passed list becomes the whole content.
	 */
	public void updata1(List<APICommonDoctor> doctorList) {
		this.doctorList.clear();
		this.doctorList.addAll(doctorList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return doctorList.size();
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
					R.layout.adapter_nearly_doctor_item, null);
			viewHolder.riv_adapter_doctor_item_photo = (RoundedImageView) convertView
					.findViewById(R.id.riv_adapter_doctor_item_photo);
			viewHolder.tv_adapter_doctor_item_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_doctor_item_name);
			viewHolder.tv_adapter_doctor_item_rank = (TextView) convertView
					.findViewById(R.id.tv_adapter_doctor_item_rank);
			viewHolder.tv_adapter_doctor_item_distance = (TextView) convertView
					.findViewById(R.id.tv_adapter_doctor_item_distance);
			viewHolder.tv_adapter_nearlydoctor_autogroup = (TextView) convertView
					.findViewById(R.id.tv_adapter_nearlydoctor_autogroup);
			viewHolder.rl_adapter_doctor_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_adapter_doctor_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.riv_adapter_doctor_item_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// A null or empty URL, or one containing "images/avatar.png", is treated as no photo: no
		// download is made, and a name tile is drawn instead.
		if (doctorList.get(position).HeadImageUrl == null
				|| "".equals(doctorList.get(position).HeadImageUrl)
				|| doctorList.get(position).HeadImageUrl
						.contains("images/avatar.png")) {
			// Clearing photoUrl makes any still-running download from this view's previous doctor
			// fail the check in the callback.
			viewHolder.photoUrl = null;
			viewHolder.riv_adapter_doctor_item_photo.addTile(
					doctorList.get(position).WorkerName, Eggplant.BACK_COLOCK);
		} else {
			// the loaded image belongs to this row's holder, not the last one bound
			final ViewHolder holder = viewHolder;
			final String url = doctorList.get(position).HeadImageUrl;
			// The callback applies the bitmap only while photoUrl still equals this URL, so a
			// rebound row keeps its newer content; a failed load leaves the default head.
			holder.photoUrl = url;
			Ion.with(context)
					.load(doctorList.get(position).HeadImageUrl)
					.asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							if (bitmap != null && url.equals(holder.photoUrl)) {
								holder.riv_adapter_doctor_item_photo
										.setImageBitmap(bitmap);
								holder.riv_adapter_doctor_item_photo
										.addTile("");
							}
						}

					});
		}
		viewHolder.tv_adapter_doctor_item_name
				.setText(doctorList.get(position).WorkerName);
		viewHolder.tv_adapter_doctor_item_rank
				.setText(doctorList.get(position).DoctorTitle);
		viewHolder.tv_adapter_nearlydoctor_autogroup
				.setText(doctorList.get(position).Signature);
		String km = "";
		// Distance is read as kilometres. Above 1 km it prints with one decimal and 千米
		// (kilometres), so 2.37 gives "2.4千米". Otherwise it is scaled to metres, so 0.4567 gives
		// "456.7米", and exactly 1 gives "1000.0米".
		double distance = doctorList.get(position).Distance;
		DecimalFormat df1 = new DecimalFormat("######0.0");
		if(distance*1000>1000){
			km = df1.format(distance) + "千米";
		}else{
			km = df1.format(distance*1000) + "米";
		}
		viewHolder.tv_adapter_doctor_item_distance.setText(km);
		viewHolder.rl_adapter_doctor_item
				.setOnClickListener(new DownClickListener(viewHolder,
						position));
		return convertView;
	}

	/**
	 * 计算距离
	 * 
	 * @return 距离 单位：千米
	 * **/
	public String Distance(double long1, double lat1, double long2, double lat2) {
		// Uses the haversine formula with radius 6378137 m. The 0.001 factor turns metres into
		// kilometres, and the result is a string with one decimal. Example: (0, 0) to (0, 1), one
		// degree of latitude, is about 111319 m, returned as "111.3".
		DecimalFormat df = new DecimalFormat("######0.0");
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		// a is the latitude difference in radians; b is the longitude difference, converted here
		// because long1 and long2 are still in degrees.
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1)
						* Math.cos(lat2) * sb2 * sb2)) * 0.001;
		return df.format(d);
	}

	/**
	 * photoUrl records which URL this row's photo download is for, or null when the row shows a
	 * tile.
	 */
	public class ViewHolder {
		RoundedImageView riv_adapter_doctor_item_photo;
		TextView tv_adapter_doctor_item_name;
		TextView tv_adapter_doctor_item_rank;
		TextView tv_adapter_doctor_item_distance;
		RelativeLayout rl_adapter_doctor_item;
		TextView tv_adapter_nearlydoctor_autogroup;
		String photoUrl;
	}

	/*
	 * 
	 * 内部点击事件实现类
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
			// Only taps on the row container act, opening MessageDoctorActivity with the doctor's
			// WorkerCode as "workcode".
			switch (v.getId()) {
			case R.id.rl_adapter_doctor_item:
				Intent intent = new Intent(context, MessageDoctorActivity.class);
				intent.putExtra("workcode", doctorList.get(position).WorkerCode);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
