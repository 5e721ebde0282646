/*
 * Base adapter for patient-record lists that show one row of four texts per item. Subclasses
 * supply those texts through texts(), in date, type, doctor, extra order, and getView writes them
 * into the four matching TextViews. date() and text() turn null values and long timestamps into
 * display strings. addrest replaces the held list with the contents of the full list it is given.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.CommonCasList;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者档案里病历、消费、回访列表共用的一行四项文字
 */
abstract class Adapter_Record extends BaseAdapter {
	private Context context;
	private List<CommonCasList> list = new ArrayList<CommonCasList>();

	Adapter_Record(Context context) {
		this.context = context;
	}

	/**
	 * 每次传入的都是累计的整个列表
	 */
	public void addrest(List<CommonCasList> listall) {
		list.clear();
		if (listall != null) {
			list.addAll(listall);
		}
		notifyDataSetChanged();
	}

	/**
	 * 一行的四项：日期、类型、医生、补充
	 */
	abstract String[] texts(CommonCasList item);

	/**
	 * 取日期部分，如 2016-05-03T10:00:00 → 2016-05-03
	 */
	static String date(String time) {
		// A string of ten characters or fewer passes through unchanged; a 19-character timestamp
		// keeps its first 10; null becomes empty.
		return time == null ? "" : time.length() > 10 ? time.substring(0, 10) : time;
	}

	static String text(String s) {
		return s == null ? "" : s;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_record, null);
		}
		int[] ids = { R.id.tv_record_date, R.id.tv_record_type, R.id.tv_record_doctor, R.id.tv_record_extra };
		// The array texts() returns must hold at least four entries, one for each id.
		String[] texts = texts(list.get(position));
		for (int i = 0; i < ids.length; i++) {
			((TextView) convertView.findViewById(ids[i])).setText(texts[i]);
		}
		return convertView;
	}
}
