/*
 * Binds a list of CommonPatient records to list rows, inflating adapter_new_appoint once per row
 * and reusing it through a holder stored as the view's tag. addrest replaces the rows and the mode
 * string current together, and every getView call reads both. The mode picks the date label and
 * decides whether Aimz appears. Each row's getCurrentposition() decides whether an acronym group
 * header is drawn. Avatars start as a default image and are replaced when an asynchronous Ion load
 * finishes.
 */
package com.quasaria.eggplant.appointment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_New_Appoint extends BaseAdapter {
	Context context;
	List<CommonPatient> list = new ArrayList<CommonPatient>();
	String current;

	public Adapter_New_Appoint(Context context) {
		super();

		this.context = context;
	}

	/**
	 * Clears before copying, so the adapter holds only the new rows, kept in its own list rather
	 * than the caller's.
	 */
	public void addrest(List<CommonPatient> list, String current) {
		this.list.clear();
		this.current = current;
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position yields null here and id 0 below, so rows are reachable only through the
		// adapter's own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoler viewHoler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_new_appoint, null);
			viewHoler = new ViewHoler();
			viewHoler.tv_adapter_new_appoint_place = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_place);
			viewHoler.tv_adapter_new_appoint_project = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_project);
			viewHoler.tv_adapter_new_appoint_project_age = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_project_age);
			viewHoler.tv_adapter_new_appoint_number = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number);
			viewHoler.tv_adapter_new_appoint_number_priject = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number_priject);
			viewHoler.tv_adapter_new_appoint_number_statue = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number_statue);

			viewHoler.iv_adapter_new_appoint_head_photo = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_new_appoint_head_photo);
			viewHoler.tv_adapter_new_appoint_number1 = (TextView) convertView
					.findViewById(R.id.tv_adapter_new_appoint_number1);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHoler) convertView.getTag();
		}
		// Mode 2 draws an acronym header only where a new group begins, which relies on rows being
		// sorted by acronym. For acronyms A, A, B the header is visible at positions 0 and 2 and
		// gone at 1. getAcronym() must be non-null for rows past position 0, because equals is
		// called on it.
		if (list.get(position).getCurrentposition() == 2) {
			viewHoler.tv_adapter_new_appoint_number1.setText(list.get(position)
					.getAcronym());
			if (position > 0) {
				if (!list
						.get(position)
						.getAcronym()
						.equals(list.get(position - 1).getAcronym())) {
					viewHoler.tv_adapter_new_appoint_number1
							.setVisibility(View.VISIBLE);
				} else {
					viewHoler.tv_adapter_new_appoint_number1
							.setVisibility(View.GONE);
				}
			} else {
				viewHoler.tv_adapter_new_appoint_number1
						.setVisibility(View.VISIBLE);
				viewHoler.tv_adapter_new_appoint_number1.setText(list.get(
						position).getAcronym());
			}
		} else {
			viewHoler.tv_adapter_new_appoint_number1.setVisibility(View.GONE);
		}
		viewHoler.tv_adapter_new_appoint_place
				.setText(list.get(position).PatientName);
		String sex = "";
		// Sex code "0" or "1" picks one of two labels; any other value, null included, leaves the
		// text empty.
		if ("0".equals(list.get(position).Sex)) {
			sex = "男";
		} else if ("1".equals(list.get(position).Sex)) {
			sex = "女";
		}
		viewHoler.tv_adapter_new_appoint_project.setText(sex);
		String age = list.get(position).Age;
		if ((null != age && !"".equals(age))) {
			viewHoler.tv_adapter_new_appoint_project_age.setText(age + "岁");
		} else {
			viewHoler.tv_adapter_new_appoint_project_age.setText("");
		}
		String lasttime = list.get(position).AddDateTime;
		// Reset first because views are recycled; otherwise a row whose AddDateTime is null would
		// keep the previous row's date.
		viewHoler.tv_adapter_new_appoint_number.setText("");
		// Mode "1" labels the date as the time added, and "0" and every other mode label it as the
		// most recent visit. Values longer than 10 characters are cut to the first 10, so
		// yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd, and a value of exactly 10 characters is shown
		// whole.
		if ("0".equals(current)) {
			if (null != lasttime) {
				if (lasttime.length() > 10) {
					String lasttimes = lasttime.replace("T", " ").substring(0,
							10);
					viewHoler.tv_adapter_new_appoint_number.setText("最近就诊:  "
							+ lasttimes);
				} else {
					viewHoler.tv_adapter_new_appoint_number.setText("最近就诊:  "
							+ lasttime);
				}
			}

		} else if ("1".equals(current)) {
			if (null != lasttime) {
				if (lasttime.length() > 10) {
					String lasttimes = lasttime.replace("T", " ").substring(0,
							10);
					viewHoler.tv_adapter_new_appoint_number.setText("添加时间:  "
							+ lasttimes);
				} else {
					viewHoler.tv_adapter_new_appoint_number.setText("添加时间:  "
							+ lasttime);
				}
			}
		} else {
			if (null != lasttime) {
				if (lasttime.length() > 10) {
					String lasttimes = lasttime.replace("T", " ").substring(0,
							10);
					viewHoler.tv_adapter_new_appoint_number.setText("最近就诊:  "
							+ lasttimes);
				} else {
					viewHoler.tv_adapter_new_appoint_number.setText("最近就诊:  "
							+ lasttime);
				}
			}
		}

		// Cleared for the same recycling reason; mode "1" keeps Aimz hidden even when it is
		// present.
		viewHoler.tv_adapter_new_appoint_number_priject.setText("");
		if (null != list.get(position).Aimz) {
			if ("1".equals(current)) {
				viewHoler.tv_adapter_new_appoint_number_priject.setText("");
			} else {
				viewHoler.tv_adapter_new_appoint_number_priject.setText(list
						.get(position).Aimz);
			}
		}

		// 关系
		List<String> strings = list.get(position).RelationName;

		if (null != strings) {
			// Only the first relation name is shown, and an empty list clears the text.
			if (strings.size() > 0) {
				viewHoler.tv_adapter_new_appoint_number_statue.setText(strings
						.get(0));
			} else {
				viewHoler.tv_adapter_new_appoint_number_statue.setText("");
			}
		}
		// The default head is set before any load, so a recycled view does not show the previous
		// patient's picture while the new one loads.
		viewHoler.iv_adapter_new_appoint_head_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		final String imageUrl = list.get(position).Image;
		// Records which URL this view now belongs to. A later bind overwrites it, so the callback
		// of the earlier load sees a mismatch and drops its bitmap.
		viewHoler.imageUrl = imageUrl;
		if (null != list.get(position).Image
				&& !"".equals(list.get(position).Image)) {
			// The load finishes asynchronously; the bitmap is only applied if the view still
			// belongs to a row with the same image URL.
			Ion.with(context).load(list.get(position).Image).asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							if (bitmap != null
									&& imageUrl.equals(viewHoler.imageUrl)) {
								viewHoler.iv_adapter_new_appoint_head_photo
										.setImageBitmap(bitmap);
								viewHoler.iv_adapter_new_appoint_head_photo
										.addTile("");
							}
						}
					});
		} else {
			// A row with no image URL gets a tile built from the patient name and
			// Eggplant.BACK_COLOCK instead.
			viewHoler.iv_adapter_new_appoint_head_photo.addTile(
					list.get(position).PatientName, Eggplant.BACK_COLOCK);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a layout is first inflated;
	 * imageUrl ties the row to its pending avatar load.
	 */
	private class ViewHoler {
		TextView tv_adapter_new_appoint_place;
		TextView tv_adapter_new_appoint_number1;
		TextView tv_adapter_new_appoint_project;
		TextView tv_adapter_new_appoint_project_age;
		TextView tv_adapter_new_appoint_number;
		TextView tv_adapter_new_appoint_number_priject;
		RoundedImageView iv_adapter_new_appoint_head_photo;
		TextView tv_adapter_new_appoint_number_statue;
		LinearLayout half_line;
		String imageUrl;
	}
}
