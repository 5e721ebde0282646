/*
 * Shows a patient's appointment bookings as list rows, each with a time range, visit type, aim and
 * arrival state, and lets the user open a booking or sign in for one that falls on the current
 * day. updateAppoint or addAppoint swaps in the data, and getView binds each row through a cached
 * holder. For each row, a DownClickListener routes taps either to LookAppointActivity or to sign.
 * sign posts the booking id with a signature built from the hosting PatientInfoActivity's shared
 * map and json. On success it marks the booking arrived and redraws, so the row then shows its
 * arrived state.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.entity.AppointBooking;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.activity.LookAppointActivity;
import com.quasaria.eggplant.patient.activity.PatientInfoActivity;
import com.quasaria.eggplant.util.DateUtils;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.TimeUtils;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientAppointAdapter extends BaseAdapter
{
	/**
	 * Typed as PatientInfoActivity rather than a plain Context because sign calls that activity's
	 * initjson and fills its map and json request fields.
	 */
	private PatientInfoActivity context;
	/**
	 * Row source: getView, sign and the click listener all index into it by list position, so
	 * positions must stay in step with the rows on screen.
	 */
	private List<AppointBooking> appointBookings = new ArrayList<AppointBooking>();

	public PatientAppointAdapter(PatientInfoActivity context)
	{
		this.context = context;
	}

	/**
	 * Keeps the given list by reference, not as a copy. The clear empties whichever list is held
	 * at that moment, and after an earlier update that is the list the previous caller passed in.
	 */
	public void updateAppoint(List<AppointBooking> appointBookings)
	{

		this.appointBookings.clear();
		this.appointBookings = appointBookings;
		notifyDataSetChanged();
	}

	/**
	 * Also keeps the given list by reference. Afterwards the rows show only this list's entries,
	 * and nothing is appended to the earlier ones.
	 */
	public void addAppoint(List<AppointBooking> appointBookings)
	{
		this.appointBookings = appointBookings;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return appointBookings.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent)
	{
		// Views are looked up once when a row is inflated and stored as its tag, so recycled rows
		// skip findViewById.
		ViewHoler viewHoler = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_fragemnt_appointment_item, null);
			viewHoler = new ViewHoler();
			viewHoler.rl_adapter_fragment_appoint_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_adapter_fragment_appoint_item);
			viewHoler.tv_patient_appoint_datatime = (TextView) convertView
					.findViewById(R.id.tv_patient_appoint_datatime);
			viewHoler.tv_patient_appoint_state = (TextView) convertView
					.findViewById(R.id.tv_patient_appoint_state);
			viewHoler.tv_adapter_patient_appoint_PatlogType = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_appoint_PatlogType);
			viewHoler.tv_adapter_patient_appoint_Aim = (TextView) convertView
					.findViewById(R.id.tv_adapter_patient_appoint_Aim);
			viewHoler.bt_fragment_appointment_sign = (Button) convertView
					.findViewById(R.id.bt_fragment_appointment_sign);

			convertView.setTag(viewHoler);

		} else
		{
			viewHoler = (ViewHoler) convertView.getTag();
		}

		// Stays empty when Date is null or at most ten characters long. In that case the time text
		// starts with a space and the state branches below are skipped.
		String data = "";

		// Hidden by default; only the "current day and not arrived" cases show it again. The state
		// label is set only inside the date branch below.
		viewHoler.bt_fragment_appointment_sign.setVisibility(View.GONE);
		if (appointBookings.get(position).Date != null
				&& appointBookings.get(position).Date.length() > 10)
		{
			// Removes any "T" and keeps the first ten characters. For a value shaped like
			// yyyy-MM-ddTHH:mm:ss this leaves yyyy-MM-dd, which is compared with the current date
			// as formatted by DateUtils.dateToString.
			data = appointBookings.get(position).Date.replace("T", "")
					.substring(0, 10);

			// IsArrive "0": a booking for the current day shows the sign button, and one on any
			// other day shows "失约" in the miss colour.
			if ("0".equals(appointBookings.get(position).IsArrive))
			{
				if (data.equals(DateUtils.dateToString(new Date())))
				{
					viewHoler.bt_fragment_appointment_sign
							.setVisibility(View.VISIBLE);
					viewHoler.tv_patient_appoint_state.setVisibility(View.GONE);
				} else
				{
					viewHoler.tv_patient_appoint_state
							.setVisibility(View.VISIBLE);
					viewHoler.bt_fragment_appointment_sign.setVisibility(View.GONE);
					viewHoler.tv_patient_appoint_state.setText("失约");
					viewHoler.tv_patient_appoint_state.setTextColor(context
							.getResources().getColor(
									R.color.appoint_miss_color));
				}
			} else if ("1".equals(appointBookings.get(position).IsArrive))
			{
				// IsArrive "1" means arrived, so whatever the date there is no sign button and the
				// label shows "到达" in the sign colour.
				viewHoler.bt_fragment_appointment_sign.setVisibility(View.GONE);
				viewHoler.tv_patient_appoint_state.setVisibility(View.VISIBLE);
				viewHoler.tv_patient_appoint_state.setText("到达");
				viewHoler.tv_patient_appoint_state.setTextColor(context
						.getResources().getColor(R.color.appoint_sign_color));
				Log.i("aaaaaa", appointBookings.get(position).IsArrive + ":"
						+ position);
			} else
			{
				// Any other IsArrive value, null included, acts like "0" on the current day but
				// shows "未到" in the non-arrival colour on other days.
				if (data.equals(DateUtils.dateToString(new Date())))
				{
					viewHoler.bt_fragment_appointment_sign
							.setVisibility(View.VISIBLE);
					viewHoler.tv_patient_appoint_state.setVisibility(View.GONE);
				} else
				{
					viewHoler.tv_patient_appoint_state
							.setVisibility(View.VISIBLE);
					viewHoler.bt_fragment_appointment_sign.setVisibility(View.GONE);
					viewHoler.tv_patient_appoint_state.setText("未到");
					viewHoler.tv_patient_appoint_state.setTextColor(context
							.getResources().getColor(
									R.color.appoint_nonarrival_color));
				}
			}
		}
		// Reads as the date, a space, then start hour:minute, "~", end hour:minute, with each of
		// the four numbers passed through TimeUtils.timeModel.
		viewHoler.tv_patient_appoint_datatime.setText(data + " "
				+ TimeUtils.timeModel(appointBookings.get(position).Time)
				+ ":"
				+ TimeUtils.timeModel(appointBookings.get(position).Minute)
				+ "~"
				+ TimeUtils.timeModel(appointBookings.get(position).Time2)
				+ ":"
				+ TimeUtils.timeModel(appointBookings.get(position).Minute2));
		// Only "0" gives "初诊"; every other value, null included, gives "复诊".
		if ("0".equals(appointBookings.get(position).PatlogType))
		{
			viewHoler.tv_adapter_patient_appoint_PatlogType.setText("初诊");
		} else
		{
			viewHoler.tv_adapter_patient_appoint_PatlogType.setText("复诊");
		}

		// A non-empty aim is shown with a leading "-"; otherwise the text is cleared so a recycled
		// row does not keep a previous aim.
		if (appointBookings.get(position).AimStr != null
				&& !"".equals(appointBookings.get(position).AimStr))
		{
			viewHoler.tv_adapter_patient_appoint_Aim.setText("-"
					+ appointBookings.get(position).AimStr);
		} else
		{
			viewHoler.tv_adapter_patient_appoint_Aim.setText("");
		}

		// A fresh listener is bound on every getView so it carries this row's current position and
		// holder. The same class serves both views and tells them apart by view id.
		viewHoler.rl_adapter_fragment_appoint_item
				.setOnClickListener(new DownClickListener(viewHoler, position));
		viewHoler.bt_fragment_appointment_sign
				.setOnClickListener(new DownClickListener(viewHoler, position));

		return convertView;
	}

	// 签到
	private void sign(final int pos, final Button bt_sign, final TextView tv_state)
	{
		// initjson is called before anything is added. BookingId goes into map before getSign1
		// reads it, so the signature covers the same booking id that is sent in json.
		context.initjson();
		// Captured now so the callback updates this booking object even if the adapter's list is
		// replaced before the response arrives.
		final AppointBooking booking = appointBookings.get(pos);
		context.map.put("BookingId", appointBookings.get(pos).Id);
		context.json.addProperty("BookingId", appointBookings.get(pos).Id);
		context.json.addProperty("Signature",
				EncryptUtil.getSign1(context.map));

		// Sent as a JSON body. When the request fails, the callback receives a non-null e and
		// nothing is shown or changed.
		Ion.with(context).load("https://api.example/1.4.2/api/Booking/BookTransToPatlog")
				.setJsonObjectBody(context.json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>()
				{

					@Override
					public void onCompleted(Exception e, JsonObject result)
					{

						if (e == null)
						{
							// ErrorCode picks the outcome. -1, 3 and 4 show the server's
							// ErrorMessage, 1 shows a load-failure message, 2 handles a login
							// elsewhere, 0 is success, and any other code is ignored.
							int code = result.get("ErrorCode").getAsInt();
							switch (code)
							{
								case -1:
									ToastUtils.show(context,
											result.get("ErrorMessage")
													.getAsString());
									break;
								case 1:
									ToastUtils.show(context,
											"数据加载失败");
									break;
								case 2:
									ToastUtils.show(context,
											"该账号已在别处登录");
									// Blanks the user_uid, user_token, user_hoscode, DoctorCode
									// and DoctorName preferences by writing empty strings, then
									// opens LoginActivity.
									Intent intent = new Intent(
											context, LoginActivity.class);
									PreferencesUtil.putPreferences("user_uid",
											"", context);
									PreferencesUtil.putPreferences(
											"user_token", "", context);
									PreferencesUtil.putPreferences(
											"user_hoscode", "", context);
									PreferencesUtil.putPreferences(
											"DoctorCode", "", context);
									PreferencesUtil.putPreferences(
											"DoctorName", "", context);
									context.startActivity(intent);
									break;
								case 3:
									ToastUtils.show(context,
											result.get("ErrorMessage")
													.getAsString());
									break;
								case 4:
									ToastUtils.show(context,
											result.get("ErrorMessage")
													.getAsString());
									break;
								case 0:
									ToastUtils.show(context, "签到成功");

									// The booking is marked as arrived and the rows are redrawn
									// from the data, so recycled rows stay correct.
									booking.IsArrive = "1";
									notifyDataSetChanged();
									break;

								default:
									break;
							}
						}
					}
				});
	}

	/**
	 * Holds the position and holder of the row it was bound to; onClick dispatches on the id of
	 * the clicked view.
	 */
	private class DownClickListener implements View.OnClickListener
	{
		ViewHoler viewHoler;
		int position;

		public DownClickListener(ViewHoler viewHoler, int position)
		{
			this.viewHoler = viewHoler;
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.rl_adapter_fragment_appoint_item:
					Intent intent = new Intent(context,
							LookAppointActivity.class);
					// The booking's Id is passed to LookAppointActivity as the "id" extra.
					intent.putExtra("id", appointBookings.get(position).Id);
					context.startActivity(intent);
					break;
				case R.id.bt_fragment_appointment_sign:
					sign(position, viewHoler.bt_fragment_appointment_sign,
							viewHoler.tv_patient_appoint_state);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Views of one row, found once at inflation and reused through the row's tag.
	 */
	private class ViewHoler
	{
		Button bt_fragment_appointment_sign;
		TextView tv_patient_appoint_state, tv_patient_appoint_datatime,
				tv_adapter_patient_appoint_PatlogType,
				tv_adapter_patient_appoint_Aim;
		RelativeLayout rl_adapter_fragment_appoint_item;
	}

}
