/*
 * Fills each row of a patient list with CommonPatient data and lets the user link a patient to a
 * chat user. addrest swaps in a new data set, and getView binds each row: it shows an
 * initial-letter header only where the acronym changes and loads the avatar asynchronously with
 * Ion. Tapping a row's link icon opens showGuanLianDialog, whose confirm button calls
 * getDataRelate. That method posts a signed JSON request built in the host RelateActivity's shared
 * map and json objects. On success it broadcasts a notice, updates matching local Chater records
 * and preferences, and finishes the activity.
 */
package com.quasaria.eggplant.message.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.message.activity.RelateActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_New_Relate extends BaseAdapter {
	List<CommonPatient> list = new ArrayList<CommonPatient>();
	RelateActivity context;
	String username;
	/**
	 * username is passed through the dialog into the request as WXPatientUserOpenId, and its tail
	 * is used to match local Chater records.
	 */
	public Adapter_New_Relate(RelateActivity context, String username) {
		this.context = context;
		this.username = username;
	}
	/**
	 * Copies the elements into the adapter's own list rather than keeping the caller's reference,
	 * so later changes to the caller's list do not reach the adapter until addrest is called
	 * again.
	 */
	public void addrest(List<CommonPatient> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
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

		ViewHoler holer = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.relate_layout_item, null);
			holer = new ViewHoler();
			/** 病人姓名 **/
			holer.tv_adapter_new_appoint_place = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_place);
			/** 病人性别 **/
			holer.tv_adapter_new_appoint_project = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_project);
			/** 病人年龄 **/
			holer.tv_adapter_new_appoint_project_age = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_project_age);
			/** 病人最后添加时间 **/
			holer.tv_adapter_new_appoint_number = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number);

			/** 病人症状 **/
			holer.tv_adapter_new_appoint_number_priject = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number_priject);

			/** 病人关系 **/
			holer.tv_adapter_new_appoint_number_statue = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number_statue);
			/** 病人头像 **/
			holer.iv_adapter_new_appoint_head_photo = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_new_appoint_head_photo);
			/** 首字母 **/
			holer.tv_adapter_new_appoint_number1 = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number1);

			/** 关联患者 客户 **/
			holer.guanlian_huanzhe_kehu = (ImageView) convertView
					.findViewById(R.id.guanlian_huanzhe_kehu);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}

		// The listener is reassigned on every bind because the view may be recycled from another
		// row; the patient is looked up from list when the click happens, using this call's
		// position.
		holer.guanlian_huanzhe_kehu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGuanLianDialog(username, list.get(position).PatientCode);
			}
		});
		// 如果是当前列表以acronym显示首字母
		if (list.get(position).getCurrentposition() == 2) {

			holer.tv_adapter_new_appoint_number1.setText(list.get(position)
					.getAcronym());
			// The header shows only on the first row of each acronym group; for acronyms A, A, B
			// the header is visible on rows 0 and 2 and hidden on row 1.
			if (position > 0) {
				if (!list.get(position).getAcronym()
						.equals(list.get(position - 1).getAcronym())) {
					holer.tv_adapter_new_appoint_number1.setVisibility(View.VISIBLE);
				} else {
					holer.tv_adapter_new_appoint_number1.setVisibility(View.GONE);
				}
			} else {
				holer.tv_adapter_new_appoint_number1.setVisibility(View.VISIBLE);
			}
		}else{
			// 隐藏首字母
			holer.tv_adapter_new_appoint_number1.setVisibility(View.GONE);
		}
		/** 姓名 **/
		holer.tv_adapter_new_appoint_place.setText(list.get(position).PatientName);
		/** 性别 **/
		String sex = list.get(position).Sex;
		// Sex codes map "0" to 男 and "1" to 女; any other value, including null, shows nothing.
		if ("0".equals(sex)) {
			sex = "男";
		} else if ("1".equals(sex)) {
			sex = "女";
		} else {
			sex = "";
		}
		holer.tv_adapter_new_appoint_project.setText(sex);
		/** 年龄 **/
		String age = list.get(position).Age;
		// A null or empty age clears the field instead of showing a bare 岁.
		if (age != null && !"".equals(age)) {
			holer.tv_adapter_new_appoint_project_age.setText(age + "岁");
		} else {
			holer.tv_adapter_new_appoint_project_age.setText("");
		}
		/** 时间 **/
		String lasttime = list.get(position).AddDateTime;
		// Cleared first so that a recycled row never keeps the previous patient's time when
		// lasttime is null.
		holer.tv_adapter_new_appoint_number.setText("");
		if (lasttime != null) {
			// Longer values have T replaced by a space and are cut to 16 characters, so a value
			// like yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd HH:mm; values of 16 characters or fewer
			// are shown unchanged.
			if (lasttime.length() > 16) {
				String lasttimes = "";
				lasttimes = lasttime.replace("T", " ").substring(0, 16);
				holer.tv_adapter_new_appoint_number.setText("末次就诊:  " + lasttimes);
			} else {
				holer.tv_adapter_new_appoint_number.setText("末次就诊:  " + lasttime);
			}
		}
		/** 症状 **/
		holer.tv_adapter_new_appoint_number_priject.setText("");
		if (list.get(position).Aimz != null) {
			holer.tv_adapter_new_appoint_number_priject.setText(list
					.get(position).Aimz);

		}
		/** 关系 **/
		List<String> RelationNames = list.get(position).RelationName;
		// Only the first relation name is shown; the list itself must be non-null.
		if (RelationNames.size() > 0) {
			holer.tv_adapter_new_appoint_number_statue
					.setText(RelationNames.get(0));
		} else {
			holer.tv_adapter_new_appoint_number_statue.setText("");
		}

		// Resets to the default head before any async load, so a recycled row does not show the
		// previous patient's photo while the new one downloads.
		holer.iv_adapter_new_appoint_head_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// Recorded even when null or empty, so a pending callback from an earlier binding of this
		// view sees a different URL and leaves the view alone.
		holer.imageUrl = list.get(position).Image;
		if (list.get(position).Image != null
				&& !"".equals(list.get(position).Image)) {
			// The callback may arrive after this view has been recycled for another row, so the
			// image is set only if the row still expects the same URL.
			final ViewHoler finalholer = holer;
			final String imageUrl = list.get(position).Image;
			Ion.with(context).load(list.get(position).Image).asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {

						@Override
						public void onCompleted(Exception e, Bitmap result) {
							if (result != null && imageUrl.equals(finalholer.imageUrl)) {
								finalholer.iv_adapter_new_appoint_head_photo
										.setImageBitmap(result);
								finalholer.iv_adapter_new_appoint_head_photo
										.addTile("");
							}
						}
					});
		} else {
			// Without an image URL, the avatar gets a tile drawn from the patient name and a fixed
			// colour instead of a download.
			holer.iv_adapter_new_appoint_head_photo.addTile(
					list.get(position).PatientName, Eggplant.BACK_COLOCK);
		}
		return convertView;
	}

	/** 弹出是否进行关联的对话框 */
	public void showGuanLianDialog(final String position,
			final String PatientCode) {
		// The theme is set on the activity before the builder is created, so the dialog is built
		// with the app_dialog style.
		context.setTheme(R.style.app_dialog);
		new AlertDialog.Builder(context).setTitle("确定进行关联？")
				.setMessage("关联后可以在晴川云诊所取消关联")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定按钮
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// 关联客户
								getDataRelate(position, PatientCode);

							}

						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** 关联患者 **/
	private List<Chater> chaters = new ArrayList<Chater>();
	private void getDataRelate(final String username,
			final String PatientCode) {
		// The activity's shared map and json are prepared by initjson before the two fields go
		// into both. The signature is computed from the map after it is filled and is added to the
		// body last, so it covers those two fields.
		context.initjson();
		context.map.put("WXPatientUserOpenId", username);
		context.map.put("PatientCode", PatientCode);

		context.json.addProperty("WXPatientUserOpenId", username);
		context.json.addProperty("PatientCode", PatientCode);

		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

		Ion.with(context.getApplicationContext())
				.load("https://openapidoctor.clinic.example/1.4.2/api/WXPatientUser/WXPatientCorrelation").setJsonObjectBody(context.json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A failed request does nothing, and no message is shown; on a response,
						// codes 1, 3, 4 and -1 toast the server's ErrorMessage, and any other code
						// is ignored.
						if (e == null) {// 下面是对服务器返回的数据进行解析
							Log.d("resultnn", "" + result);
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case 0:	//关联成功
								// Broadcasts chat_type 5 on chat_receiver_action so that receivers
								// registered for that action learn a link was made.
								Intent intent  =     new   Intent(); 
								intent.putExtra("chat_type",5);
								intent.setAction("chat_receiver_action");
				                context.sendBroadcast(intent);
									ToastUtils.show(
											context
													.getApplicationContext(),
											"关联成功");
									// Only records with statue 333 are checked. One whose user
									// name equals username minus its first two characters, so
									// ab123 matches 123, is set to 111, given the patient code and
									// saved, and that trimmed name is stored in preferences mapped
									// to the code. username must have at least two characters or
									// substring throws.
									chaters = Eggplant.db.findAllByWhere(Chater.class, "statue=333");
									for (int i = 0; i < chaters.size(); i++) {
										if (chaters.get(i).getUserName().equals(username.substring(2,username.length()))) {
											chaters.get(i).setStatue(111);
												chaters.get(i).setPatientCode(PatientCode);
												Eggplant.db.update(chaters.get(i));
												PreferencesUtil.putPreferences(username.substring(2,username.length()), PatientCode, context.getApplicationContext());
										}
									}
								// The activity is closed only on success, so on an error the user
								// stays on the list to retry.
								context.finish();
								break;
							case 1:
								ToastUtils.show(
										context.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;
							case 3:
								ToastUtils.show(
										context.getApplicationContext(),
										result.get("ErrorMessage")
										.getAsString());
								break;
							case 4:
								ToastUtils.show(
										context.getApplicationContext(),
										result.get("ErrorMessage")
										.getAsString());
								break;

							case -1:
								ToastUtils.show(
										context.getApplicationContext(),
										result.get("ErrorMessage")
												.getAsString());
								break;

							default:
								break;
							}
						}
					}

				});

	}

	/**
	 * Holds one row's views so getView can rebind a recycled view without repeated findViewById
	 * calls; imageUrl is the URL the row currently expects its avatar from.
	 */
	private class ViewHoler {
		/** 头像 **/
		RoundedImageView iv_adapter_new_appoint_head_photo;
		/** 姓名 **/
		TextView tv_adapter_new_appoint_place;
		/** 性别 **/
		TextView tv_adapter_new_appoint_project;
		/** 年龄 **/
		TextView tv_adapter_new_appoint_project_age;
		/** 添加时间 **/
		TextView tv_adapter_new_appoint_number;
		/** 症状 **/
		TextView tv_adapter_new_appoint_number_priject;
		/** 关系 **/
		TextView tv_adapter_new_appoint_number_statue;
		/** 首字母 **/
		TextView tv_adapter_new_appoint_number1;
		/** 关联客户 **/
		ImageView guanlian_huanzhe_kehu;
		/** 当前头像地址 **/
		String imageUrl;
	}
}
