/*
 * Shows a tick-list whose items come from one of two sources: disease types supplied with a title,
 * or WorkContentList key/value entries. Each item's selected state is persisted as a preference
 * under "aee_doctor_selete" plus its code, where 1 means selected. That flag is read on every bind
 * to choose which of two icons is visible. Tapping a row flips the state and keeps three static
 * lists on AeeDoctorActivity in step: the codes, the display names and the preference keys of
 * selected items.
 */
package com.quasaria.eggplant.appointment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.activity.AeeDoctorActivity;
import com.quasaria.eggplant.appointment.entity.WorkContentList;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class Adapter_see_doctor extends BaseAdapter {
	Context context;
	List<CottomTtile> diseaseTypeList = new ArrayList<CottomTtile>();
	List<WorkContentList> WorkContent = new ArrayList<WorkContentList>();
	String title;

	public Adapter_see_doctor(Context context) {
		super();

		this.context = context;
	}

	/**
	 * Replaces the work-content entries; they are shown only while title is null or empty.
	 */
	public void addrest(List<WorkContentList> WorkContent) {
		this.WorkContent.clear();
		this.WorkContent.addAll(WorkContent);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first element of the caller's own list before copying the rest, so that list
	 * changes too, and an empty one throws IndexOutOfBoundsException. A non-empty title switches
	 * getCount and getView over to the disease list.
	 */
	public void addrestTitle(List<CottomTtile> diseaseTypeList, String title) {
		diseaseTypeList.remove(0);
		this.title = title;
		this.diseaseTypeList.clear();
		this.diseaseTypeList.addAll(diseaseTypeList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (title != null && !title.equals("")) {
			return diseaseTypeList.size();
		}
		return WorkContent.size();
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
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_see_doctor, null);
			holder = new ViewHolder();

			holder.tv_adapter_see_doctor = (TextView) convertView
					.findViewById(R.id.tv_adapter_see_doctor);
			holder.iv_adapter_see_doctor = (ImageView) convertView
					.findViewById(R.id.iv_adapter_see_doctor);
			holder.iv_adapter_see_doctor_after = (ImageView) convertView
					.findViewById(R.id.iv_adapter_see_doctor_after);
			holder.rl_adapter_see_doctor = (RelativeLayout) convertView
					.findViewById(R.id.rl_adapter_see_doctor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// typt is the stored flag for this item: 1 shows the selected icon, and anything else,
		// including the default 0 when unset, shows the unselected one.
		int typt;
		if (title != null && !title.equals("")) {
			holder.tv_adapter_see_doctor
					.setText(diseaseTypeList.get(position).DiseaseName);
			typt = PreferencesUtil.getPreferences("aee_doctor_selete"
					+ diseaseTypeList.get(position).DiseaseCode, 0, context);
		} else {
			holder.tv_adapter_see_doctor
					.setText(WorkContent.get(position).value);
			typt = PreferencesUtil.getPreferences("aee_doctor_selete"
					+ WorkContent.get(position).key, 0,
					context);
		}

		if (typt == 1) {
			holder.iv_adapter_see_doctor_after.setVisibility(View.VISIBLE);
			holder.iv_adapter_see_doctor.setVisibility(View.GONE);
		} else {
			holder.iv_adapter_see_doctor_after.setVisibility(View.GONE);
			holder.iv_adapter_see_doctor.setVisibility(View.VISIBLE);
		}
		// The listener is reattached on each bind and captures this position and holder, so a
		// recycled row acts on the item it now shows.
		holder.rl_adapter_see_doctor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The visible unselected icon stands for the current state. Selecting
						// appends the item to all three activity lists, stores 1 and swaps the
						// icons.
						if (holder.iv_adapter_see_doctor.getVisibility() == View.VISIBLE) {
							if (title != null && !title.equals("")) {
								AeeDoctorActivity.seletelist
										.add(diseaseTypeList.get(position).DiseaseCode);
								AeeDoctorActivity.contextas
										.add(diseaseTypeList.get(position).DiseaseName);
								PreferencesUtil
										.putPreferences(
												"aee_doctor_selete"
														+ diseaseTypeList.get(position).DiseaseCode,
												1, context);
								AeeDoctorActivity.onseletelist.add("aee_doctor_selete"
										+ diseaseTypeList.get(position).DiseaseCode);
							} else {
								AeeDoctorActivity.seletelist.add(WorkContent.get(position).key);
								AeeDoctorActivity.contextas.add(WorkContent.get(position).value);
								PreferencesUtil
										.putPreferences(
												"aee_doctor_selete"
														+ WorkContent.get(position).key,
												1, context);
								AeeDoctorActivity.onseletelist.add("aee_doctor_selete"
										+ WorkContent.get(position).key);
							}

							holder.iv_adapter_see_doctor
									.setVisibility(View.GONE);
							holder.iv_adapter_see_doctor_after
									.setVisibility(View.VISIBLE);
						} else {
							// Deselecting scans the selected codes and, on a match, removes the
							// code, name and preference key by value from the three lists, stores
							// 0 and swaps the icons back. If the code is absent, nothing changes.
							for (int i = 0; i < AeeDoctorActivity.seletelist
									.size(); i++) {
								if (title != null && !title.equals("")) {
									if (diseaseTypeList.get(position).DiseaseCode
											.equals(AeeDoctorActivity.seletelist
													.get(i))) {
										AeeDoctorActivity.seletelist
												.remove(diseaseTypeList.get(position).DiseaseCode);
										AeeDoctorActivity.contextas
												.remove(diseaseTypeList.get(position).DiseaseName);
										AeeDoctorActivity.onseletelist
												.remove("aee_doctor_selete"
														+ diseaseTypeList.get(position).DiseaseCode);

										PreferencesUtil
												.putPreferences(
														"aee_doctor_selete"
																+ diseaseTypeList.get(position).DiseaseCode,
														0, context);
										holder.iv_adapter_see_doctor
												.setVisibility(View.VISIBLE);
										holder.iv_adapter_see_doctor_after
												.setVisibility(View.GONE);
									}
								} else {
									if (WorkContent.get(position).key
											.equals(AeeDoctorActivity.seletelist.get(i))) {
										AeeDoctorActivity.seletelist
												.remove(WorkContent.get(position).key);
										AeeDoctorActivity.contextas
												.remove(WorkContent.get(position).value);
										AeeDoctorActivity.onseletelist
												.remove("aee_doctor_selete"
														+ WorkContent.get(position).key);
										PreferencesUtil.putPreferences(
												"aee_doctor_selete"
														+ WorkContent.get(position).key, 0, context);
										holder.iv_adapter_see_doctor
												.setVisibility(View.VISIBLE);
										holder.iv_adapter_see_doctor_after
												.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				});
		return convertView;
	}

	/**
	 * Caches the row's label, both state icons and the clickable container.
	 */
	private class ViewHolder {
		TextView tv_adapter_see_doctor;
		ImageView iv_adapter_see_doctor;
		ImageView iv_adapter_see_doctor_after;
		RelativeLayout rl_adapter_see_doctor;
	}

}
