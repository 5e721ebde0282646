/*
 * Binds a list of same-hospital doctor records into list rows showing a photo or name tile, name,
 * title, hospital, department and a friend marker, and lets the user open a doctor's page or send
 * a friend request. The hosting EqualHospitalDoctorActivity serves as the view context and also
 * holds the request state (its map and json fields) that addFriends fills and signs. updata swaps
 * in a new list. getView binds one row and attaches DownClickListener objects carrying that row's
 * position. A click then reads the doctor from the list at that position.
 */
package com.quasaria.eggplant.messageinfo.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.activity.EqualHospitalDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.entity.APICommonSameHospitalDoctor;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class EqualHospitalDoctorAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call; each row's own holder lives in its view's tag, so this
	 * field only refers to the most recently bound one.
	 */
	ViewHolder viewHolder;
	private EqualHospitalDoctorActivity context;
	/**
	 * Starts empty so getCount returns 0 before the first updata call.
	 */
	private List<APICommonSameHospitalDoctor> SameHospitalDoctorList = new ArrayList<APICommonSameHospitalDoctor>();

	public EqualHospitalDoctorAdapter(EqualHospitalDoctorActivity context) {
		this.context = context;
	}

	/**
	 * Keeps the given list itself, not a copy, and asks the list view to rebind. The list must not
	 * be null, because getCount calls size() on it.
	 */
	public void updata(List<APICommonSameHospitalDoctor> SameHospitalDoctorList) {
		this.SameHospitalDoctorList = SameHospitalDoctorList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return SameHospitalDoctorList.size();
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
		// A new holder is built on each call, but it is replaced by the tagged one when a recycled
		// view is passed in.
		viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_equalhopital_doctor_item, null);
			viewHolder.riv_adapter_equalhopital_doctor_photo = (RoundedImageView) convertView
					.findViewById(R.id.riv_adapter_equalhopital_doctor_photo);
			viewHolder.tv_adapter_equalhopital_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_equalhopital_doctor_name);
			viewHolder.tv_adapter_equalhopital_doctor_rank = (TextView) convertView
					.findViewById(R.id.tv_adapter_equalhopital_doctor_rank);
			viewHolder.tv_adapter_equalhopital_doctor_hospital = (TextView) convertView
					.findViewById(R.id.tv_adapter_equalhopital_doctor_hospital);
			viewHolder.tv_adapter_equalhopital_doctor_office = (TextView) convertView
					.findViewById(R.id.tv_adapter_equalhopital_doctor_office);
			viewHolder.tv_adapter_equalhopital_doctor_agree = (TextView) convertView
					.findViewById(R.id.tv_adapter_equalhopital_doctor_agree);
			viewHolder.tv_adapter_equalhopital_doctor_add = (ImageView) convertView
					.findViewById(R.id.tv_adapter_equalhopital_doctor_add);
			viewHolder.rl_adapter_equalhopital_doctor_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_adapter_equalhopital_doctor_item);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The default head is set first so a recycled row never shows the previous doctor's photo
		// while the new one loads.
		viewHolder.riv_adapter_equalhopital_doctor_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// The URL is stored as the image view's tag, and the download callback compares against
		// it. If this view has since been rebound to another doctor, the tag has changed (or is
		// null for a doctor without an image), so the late bitmap is dropped.
		viewHolder.riv_adapter_equalhopital_doctor_photo
				.setTag(SameHospitalDoctorList.get(position).Image);
		// A null or empty Image means no download is made; addTile is given the doctor's name and
		// Eggplant.BACK_COLOCK instead.
		if (SameHospitalDoctorList.get(position).Image == null
				|| "".equals(SameHospitalDoctorList.get(position).Image)) {
			viewHolder.riv_adapter_equalhopital_doctor_photo.addTile(
					SameHospitalDoctorList.get(position).DoctorFriendName,
					Eggplant.BACK_COLOCK);
		} else {
			// the loaded image belongs to this row's holder, not the last one bound
			final ViewHolder holder = viewHolder;
			final String url = SameHospitalDoctorList.get(position).Image;
			Ion.with(context)
					.load(SameHospitalDoctorList.get(position).Image)
					.asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							// A failed load passes a null bitmap, which leaves the default head in
							// place.
							if (bitmap != null && url.equals(
									holder.riv_adapter_equalhopital_doctor_photo.getTag())) {
								holder.riv_adapter_equalhopital_doctor_photo
										.setImageBitmap(bitmap);
								holder.riv_adapter_equalhopital_doctor_photo
										.addTile("");
							}
						}

					});
		}
		viewHolder.tv_adapter_equalhopital_doctor_name
				.setText(SameHospitalDoctorList.get(position).DoctorFriendName);
		viewHolder.tv_adapter_equalhopital_doctor_rank
				.setText(SameHospitalDoctorList.get(position).DoctorTitle);
		viewHolder.tv_adapter_equalhopital_doctor_hospital
				.setText(SameHospitalDoctorList.get(position).HospitalName);
		viewHolder.tv_adapter_equalhopital_doctor_office
				.setText(SameHospitalDoctorList.get(position).DepartmentName);
		// Only the exact string "true" marks a friend: that row shows the agree view and hides the
		// add button, while null or any other value shows the add button.
		if ("true"
				.equals(SameHospitalDoctorList.get(position).IsFriend)) {
			viewHolder.tv_adapter_equalhopital_doctor_agree.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_equalhopital_doctor_add.setVisibility(View.GONE);
		} else {
			viewHolder.tv_adapter_equalhopital_doctor_agree.setVisibility(View.GONE);
			viewHolder.tv_adapter_equalhopital_doctor_add.setVisibility(View.VISIBLE);
		}
		// Both listeners capture this bind's position, and DownClickListener tells the two apart
		// by view id.
		viewHolder.tv_adapter_equalhopital_doctor_add
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.rl_adapter_equalhopital_doctor_item
				.setOnClickListener(new DownClickListener(viewHolder, position));
		return convertView;
	}

	

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		RoundedImageView riv_adapter_equalhopital_doctor_photo;
		TextView tv_adapter_equalhopital_doctor_name;
		TextView tv_adapter_equalhopital_doctor_rank;
		TextView tv_adapter_equalhopital_doctor_hospital;
		TextView tv_adapter_equalhopital_doctor_office;
		TextView tv_adapter_equalhopital_doctor_agree;
		ImageView tv_adapter_equalhopital_doctor_add;
		RelativeLayout rl_adapter_equalhopital_doctor_item;
	}

	/*
	 * 关注好友
	 */
	private void addFriends(String WorkerCode) {
		// Sends a friend request for WorkerCode. The progress dialog opens here, and each handled
		// outcome in the callback closes it.
		DialogUtil.showProgressDialog(context);
		context.initjson();
		// FriendWorkerCode goes into context.map before getSign1 runs, so the Signature covers it.
		// The same key is also added to the JSON body, with the Signature added after it.
		context.map.put("FriendWorkerCode", WorkerCode);
		context.json.addProperty("FriendWorkerCode", WorkerCode);
		context.json.addProperty("Signature",
				EncryptUtil.getSign1(context.map));
		Ion.with(context)
				.load("https://openapidoctor.example/1.4.2/api/DoctorFriends/AddValidation")
				.setJsonObjectBody(context.json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A network or parse error only dismisses the dialog, and the user gets no
						// message.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// ErrorCode picks the outcome: 0 shows a notice that the friend
							// request is awaiting verification, 2 means the account is signed in
							// elsewhere, and 1, 3, 4 and -1 show the server's ErrorMessage.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context, "好友验证中，请稍后...");
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(
										context,
										result.get("ErrorMessage").getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								ToastUtils
										.show(context, "该账号已在别处登录");
								// The stored uid, token, hospital code, doctor code and doctor
								// name are blanked before LoginActivity starts, so the user must
								// sign in again.
								Intent intent = new Intent(context,
										LoginActivity.class);
								PreferencesUtil
										.putPreferences("user_uid", "", context);
								PreferencesUtil
										.putPreferences("user_token", "", context);
								PreferencesUtil
										.putPreferences("user_hoscode", "", context);
								PreferencesUtil
										.putPreferences("DoctorCode", "", context);
								PreferencesUtil
										.putPreferences("DoctorName", "", context);
								context.startActivity(intent);
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(
										context,
										result.get("ErrorMessage").getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(
										context,
										result.get("ErrorMessage").getAsString());
								break;
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(
										context,
										result.get("ErrorMessage").getAsString());
								break;
							}
						}
					}
				});
	}

	/*
	 * 
	 * 内部点击事件实现类
	 */
	public class DownClickListener implements View.OnClickListener {
		/**
		 * Kept alongside position, but onClick reads the doctor from the list by position only.
		 */
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The add button sends a friend request for the row's DoctorFriendCode. A tap
			// elsewhere on the row opens MessageDoctorActivity with that code under the "workcode"
			// extra.
			switch (v.getId()) {
			case R.id.tv_adapter_equalhopital_doctor_add:
				addFriends(SameHospitalDoctorList.get(position).DoctorFriendCode);
				break;
			case R.id.rl_adapter_equalhopital_doctor_item:
				Intent intent = new Intent(context, MessageDoctorActivity.class);
				intent.putExtra("workcode",
						SameHospitalDoctorList.get(position).DoctorFriendCode);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
