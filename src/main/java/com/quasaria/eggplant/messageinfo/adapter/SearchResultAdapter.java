/*
 * Binds hospital doctor search results to rows that show name, title, hospital and an avatar, plus
 * either an add button or an applied label chosen by each doctor's AuthenticationState. Tapping
 * add sets that state to 0 on the list entry, flips the row to applied at once, and posts a signed
 * request to DoctorFriends/AddValidation using the owning SearchDoctorResultActivity's shared map
 * and json. A network failure sets every matching entry back to 1 and redraws. Server codes only
 * show messages, except 2, which clears the stored login and opens LoginActivity.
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
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.activity.SearchDoctorResultActivity;
import com.quasaria.eggplant.messageinfo.entity.APICommonHospitalDoctors;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Held by reference from the constructor or upadateData; the click and error paths change
     * AuthenticationState on its entries directly.
     */
    private List<APICommonHospitalDoctors> searchDoctorList;
    private LayoutInflater inflater;
    private SearchDoctorResultActivity context;
    private String isAgreePushResult;
    private String workcode;


    public SearchResultAdapter(SearchDoctorResultActivity context, List<APICommonHospitalDoctors> searchDoctorList, String isAgreePushResult, String workcode) {
        this.searchDoctorList = searchDoctorList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.isAgreePushResult = isAgreePushResult;
        this.workcode = workcode;
    }

    /**
     * Replaces both the list and the activity, rebuilds the inflater from the new activity, then
     * redraws.
     */
    public void upadateData(SearchDoctorResultActivity context, List<APICommonHospitalDoctors> searchDoctorList) {
        this.searchDoctorList = searchDoctorList;
        inflater = LayoutInflater.from(context);
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchDoctorList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchDoctorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is kept in the view's tag, and every view state below is set on each call
        // because a recycled row still carries the previous row's settings.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_search_doctor_result_item, null);
            holder = new ViewHolder();
            holder.headerRoundImg = (RoundedImageView) convertView.findViewById(R.id.my_header_photo_img);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.doctor_username_result);
            holder.tvPosition = (TextView) convertView.findViewById(R.id.doctor_position_result);
            holder.tvHospital = (TextView) convertView.findViewById(R.id.doctor_belongto_hospital_result);
            holder.addImg = (ImageView) convertView.findViewById(R.id.add_doctor_button);
            holder.appling_statu_agree = (TextView)convertView.findViewById(R.id.appling_statu_agree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A missing image, an empty one or a URL containing images/avatar.png all get a tile drawn
        // from the doctor's name instead of a download; the null test comes first so contains is
        // never called on null.
        if (searchDoctorList.get(position).Image == null || "".equals(searchDoctorList.get(position).Image) || searchDoctorList.get(position).Image.contains("images/avatar.png")) {
            // Clearing the tag makes any load still pending for this recycled holder fail its URL
            // check.
            holder.headerRoundImg.setTag(null);
            holder.headerRoundImg.addTile(searchDoctorList.get(position).DoctorFriendName, Eggplant.BACK_COLOCK);
        } else {
            final ViewHolder itemHolder = holder;
            final String imageUrl = searchDoctorList.get(position).Image;
            // The callback compares against this tag, so a late bitmap for a holder since rebound
            // to another doctor is dropped.
            holder.headerRoundImg.setTag(imageUrl);
            Ion.with(context)
                    .load(searchDoctorList.get(position).Image)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {
                            if (bitmap != null && imageUrl.equals(itemHolder.headerRoundImg.getTag())) {
                                itemHolder.headerRoundImg.setImageBitmap(bitmap);
                                // After the bitmap is set, addTile gets an empty string in place
                                // of the name used in the no-image branch.
                                itemHolder.headerRoundImg.addTile("");
                            }
                        }
                    });

        }

        // Reset to the add button on every bind; the check below switches to the applied label
        // only for state 0, so any other value shows the button.
        holder.addImg.setVisibility(View.VISIBLE);
        holder.appling_statu_agree.setVisibility(View.GONE);

        holder.tvTitle.setText(searchDoctorList.get(position).DoctorFriendName );
        holder.tvPosition.setText(searchDoctorList.get(position).DoctorTitle);
        holder.tvHospital.setText(searchDoctorList.get(position).HospitalName);

        // A new listener per bind captures this position and holder.
        holder.addImg.setOnClickListener(new MyAdapterListener(position, holder));


        if (searchDoctorList.get(position).AuthenticationState == 0) {

            holder.addImg.setVisibility(View.GONE);
            holder.appling_statu_agree.setVisibility(View.VISIBLE);

        }
        return convertView;
    }


    /**
     * For state 0 it hides the add button and shows the applied label on the given holder; for any
     * other state it changes nothing.
     */
    public void SetStatueSuccess(int position, ViewHolder holder) {
        int AuthenticationState = searchDoctorList.get(position).AuthenticationState;
        if (AuthenticationState == 0) {

            holder.addImg.setVisibility(View.GONE);
            holder.appling_statu_agree.setVisibility(View.VISIBLE);

        }

    }

    /**
     * url is appended to the API base, for example /DoctorFriends/AddValidation. FriendWorkerCode
     * goes into the signed map and the JSON body, and Signature is computed after the put so it
     * covers that field.
     */
    private void addDoctorFriends(String url,
                                  final String FriendWorkerCode) {

        context.initjson();
        context.map.put("FriendWorkerCode", FriendWorkerCode);
        context.json.addProperty("FriendWorkerCode", FriendWorkerCode);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

        Ion.with(context)
                .load("https://openapi.clinic.example/1.4.2/api" + url)

                .setJsonObjectBody(context.json)

                .asJsonObject()

                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A network error is shown, and the row gets its add button back so the
                        // request can be sent again.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(context, "请检查网络");
                            // Every entry with the same DoctorFriendCode is reset, so duplicates
                            // in the results all get the button back; notifyDataSetChanged then
                            // redraws them.
                            for (APICommonHospitalDoctors doctor : searchDoctorList) {
                                if (FriendWorkerCode.equals(doctor.DoctorFriendCode)) {
                                    doctor.AuthenticationState = 1;
                                }
                            }
                            notifyDataSetChanged();
                        } else {

                            //请求成功
                            int code = result.get("ErrorCode").getAsInt();

                            // Every code leaves the row marked applied. Code 0 shows a
                            // request-sent toast, -1, 1, 3 and 4 show the server's ErrorMessage,
                            // and unlisted codes do nothing; only code 2 closes the progress
                            // dialog here.
                            switch (code) {
                                case 0:
                                    ToastUtils.show(context, "已申请该好友，请稍后...");
                                    break;
                                case -1:
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;


                                // Shows a logged-in-elsewhere message, blanks the five stored
                                // login preferences and opens LoginActivity.
                                case 2:


                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, "该账号已在别处登录");
                                    Intent intent1 = new Intent(context, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", context);
                                    PreferencesUtil.putPreferences("user_token", "", context);
                                    PreferencesUtil.putPreferences("user_hoscode", "", context);
                                    PreferencesUtil.putPreferences("DoctorCode", "", context);
                                    PreferencesUtil.putPreferences("DoctorName", "", context);
                                    context.startActivity(intent1);
                                    break;


                                case 3:

                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;


                                case 4:

                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;


                            }
                        }
                    }
                });

    }


    /**
     * Holds the position and holder captured when the row was bound; the row is marked applied
     * locally before the request goes out, and a network error marks it back.
     */
    class MyAdapterListener implements View.OnClickListener {

        /**
         * Position captured at bind time and used to index searchDoctorList on click.
         */
        private int position1;

        private ViewHolder holder;

        public MyAdapterListener(int pos, ViewHolder holder) {

            position1 = pos;
            this.holder = holder;

        }

        @Override
        public void onClick(View v) {
            // Only the add button's id acts, and this listener is attached only to that button.
            // The state is set to 0 before SetStatueSuccess reads it, so the row always flips to
            // applied, and only then is the request sent.
            switch (v.getId()) {
                case R.id.add_doctor_button:
                    searchDoctorList.get(position1).AuthenticationState = 0;
                    SetStatueSuccess(position1, holder);
                    addDoctorFriends("/DoctorFriends/AddValidation", searchDoctorList.get(position1).DoctorFriendCode);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Row view cache stored as each row view's tag.
     */
    static class ViewHolder {
        RoundedImageView headerRoundImg;
        TextView tvTitle;
        TextView tvPosition;
        TextView tvHospital;
        ImageView addImg;
        TextView appling_statu_agree;


    }


}
