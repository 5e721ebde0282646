/*
 * Backs a list of case shares for one doctor. Every row shows the same doctor photo, name and
 * hospital, which addrest or addrest1 set along with the entries. Each row also shows its entry's
 * time, description, comment count and favorite count, plus a nested DoctorGridAdapter for
 * attachment thumbnails. Taps on the title, description or comment controls open
 * SendCommonActivity through Common. A favorite tap flips the icon at once with SetStatueSuccess
 * and posts to the create or delete favorite endpoint through getData; on success the callback
 * stores the new count and flag, and on an error code it puts the icon back from the stored flag
 * with SetStatue. getDataDelete removes an entry once the server accepts the delete.
 */
package com.quasaria.eggplant.messageinfo.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.entity.APICommonFriendCaseShare;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DoctorCaseAdapter extends BaseAdapter {
	/**
	 * Typed as MessageDoctorActivity rather than a plain Context because getData calls its
	 * initjson and fills its map and json members.
	 */
	private MessageDoctorActivity context;
	private DoctorGridAdapter doctorGridAdapter;
	/**
	 * Passed to every row's DoctorGridAdapter, which sizes each thumbnail from width / 3.
	 */
	int width;
	int heigh;
	/**
	 * Row positions index straight into this list; addrest, addrest1, getData, SetIs and
	 * getDataDelete all change it.
	 */
	public List<APICommonFriendCaseShare> caseShareList = new ArrayList<APICommonFriendCaseShare>();
	/**
	 * Image, doctorName and hospitalName are adapter-wide, so every row shows the same header.
	 */
	private String Image;
	private String doctorName;
	private String hospitalName;

	public DoctorCaseAdapter(MessageDoctorActivity context, int width,
			int heigh) {
		this.context = context;
		this.width = width;
		this.heigh = heigh;
	}

	/**
	 * Replaces the whole list, for a fresh load; the header values are overwritten on every call.
	 */
	public void addrest(List<APICommonFriendCaseShare> caseShareList,
			String Image, String doctorName, String hospitalName) {
		this.caseShareList.clear();
		this.caseShareList.addAll(caseShareList);
		this.Image = Image;
		this.doctorName = doctorName;
		this.hospitalName = hospitalName;
		notifyDataSetChanged();
	}

	/**
	 * Appends without clearing, so the new entries are added after those already shown.
	 */
	public void addrest1(List<APICommonFriendCaseShare> caseShareList,
			String Image, String doctorName, String hospitalName) {
		this.caseShareList.addAll(caseShareList);
		this.Image = Image;
		this.doctorName = doctorName;
		this.hospitalName = hospitalName;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return caseShareList.size();
	}

	/**
	 * Returns null and 0, so callers must read entries from caseShareList by position.
	 */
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
		// A holder is built only when a row is inflated, and the row keeps it as its tag, so each
		// recycled row keeps its own nested grid adapter.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_costtoms, null);
			viewHolder = new ViewHolder();
			viewHolder.gid_adapter_costtoms = (NoScrollView) convertView
					.findViewById(R.id.gid_adapter_costtoms);
			viewHolder.iv_adapter_costtoms_head_photo = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_costtoms_head_photo);
			viewHolder.tv_adapter_costtoms_user_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_user_name);
			viewHolder.tv_adapter_costtoms_time = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_time);
			viewHolder.tv_adapter_costtoms_host_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_host_name);
			viewHolder.tv_adapter_costtoms_head_context = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_head_context);
			viewHolder.iv_adapter_costtoms_common = (ImageView) convertView
					.findViewById(R.id.iv_adapter_costtoms_common);
			viewHolder.tv_adapter_costtoms_common = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_common);
			viewHolder.iv_adapter_costtoms_collect = (ImageView) convertView
					.findViewById(R.id.iv_adapter_costtoms_collect);
			viewHolder.tv_adapter_costtoms_collect = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_collect);
			viewHolder.tv_adapter_costtoms_delete = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_delete);
			viewHolder.iv_adapter_costtoms_share = (ImageView) convertView
					.findViewById(R.id.iv_adapter_costtoms_share);
			viewHolder.tv_adapter_costtoms_head_title = (TextView) convertView
					.findViewById(R.id.tv_adapter_costtoms_head_title);

			// One grid adapter per row; the row's later binds only refill it through addrest.
			viewHolder.doctorGridAdapter = new DoctorGridAdapter(context, width,
					heigh);
			viewHolder.gid_adapter_costtoms
					.setAdapter(viewHolder.doctorGridAdapter);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are re-created on every bind because a recycled row may now show another
		// position, and an old listener would still carry the previous position.
		viewHolder.tv_adapter_costtoms_head_title
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_costtoms_common
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_common
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_costtoms_collect
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_collect
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_head_context
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_delete
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_costtoms_share
				.setOnClickListener(new DownClickListener(viewHolder, position));

		// Resets to the default head before the async load, so a recycled row does not show a
		// leftover picture while loading.
		viewHolder.iv_adapter_costtoms_head_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);

		// The delete control is hidden in every row this adapter binds.
		viewHolder.tv_adapter_costtoms_delete.setVisibility(View.GONE);
		if (Image != null && !"".equals(Image)) {
			// The callback writes into whichever row now owns this holder, but Image is the same
			// for every row, so a late result still shows the right picture.
			Ion.with(context).load(Image).asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap result) {
							// If the load fails, result is null and the default head set above
							// stays.
							if (result != null) {
								viewHolder.iv_adapter_costtoms_head_photo
										.setImageBitmap(result);
								viewHolder.iv_adapter_costtoms_head_photo
										.addTile("");
							}
						};
					});
		} else {
			// With no image URL, the head is drawn by addTile from the doctor's name and
			// Eggplant.BACK_COLOCK.
			viewHolder.iv_adapter_costtoms_head_photo.addTile(doctorName,
					Eggplant.BACK_COLOCK);
		}

		// The title is always set to empty text.
		String title = "";
		viewHolder.tv_adapter_costtoms_head_title.setText(title);
		viewHolder.tv_adapter_costtoms_user_name.setText(doctorName);
		viewHolder.tv_adapter_costtoms_time
				.setText(caseShareList.get(position).FriendlyDateTime);
		viewHolder.tv_adapter_costtoms_host_name.setText(hospitalName);
		viewHolder.tv_adapter_costtoms_head_context
				.setText(caseShareList.get(position).Description);
		viewHolder.tv_adapter_costtoms_common
				.setText(caseShareList.get(position).CommentCount);
		viewHolder.tv_adapter_costtoms_collect
				.setText(caseShareList.get(position).FavoriteCount);
		// Replaces the grid's attachments with this entry's list, so a recycled row drops the
		// thumbnails of the row it showed before.
		viewHolder.doctorGridAdapter
				.addrest(caseShareList.get(position).AttachmentList);
		// Picks the favorite icon from this entry's stored IsFavorite flag.
		SetStatue(position, viewHolder.iv_adapter_costtoms_collect);
		return convertView;
	}

	/**
	 * 评论
	 */
	public void Common(int position, int currentposition) {
		// Title and description taps pass currentposition 1 and comment taps pass 2; it is sent as
		// a string, along with the entry Id, its favorite flag and the shared head image URL.
		Intent intent = new Intent(context, SendCommonActivity.class);
		intent.putExtra("send_common_id", caseShareList.get(position).Id);
		intent.putExtra("send_current_position", currentposition + "");
		intent.putExtra("send_common_coloct",
				caseShareList.get(position).IsFavorite);
		intent.putExtra("send_headimage", Image);
		context.startActivity(intent);
	}

	/**
	 * 点击收藏
	 */
	public void getData(String Id, String url, String Iscoloct,
			final ImageView imageView, final int position,
			final TextView textView) {
		// The signature is computed from the activity's map after Id has been put into it, so Id
		// must be added before getSign1 runs.
		context.initjson();
		context.map.put("Id", Id);
		context.json.addProperty("Id", Id);
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

		// The url suffix is "/CaseShare/CreateFavorite" or "/CaseShare/DelFavorite", chosen by
		// DownClickListener from the flag before the tap.
		Ion.with(context)
				.load("https://service.example/1.4.2/api" + url)
				.setJsonObjectBody(context.json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a request or parse exception it only closes the dialog, so the icon
						// keeps the state SetStatueSuccess gave it.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// Code 0 is success. Codes -1, 1, 3 and 4 toast ErrorMessage and
							// restore the icon, code 2 restores the icon silently, and any other
							// code is ignored.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								DialogUtil.closeProgressDialog();
								int collect = result.get("NewFavoriteCount")
										.getAsInt();
								textView.setText(collect + "");
								// Iscoloct is the flag from before the tap. For example, if it was
								// "0" and the server returns NewFavoriteCount 5, the text shows
								// "5" and the entry becomes IsFavorite "1" with FavoriteCount "5".
								if (Iscoloct.equals("0")) {
									caseShareList.get(position).setIsFavorite(
											"1");
									caseShareList.get(position)
											.setFavoriteCount(collect + "");
								} else {
									caseShareList.get(position).setIsFavorite(
											"0");
									caseShareList.get(position)
											.setFavoriteCount(collect + "");
								}
								break;
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								// The stored flag is unchanged on failure, so SetStatue undoes the
								// optimistic flip.
								SetStatue(position, imageView);
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								SetStatue(position, imageView);
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								SetStatue(position, imageView);
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								SetStatue(position, imageView);
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								SetStatue(position, imageView);
								break;
							}

						}
					}
				});
	}

	/**
	 * Only "0" counts as not favorited; any other value shows the pressed icon.
	 */
	public void SetStatue(int position, ImageView imageView) {
		if (caseShareList.get(position).IsFavorite.equals("0")) {
			imageView.setImageResource(R.mipmap.collect_before);
		} else {
			imageView.setImageResource(R.mipmap.collect_pressed_after);
		}
	}

	/**
	 * Shows the opposite of the stored flag, so the tap shows its effect before the server
	 * answers. Integer.valueOf throws NumberFormatException if the flag is not numeric.
	 */
	public void SetStatueSuccess(int position, ImageView imageView) {
		int IsFavorite = Integer
				.valueOf(caseShareList.get(position).IsFavorite);
		if (IsFavorite == 0) {
			imageView.setImageResource(R.mipmap.collect_pressed_after);
		} else {
			imageView.setImageResource(R.mipmap.collect_before);
		}
	}

	/**
	 * Flips the flag and stores collect as text. For example, flag "1" with collect 3 gives
	 * IsFavorite "0" and FavoriteCount "3".
	 */
	public void SetIs(int position, int collect) {
		int IsFavorite = Integer
				.valueOf(caseShareList.get(position).IsFavorite);
		if (IsFavorite == 0) {
			caseShareList.get(position).setIsFavorite("1");
			caseShareList.get(position).setFavoriteCount(collect + "");
		} else {
			caseShareList.get(position).setIsFavorite("0");
			caseShareList.get(position).setFavoriteCount(collect + "");
		}
	}

	/**
	 * 删除案例
	 */
	public void getDataDelete(String Id, final int position) {
		// Each handled result code closes this dialog again.
		DialogUtil.showProgressDialog(context);
		// A fresh nonce and timestamp are made for each request and signed with getSign. The
		// identity fields come from preferences and default to an empty string.
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		json.addProperty("UID",
				PreferencesUtil.getPreferences("user_uid", "", context));
		json.addProperty("AccessToken",
				PreferencesUtil.getPreferences("user_token", "", context));

		json.addProperty("HospitalCode",
				PreferencesUtil.getPreferences("user_hoscode", "", context));
		json.addProperty("WorkerCode",
				PreferencesUtil.getPreferences("DoctorCode", "", context));
		json.addProperty("WorkerName",
				PreferencesUtil.getPreferences("DoctorName", "", context));

		json.addProperty("Id", Id);

		Ion.with(context)
				.load("https://service.example/1.4.2/api/CaseShare/DelCaseShare")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								DialogUtil.closeProgressDialog();
								// Removes the entry at the position captured at click time;
								// notifyDataSetChanged then rebinds rows, so their listeners get
								// the shifted positions.
								caseShareList.remove(position);
								notifyDataSetChanged();
								break;
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());

								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());

								break;
							}
						}
					}
				});
	}

	/**
	 * 增加积分
	 */
	public void getDataSharePoint() {
		// Builds the same signed envelope as getDataDelete but without an Id. This method opens no
		// progress dialog, yet each branch still closes one.
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		json.addProperty("UID",
				PreferencesUtil.getPreferences("user_uid", "", context));
		json.addProperty("AccessToken",
				PreferencesUtil.getPreferences("user_token", "", context));

		json.addProperty("HospitalCode",
				PreferencesUtil.getPreferences("user_hoscode", "", context));
		json.addProperty("WorkerCode",
				PreferencesUtil.getPreferences("DoctorCode", "", context));
		json.addProperty("WorkerName",
				PreferencesUtil.getPreferences("DoctorName", "", context));

		Ion.with(context)
				.load("https://service.example/1.4.2/api/Point/ShareEarnPoint")
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:
								// Success only closes the dialog, and nothing in the adapter
								// changes.
								DialogUtil.closeProgressDialog();

								break;
							case -1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 1:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 2:
								DialogUtil.closeProgressDialog();
								break;
							case 3:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,
										result.get("ErrorMessage")
												.getAsString());
								break;
							}
						}
					}
				});
	}

	/**
	 * One holder per inflated row, kept as the row's tag.
	 */
	private class ViewHolder {
		RoundedImageView iv_adapter_costtoms_head_photo;
		TextView tv_adapter_costtoms_user_name;
		TextView tv_adapter_costtoms_host_name;
		TextView tv_adapter_costtoms_time;
		TextView tv_adapter_costtoms_head_title;
		TextView tv_adapter_costtoms_head_context;
		ImageView iv_adapter_costtoms_common;
		TextView tv_adapter_costtoms_common;
		ImageView iv_adapter_costtoms_collect;
		TextView tv_adapter_costtoms_collect;
		TextView tv_adapter_costtoms_delete;
		ImageView iv_adapter_costtoms_share;
		NoScrollView gid_adapter_costtoms;
		DoctorGridAdapter doctorGridAdapter;
	}

	/**
	 * One instance per clickable view per bind; onClick dispatches on the id of the clicked view.
	 */
	private class DownClickListener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_adapter_costtoms_head_title:
			case R.id.tv_adapter_costtoms_head_context:
				Common(position, 1);
				break;
			case R.id.iv_adapter_costtoms_common:
			case R.id.tv_adapter_costtoms_common:
				Common(position, 2);
				break;
			case R.id.iv_adapter_costtoms_collect:
			case R.id.tv_adapter_costtoms_collect:
				// The endpoint follows the current flag: 0 means add a favorite, and anything else
				// means remove one.
				String url = "";
				int IsFavorite = Integer
						.valueOf(caseShareList.get(position).IsFavorite);
				if (IsFavorite == 0) {
					url = "/CaseShare/CreateFavorite";
				} else {
					url = "/CaseShare/DelFavorite";
				}
				// The icon flips before the request; getData gets the flag from before the tap,
				// since only its callback changes the entry.
				SetStatueSuccess(position, viewHolder.iv_adapter_costtoms_collect);
				getData(caseShareList.get(position).Id, url,
						caseShareList.get(position).IsFavorite,
						viewHolder.iv_adapter_costtoms_collect, position,
						viewHolder.tv_adapter_costtoms_collect);
				break;
			}
		}

	}
}
