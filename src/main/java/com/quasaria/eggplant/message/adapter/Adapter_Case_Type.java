/*
 * Shows case-note entries as list rows, with an integer mode deciding which entry fields fill the
 * row's two text views. addrest replaces the entries and the mode together and asks the list to
 * redraw. getView reuses row views through a holder stored in the view tag, fills the text for the
 * current mode, and shows one of two icons according to each entry's Select flag.
 */
package com.quasaria.eggplant.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CaseNotesList;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Case_Type extends BaseAdapter {
	/**
	 * Drives the row count, and getView reads it by position; only addrest changes its contents.
	 */
	List<CaseNotesList> caseNotesLists = new ArrayList<CaseNotesList>();
	Context context;
	int type;

	public Adapter_Case_Type(Context context) {
		this.context = context;
	}

	/**
	 * The entries are copied into the adapter's own list, so later changes to the caller's list
	 * don't show until the next call. The mode applies to every row.
	 */
	public void addrest(List<CaseNotesList> caseNotesLists, int type) {
		this.type = type;
		this.caseNotesLists.clear();
		this.caseNotesLists.addAll(caseNotesLists);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return caseNotesLists.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_case_type, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_adapter_case_type_time = (TextView) convertView.findViewById(R.id.tv_adapter_case_type_time);
			viewHolder.tv_adapter_case_type_name = (TextView) convertView.findViewById(R.id.tv_adapter_case_type_name);
			viewHolder.iv_adapter_case_type_doctor = (ImageView) convertView
					.findViewById(R.id.iv_adapter_case_type_doctor);
			viewHolder.iv_adapter_case_type_after = (ImageView) convertView
					.findViewById(R.id.iv_adapter_case_type_after);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Modes other than 2 and 3 set no text, so a recycled row keeps the text it last showed.
		switch (type) {
		case 2:
			// The "T" separator becomes a space, and a value longer than 18 characters is cut to
			// its first 10. For example, a 19-character value keeps only those 10 characters; a
			// value of 18 or fewer characters leaves the time view unchanged.
			String patientdatas = caseNotesLists.get(position).Date.replace("T", " ");
			if (patientdatas.length() > 18) {
				String patientdataafter = patientdatas.substring(0, 10);
				viewHolder.tv_adapter_case_type_time.setText(patientdataafter);
			}
			viewHolder.tv_adapter_case_type_name.setText(
					caseNotesLists.get(position).PatientName + "  " + caseNotesLists.get(position).AimStr);

			break;
		case 3:
			viewHolder.tv_adapter_case_type_time.setText(caseNotesLists.get(position).AddDateTime);
			// A CaseType other than "0" or "1" leaves the name view unchanged.
			if ("0".equals(caseNotesLists.get(position).CaseType)) {
				viewHolder.tv_adapter_case_type_name.setText(caseNotesLists.get(position).DoctorName + "  初诊");
			} else if ("1".equals(caseNotesLists.get(position).CaseType)) {
				viewHolder.tv_adapter_case_type_name.setText(caseNotesLists.get(position).DoctorName + "  复诊");
			}
			break;
		}
		// Exactly one icon is visible per row: Select 0 shows the doctor icon, and any other value
		// shows the other icon.
		if (caseNotesLists.get(position).Select == 0) {
			viewHolder.iv_adapter_case_type_doctor.setVisibility(View.VISIBLE);
			viewHolder.iv_adapter_case_type_after.setVisibility(View.GONE);
		} else {
			viewHolder.iv_adapter_case_type_doctor.setVisibility(View.GONE);
			viewHolder.iv_adapter_case_type_after.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tv_adapter_case_type_name;
		TextView tv_adapter_case_type_time;
		ImageView iv_adapter_case_type_doctor;
		ImageView iv_adapter_case_type_after;
	}
}
