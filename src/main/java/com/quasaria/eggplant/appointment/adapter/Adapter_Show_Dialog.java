/*
 * Fills search-result rows with CommonPatient records, using the adapter_show_search layout and a
 * holder stored as the view's tag and reused across recycled views. addrest swaps in a fresh copy
 * of the rows along with an int mode and triggers a redraw. getView then writes the name, sex,
 * age, latest-visit date and joined relation names. It also starts an Ion avatar load whose result
 * lands only if the view has not been rebound in the meantime.
 */
package com.quasaria.eggplant.appointment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Show_Dialog extends BaseAdapter {
	Context context;
	List<CommonPatient> list = new ArrayList<CommonPatient>();
	int current;

	public Adapter_Show_Dialog(Context context) {
		super();

		this.context = context;
	}

	public void addrest(List<CommonPatient> list, int current) {
		this.list.clear();
		this.list.addAll(list);
		this.current = current;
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
		ViewHoler viewHoler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_show_search, null);
			viewHoler = new ViewHoler();
			viewHoler.tv_adapter_search_number = (TextView) convertView
					.findViewById(R.id.tv_adapter_search_number_dialog);
			viewHoler.tv_adapter_search_type = (TextView) convertView
					.findViewById(R.id.tv_patient_adapter_search_type);
			viewHoler.tv_adapter_search_name = (TextView) convertView
					.findViewById(R.id.tv_patient_adapter_search_name);
			viewHoler.tv_adapter_search_project_age = (TextView) convertView
					.findViewById(R.id.tv_patient_adapter_search_project_age);
			viewHoler.tv_adapter_search_number_priject = (TextView) convertView
					.findViewById(R.id.tv_adapter_search_number_priject_dialog);
			viewHoler.iv_adapter_search_head_photo = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_search_head_photo);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHoler) convertView.getTag();
		}
		viewHoler.tv_adapter_search_name.setText(list.get(position).PatientName);
		String sex = list.get(position).Sex;
		// Codes "0" and "1" map to two labels; any other non-null code clears the text.
		if (sex != null) {
			if (sex.equals("0")) {
				sex = "男";
			} else if (sex.equals("1")) {
				sex = "女";
			} else {
				sex = "";
			}
			viewHoler.tv_adapter_search_type.setText(sex);
		}

		String age = list.get(position).Age;
		if ((null != age && !"".equals(age))) {
			viewHoler.tv_adapter_search_project_age.setText(age + "岁");
		}
		String lasttime = list.get(position).AddDateTime;
		if (null != lasttime) {
			// Values over 18 characters, such as a 19-character yyyy-MM-ddTHH:mm:ss stamp, are cut
			// to the 10-character date. Shorter ones are shown whole, with any T replaced by a
			// space.
			if (lasttime.length() > 18) {
				viewHoler.tv_adapter_search_number.setText("最近就诊    " + lasttime.replace("T"," ").substring(0, 10));
			} else {
				viewHoler.tv_adapter_search_number.setText("最近就诊    "
						+ lasttime.replace("T", " "));
			}
		}

		List<String> strings = list.get(position).RelationName;
		String RelationNames = "";
		if (null != strings) {
			// All relation names are joined with no separator, so relations X and Y show as XY; a
			// null list yields an empty string.
			for (int i = 0; i < strings.size(); i++) {
				RelationNames = RelationNames + strings.get(i);
			}
		}
		Log.d("RelationNames", RelationNames + "==" + RelationNames.length());

		viewHoler.tv_adapter_search_number_priject.setText(RelationNames);
		viewHoler.iv_adapter_search_head_photo
				.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// Each bind stores a fresh token as the image view's tag and replaces any earlier one. A
		// load started before the rebind then fails the identity check in the callback, and its
		// bitmap is discarded.
		final Object loadToken = new Object();
		viewHoler.iv_adapter_search_head_photo.setTag(loadToken);
		Ion.with(context).load(list.get(position).Image).asBitmap()
				.setCallback(new FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap bitmap) {
						if (bitmap != null
								&& viewHoler.iv_adapter_search_head_photo.getTag() == loadToken) {
							viewHoler.iv_adapter_search_head_photo
									.setImageBitmap(bitmap);
						}
					}
				});
		return convertView;
	}

	/**
	 * Holds the row's child views so lookups happen once per inflated layout.
	 */
	private class ViewHoler {
		TextView tv_adapter_search_name;
		TextView tv_adapter_search_type;
		TextView tv_adapter_search_project_age;
		TextView tv_adapter_search_number;
		TextView tv_adapter_search_number_priject;
		RoundedImageView iv_adapter_search_head_photo;
	}
}
