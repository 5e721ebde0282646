/*
 * Binds a list of CommonCasList appointment entries to rows in MainActivity and handles taps on
 * them. addrest replaces the entries and triggers a rebind. getView fills each recycled row
 * through a ViewHolder and attaches DownClickListener instances, which use the view id to either
 * open LookAppointActivity for the entry or call sign. sign posts the booking id with a signature
 * built from MainActivity's shared map and json; on success it marks the entry arrived and
 * rebinds. getCount, getView, the listener and sign all index the same list field by position.
 */
package com.quasaria.eggplant.appointment.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.patient.activity.LookAppointActivity;
import com.quasaria.eggplant.patient.entity.CommonCasList;
import com.quasaria.eggplant.util.DateUtils;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NetWorkUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Appoint_Adapter extends BaseAdapter {
    /**
     * Holds the entries the adapter shows. addrest refills this same list object in place and sign
     * marks one of its entries, so every position used by getView and the listeners indexes it.
     */
    List<CommonCasList> list = new ArrayList<CommonCasList>();
    /**
     * Serves as the Context for inflation, colors, toasts and starting activities. It also holds
     * the shared request state (initjson, map, json) that sign fills.
     */
    MainActivity context;

    public Appoint_Adapter(MainActivity context) {
        this.context = context;
    }

    /**
     * Clears before copying so the rows show exactly list1's entries. The adapter keeps its own
     * list, so later changes to list1 itself do not reach the rows, but the entry objects are
     * shared. A null list1 throws at addAll after the list has already been cleared.
     */
    public void addrest(List<CommonCasList> list1) {
        list.clear();
        list.addAll(list1);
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

        ViewHolder viewHolder = null;
        // Only a new row view is inflated and searched with findViewById. A recycled one carries
        // its ViewHolder as its tag, so each field below must be set or cleared on every bind, or
        // the previous entry's value remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_appoint, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_adapter_appoint_data = (TextView) convertView.findViewById(R.id.tv_adapter_appoint_data);
            viewHolder.tv_adapter_appoint_name = (TextView) convertView.findViewById(R.id.tv_adapter_appoint_name);
            viewHolder.tv_adapter_appoint_number = (TextView) convertView.findViewById(R.id.tv_adapter_appoint_number);
            viewHolder.tv_adapter_appoint_context = (TextView) convertView.findViewById(R.id.tv_adapter_appoint_context);
            viewHolder.tv_adapter_appoint_try_in = (TextView) convertView.findViewById(R.id.tv_adapter_appoint_try_in);
            viewHolder.tv_adapter_appoint_staute = (TextView) convertView.findViewById(R.id.tv_adapter_appoint_staute);
            viewHolder.ll_appointment_item = (LinearLayout) convertView.findViewById(R.id.ll_appointment_item);
            viewHolder.appointment_listitem_statu = (TextView) convertView.findViewById(R.id.appointment_listitem_statu);
            viewHolder.bt_appointment_first_sign = (Button) convertView.findViewById(R.id.bt_appointment_first_sign);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String s2 = list.get(position).Time;
        String s3 = list.get(position).Minute;
        // Time and Minute must both be present, and Time must parse as an integer or valueOf
        // throws. An hour of 0 becomes "00" and a one-digit minute gets a leading zero, so Time
        // "0" with Minute "5" shows "00:05". Other hours are not padded, so Time "9" with Minute
        // "30" shows "9:30".
        if (s2 != null && s3 != null) {
            if (Integer.valueOf(s2) == 0) {
                s2 = "00";
            }
            if (s3.length() == 1) {
                s3 = "0" + s3;
            }
            viewHolder.tv_adapter_appoint_data.setText(s2 + ":" + s3);
        }
        String s4 = list.get(position).PatlogType;
        // PatlogType "0" shows the first-visit label, and any other non-null value shows the
        // return-visit label. When it is null, the visit label is not written.
        if (s4 != null) {
            if (s4.equals("0")) {
                s4 = "初诊";
            } else {
                s4 = "复诊";
            }
            viewHolder.tv_adapter_appoint_name.setText(list.get(position).PatientName);
            viewHolder.appointment_listitem_statu.setText(s4);
        } else {
            viewHolder.tv_adapter_appoint_name.setText(list.get(position).PatientName);
        }
        viewHolder.tv_adapter_appoint_name.setText(list.get(position).PatientName);

        String tv_sex = list.get(position).Sex;
        String tv_age = list.get(position).Age;
        // Sex "0" and "1" map to the male and female labels, and any other non-null code maps to
        // an empty label that still counts as present below. So Sex "0" with Age "45" shows "男
        // 45岁", and Sex "2" with Age "7" shows " 7岁". When both are null, the text is left as it
        // was.
        if (tv_sex != null) {
            if ("0".equals(tv_sex)) {
                tv_sex = "男";
            } else {
                if ("1".equals(tv_sex)) {
                    tv_sex = "女";
                } else {
                    tv_sex = "";
                }
            }
        }
        if (tv_sex != null && tv_age != null) {
            viewHolder.tv_adapter_appoint_number.setText(tv_sex + " " + tv_age + "岁");
        } else if (tv_sex != null && tv_age == null) {
            viewHolder.tv_adapter_appoint_number.setText(tv_sex + " ");
        } else if (tv_age != null && tv_sex == null) {
            viewHolder.tv_adapter_appoint_number.setText(" " + tv_age + "岁");
        }

        // A new listener is made on every bind, so after recycling, the row's click handlers hold
        // the position of the entry now shown. Both views share DownClickListener, which tells
        // them apart by view id.
        viewHolder.ll_appointment_item.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.bt_appointment_first_sign.setOnClickListener(new DownClickListener(viewHolder, position));
        if ("0".equals(s4)) {

        }

        // The aim line is cleared when empty, so a recycled row does not keep an earlier aim.
        if (list.get(position).AimStr != null && !"".equals(list.get(position).AimStr)) {
            viewHolder.tv_adapter_appoint_try_in.setText("-" + list.get(position).AimStr);
        } else {
            viewHolder.tv_adapter_appoint_try_in.setText("");
        }


        // Status is set only when Date is longer than ten characters. The "T" is removed and the
        // first ten characters kept, which for a value of the form yyyy-MM-ddTHH:mm:ss is the
        // yyyy-MM-dd part; that is compared with DateUtils.dateToString of the current time.
        if (list.get(position).Date != null && !"".equals(list.get(position).Date) && list.get(position).Date.length() > 10) {
            String d = list.get(position).Date.replace("T", "").substring(0, 10);
            // IsArrive must be numeric text. For 0 and 2, the sign button replaces the status text
            // only on the booking day; on other days the missed or not-arrived text is shown. A
            // value outside 0 to 2, or a Date that fails the check above, leaves both views as
            // they were before this bind.
            switch (Integer.valueOf(list.get(position).IsArrive)) {
                case 0://失约：当天显示签到，否则显示失约
                    if (d.equals(DateUtils.dateToString(new Date()))) {
                        viewHolder.bt_appointment_first_sign.setVisibility(View.VISIBLE);
                        viewHolder.tv_adapter_appoint_staute.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_adapter_appoint_staute.setVisibility(View.VISIBLE);
                        viewHolder.bt_appointment_first_sign.setVisibility(View.GONE);
                        viewHolder.tv_adapter_appoint_staute.setText("失约");
                        viewHolder.tv_adapter_appoint_staute.setTextColor(context.getResources().getColor(R.color.appoint_miss_color));
                    }
                    break;
                case 1://到达：隐藏签到，显示到达
                    viewHolder.bt_appointment_first_sign.setVisibility(View.GONE);
                    viewHolder.tv_adapter_appoint_staute.setVisibility(View.VISIBLE);
                    viewHolder.tv_adapter_appoint_staute.setText("到达");
                    viewHolder.tv_adapter_appoint_staute.setTextColor(context.getResources().getColor(R.color.appoint_sign_color));
                    break;
                case 2://预约：当天显示签到，否则显示未到
                    if (d.equals(DateUtils.dateToString(new Date()))) {
                        viewHolder.bt_appointment_first_sign.setVisibility(View.VISIBLE);
                        viewHolder.tv_adapter_appoint_staute.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_adapter_appoint_staute.setVisibility(View.VISIBLE);
                        viewHolder.bt_appointment_first_sign.setVisibility(View.GONE);
                        viewHolder.tv_adapter_appoint_staute.setText("未到");
                        viewHolder.tv_adapter_appoint_staute.setTextColor(context.getResources().getColor(R.color.appoint_nonarrival_color));
                    }
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    /**
     * 检测网络
     */
    protected boolean checkNetOK() {
        return NetWorkUtil.networkCanUse(context);
    }

    /**
     * Caches one row's views as that row view's tag, so findViewById runs only when the row is
     * inflated.
     */
    private class ViewHolder {
        TextView tv_adapter_appoint_data, appointment_listitem_statu;
        TextView tv_adapter_appoint_name;
        TextView tv_adapter_appoint_number;
        TextView tv_adapter_appoint_context;
        TextView tv_adapter_appoint_try_in, tv_adapter_appoint_staute;
        Button bt_appointment_first_sign;
        LinearLayout ll_appointment_item;
    }


    /**
     * Handles taps on both the row and its sign button, keeping the holder and position from the
     * bind that created it.
     */
    private class DownClickListener implements View.OnClickListener {
        ViewHolder viewHoler;
        int position;

        public DownClickListener(ViewHolder viewHoler, int position) {
            this.viewHoler = viewHoler;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_appointment_item:
                    // The detail screen opens only when NetWorkUtil reports the network usable,
                    // and it receives just the entry's Id under the key "id". Otherwise a toast
                    // asks the user to check the network.
                    if (checkNetOK()) {
                        Intent intent = new Intent(context, LookAppointActivity.class);
                        intent.putExtra("id", list.get(position).Id);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.show(context, "请检查网络");
                    }
                    break;
                case R.id.bt_appointment_first_sign://签到
                    sign(position, viewHoler.bt_appointment_first_sign, viewHoler.tv_adapter_appoint_staute);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 签到
     */
    private void sign(final int pos, final Button bt_sign, final TextView tv_state) {
        // The entry object is taken before the request, so the callback marks the one that was
        // signed even if addrest has refilled list before the reply arrives.
        final CommonCasList item = list.get(pos);
        context.initjson();
        // BookingId goes into map before getSign1 runs, so the Signature added next is computed
        // over a map that includes it. json carries the same id plus that signature as the request
        // body.
        context.map.put("BookingId", list.get(pos).Id);
        context.json.addProperty("BookingId", list.get(pos).Id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
        // Ion sends the body asynchronously and calls onCompleted once; when e is set, the reply
        // is passed over without any message.
        Ion.with(context).load("https://openapidoctor.example/1.4.2/api/Booking/BookTransToPatlog").setJsonObjectBody(context.json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    // Every reply must contain ErrorCode. Code 0 marks the entry arrived; -1, 3
                    // and 4 show the server's ErrorMessage; 1 shows a fixed load-failure text; 2
                    // logs out; any other code does nothing.
                    int code = result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case 0://签到成功

                            ToastUtils.show(context, "签到成功");
                            // The signed entry is marked arrived and the rows are rebound, so
                            // whichever view shows it displays the arrived state.
                            item.IsArrive = "1";
                            notifyDataSetChanged();
                            break;
                        case -1:
                            ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                            break;
                        case 1:
                            ToastUtils.show(context, "数据加载失败");
                            break;
                        case 2://账号已在别处登录，清除登录信息并返回登录页
                            ToastUtils.show(context, "该账号已在别处登录");
                            Intent intent = new Intent(context, LoginActivity.class);
                            // The stored uid, token, hospital code, doctor code and doctor name
                            // are all overwritten before LoginActivity is started, so none of the
                            // old session values stay stored.
                            PreferencesUtil.putPreferences("user_uid", "", context);
                            PreferencesUtil.putPreferences("user_token", "", context);
                            PreferencesUtil.putPreferences("user_hoscode", "", context);
                            PreferencesUtil.putPreferences("DoctorCode", "", context);
                            PreferencesUtil.putPreferences("DoctorName", "", context);
                            context.startActivity(intent);
                            break;
                        case 3:
                            ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

}
