/*
 * Binds CaseNotesList records to rows of the adapter_patient_detail layout. Each row shows the
 * visit date, department, visit-kind label, doctor name, Aimz text and, in one mode, a payment
 * amount. addrest replaces the adapter's own copy of the records and stores a type that getView
 * reads for every row, so the mode applies to the whole list. Common builds a request URL for one
 * record's case code, signs it with a fresh nonce and timestamp from EncryptUtil, adds the token,
 * UID and hospital code kept in preferences, and opens CaseInfoActivity with it.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.activity.CaseInfoActivity;
import com.quasaria.eggplant.patient.entity.CaseNotesList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Patient_Detail extends BaseAdapter {

	List<CaseNotesList> list = new ArrayList<CaseNotesList>();
	private Context context;
	private int type;

	public Adapter_Patient_Detail(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The type is set together with the data, before the redraw, so every row of the new list is
	 * bound in the new mode.
	 */
	public void addrest(List<CaseNotesList> list, int type) {
		this.list.clear();
		this.type = type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHoler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_patient_detail, null);
			viewHoler = new ViewHoler();

			viewHoler.tv_adapter_patient_detail_time = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_time);
			viewHoler.tv_adapter_patient_detail_casetype = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_casetype);
			viewHoler.tv_adapter_patient_detail_project = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_project);
			viewHoler.tv_adapter_patient_detail_user_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_user_name);
			viewHoler.tv_adapter_patient_detail_position = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_position);

			viewHoler.tv_adapter_patient_detail_price = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_price);
			viewHoler.tv_adapter_patient_detail_user_aim = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_detail_user_aim);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHoler) convertView.getTag();
		}

		// VisitingTime must contain a space between date and time. Only the part before the first
		// space is kept, with slashes turned into dashes, so "A/B/C hh:mm" becomes "A-B-C".
		// Without a space, indexOf returns -1 and substring throws.
		String starttime = list.get(position).VisitingTime;
		if (starttime != null && !"".equals(starttime)) {
			String time = starttime.substring(0, starttime.indexOf(" "))
					.replace("/", "-");

			// The date part is cut to its first ten characters, the length of a yyyy-MM-dd date.
			if (time.length() > 10) {
				viewHoler.tv_adapter_patient_detail_time.setText(time
						.toString().substring(0, 10));
			} else {
				viewHoler.tv_adapter_patient_detail_time.setText(time);
			}
		} else {
			viewHoler.tv_adapter_patient_detail_time.setText("");
		}
		viewHoler.tv_adapter_patient_detail_project
				.setText(list.get(position).DepartmentName);
		// CaseType is compared as a string with the literal first, so a null or unknown code
		// leaves the label blank instead of throwing.
		if ("0".equals(list.get(position).CaseType)) {
			viewHoler.tv_adapter_patient_detail_casetype.setText("初诊");
		} else if ("1".equals(list.get(position).CaseType)) {
			viewHoler.tv_adapter_patient_detail_casetype.setText("复诊");
		} else {
			viewHoler.tv_adapter_patient_detail_casetype.setText("");
		}

		viewHoler.tv_adapter_patient_detail_user_name
				.setText(list.get(position).DoctorName);
		// A null Aimz clears the text of a recycled row.
		if (list.get(position).Aimz != null) {
			viewHoler.tv_adapter_patient_detail_user_aim
					.setText(list.get(position).Aimz);
		} else {
			viewHoler.tv_adapter_patient_detail_user_aim.setText("");
		}
		// For any type other than 2 the price view is cleared.
		if (type == 2) {
			// An empty PayPrice is shown as a zero amount; any other value is appended after the
			// currency sign as given.
			if ("".equals(list.get(position).PayPrice)) {
				viewHoler.tv_adapter_patient_detail_price.setText("消费：￥0.0");
			} else {
				viewHoler.tv_adapter_patient_detail_price.setText("消费：￥"
						+ list.get(position).PayPrice);
			}
		} else {
			viewHoler.tv_adapter_patient_detail_price.setText("");
		}
		return convertView;
	}

	/**
	 * Nonce and Timestamp are generated once and used both in the URL and in getSign, so the
	 * signature matches the values sent with it. position must be a valid index into the current
	 * list, and context must be able to start an activity.
	 */
	public void Common(int position, int current) {
		String Timestamp = EncryptUtil.getTime();
		String Nonce = EncryptUtil.getNonce();
		String caseinfo = "https://app.clinic.example/Patient/GetPatientCase?CaseCode="
				+ list.get(position).CaseCode + "&AccessToken="
				+ PreferencesUtil.getPreferences("user_token", "", context)
				+ "&Nonce=" + Nonce + "&Timestamp=" + Timestamp + "&Signature="
				+ EncryptUtil.getSign(Nonce, Timestamp) + "&UID="
				+ PreferencesUtil.getPreferences("user_uid", "", context)
				+ "&HospitalCode="
				+ PreferencesUtil.getPreferences("user_hoscode", "", context)
				+ "&ToKenType=0";
		Intent intent = new Intent(context, CaseInfoActivity.class);
		// The built URL travels to CaseInfoActivity under the extra key "url".
		intent.putExtra("url", caseinfo);
		context.startActivity(intent);

	}

	/**
	 * Holds the seven TextViews of one inflated row, attached to the row view as its tag.
	 */
	private class ViewHoler {
		TextView tv_adapter_patient_detail_time;
		TextView tv_adapter_patient_detail_project;
		TextView tv_adapter_patient_detail_position;
		TextView tv_adapter_patient_detail_user_name;
		TextView tv_adapter_patient_detail_casetype;
		TextView tv_adapter_patient_detail_user_aim;
		TextView tv_adapter_patient_detail_price;
	}

	private class DownClickListener implements View.OnClickListener {
		int position;
		ViewHoler viewHoler;

		public DownClickListener(ViewHoler viewHoler, int position) {
			this.viewHoler = viewHoler;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			v.getId();
		}
	}
}
