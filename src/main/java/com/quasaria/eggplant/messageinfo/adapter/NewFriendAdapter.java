/*
 * Binds a list of friend requests to rows that show a name, an avatar loaded from a URL, and
 * either a status label or an accept button, chosen by each request's Validation value. Tapping
 * accept marks the row accepted at once. It then sends a signed validation request, built in the
 * owning NewFriendActivity's shared map and json members. On a zero ErrorCode the adapter shows a
 * dialog, sends a broadcast and removes the friend's d_-prefixed code from the Easemob blacklist,
 * while a code of 2 clears the stored login and opens LoginActivity. Tapping a row opens
 * MessageDoctorActivity with the friend's code and current state.
 */
package com.quasaria.eggplant.messageinfo.adapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.NewFriendActivity;
import com.quasaria.eggplant.messageinfo.entity.APICommonDoctor;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter {
    /**
     * The owning activity; besides inflating views and starting activities, its initjson, map and
     * json members are used to build the signed request in getValidateFriend.
     */
    NewFriendActivity context;
    /**
     * Starts empty, so getCount is 0 until updata is called; updata replaces it with the caller's
     * list object, and binding writes Validation back into those same entries.
     */
    private List<APICommonDoctor> newfriends = new ArrayList<>();
    private String code;
    private String body;
    private static final String FRIENDWORKERCODE = "FriendWorkerCode";

    public NewFriendAdapter(NewFriendActivity context) {
        this.context = context;
    }

    /**
     * Swaps in the given list as is and redraws every visible row; a null list would make getCount
     * throw.
     */
    public void updata(List<APICommonDoctor> newfriends) {
        this.newfriends = newfriends;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newfriends.size();
    }

    /**
     * Rows are not exposed through getItem or getItemId; the listeners below read newfriends by
     * position directly.
     */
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_newfriend, null);
            holder = new ViewHolder();
            holder.rv_newfriend_headphoto_image = (RoundedImageView) convertView.findViewById(R.id.rv_newfriend_headphoto_image);
            holder.tv_newfriend_name = (TextView) convertView.findViewById(R.id.tv_newfriend_name);
            holder.tv_newfriend_logo = (TextView) convertView.findViewById(R.id.tv_newfriend_logo);
            holder.tv_newfriend_argee = (TextView) convertView.findViewById(R.id.tv_newfriend_argee);
            holder.tv_newfriend_argeedesc = (TextView) convertView.findViewById(R.id.tv_newfriend_argeedesc);
            holder.newfriend_divider_line = (TextView) convertView.findViewById(R.id.newfriend_divider_line);
            holder.rl_itme_newfrind = (RelativeLayout) convertView.findViewById(R.id.rl_itme_newfrind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hides the divider under the last row only; with three requests, position 2 gets none and
        // positions 0 and 1 show it.
        if (position == newfriends.size() - 1) {
            holder.newfriend_divider_line.setVisibility(View.GONE);
        } else {
            holder.newfriend_divider_line.setVisibility(View.VISIBLE);
        }
        holder.tv_newfriend_name.setText(newfriends.get(position).WorkerName);
        Log.d("code", code + "");
        // Resetting to the default head first stops a recycled row from showing the previous row's
        // photo while this row's image is still loading.
        holder.rv_newfriend_headphoto_image.setImageResource(R.mipmap.iv_my_fragment_default_head);
        final ViewHolder finalHolder = holder;
        String image = newfriends.get(position).HeadImageUrl;
        // Each bind makes a new token and the callback compares by identity, so a newer bind of
        // the same holder invalidates every earlier load for it.
        final Object headLoadToken = new Object();
        holder.headLoadToken = headLoadToken;
        // The load is asynchronous; a late image for a holder since rebound to another row is
        // ignored, and a failed load leaves the default head.
        Ion.with(context)
                .load(image)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        if (bitmap != null && finalHolder.headLoadToken == headLoadToken)
                            finalHolder.rv_newfriend_headphoto_image.setImageBitmap(bitmap);
                    }
                });
        // Integer.valueOf parses the Validation string, so a null or non-numeric value throws
        // here. 0 and 1 hide the button and show the rejected or accepted label; setValidation
        // writes back the same value just read. Other values leave both views as they were.
        switch (Integer.valueOf(newfriends.get(position).Validation)) {
            case 0:
                holder.tv_newfriend_argee.setVisibility(View.GONE);
                holder.tv_newfriend_argeedesc.setVisibility(View.VISIBLE);
                holder.tv_newfriend_argeedesc.setText("已拒绝");
                newfriends.get(position).setValidation("0");
                break;
            case 1:
                holder.tv_newfriend_argee.setVisibility(View.GONE);
                holder.tv_newfriend_argeedesc.setVisibility(View.VISIBLE);
                holder.tv_newfriend_argeedesc.setText("已通过");
                newfriends.get(position).setValidation("1");
                break;
            // Pending rows show the accept button.
            case 2:
                holder.tv_newfriend_argee.setVisibility(View.VISIBLE);
                holder.tv_newfriend_argeedesc.setVisibility(View.GONE);


                // The click handler needs a final reference to this bind's holder.
                final ViewHolder holder1 = holder;
                // The accept listener is attached only in this case and reads newfriends by the
                // position captured at bind time.
                holder.tv_newfriend_argee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request runs asynchronously, so the row switches to accepted right
                        // away, before the server answers and whatever the outcome; setting
                        // Validation to 1 makes later rebinds and the row click report the
                        // accepted state.
                        getValidateFriend(newfriends.get(position).WorkerCode);
                        newfriends.get(position).setValidation("1");
                        holder1.tv_newfriend_argee.setVisibility(View.GONE);
                        holder1.tv_newfriend_argeedesc.setVisibility(View.VISIBLE);
                        holder1.tv_newfriend_argeedesc.setText("已通过");
                    }
                });
                break;

            default:

                break;
        }

        // Set on every bind, so the intent carries the request's Validation as it stands when
        // tapped, for example "1" after the accept button was pressed.
        holder.rl_itme_newfrind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, MessageDoctorActivity.class);
                i.putExtra("workcode", newfriends.get(position).WorkerCode);
                i.putExtra("state", newfriends.get(position).getValidation());
                context.startActivity(i);
            }
        });

        return convertView;
    }

    /**
     * Returns the current local time as text in yyyy-MM-dd HH:mm:ss form, a 19-character string.
     */
    public String setTime() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Caches a row's child views and the token of the avatar load last started for that row.
     */
    final class ViewHolder {
        RoundedImageView rv_newfriend_headphoto_image;
        TextView tv_newfriend_name, tv_newfriend_logo;
        TextView tv_newfriend_argee;
        TextView tv_newfriend_argeedesc;
        TextView newfriend_divider_line;
        RelativeLayout rl_itme_newfrind;
        Object headLoadToken;
    }

    /**
     * Shows a titleless dialog filled from dailog_newfriend that closes on an outside touch;
     * getValidateFriend calls it after a zero ErrorCode.
     */
    public void showDialog() {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        // 去掉Dialog标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置Dialog点击其他地方消失
        dialog.setCanceledOnTouchOutside(true);
        //将自定义的Layout填充进来
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dailog_newfriend, null);


        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends the accept for one friend code after calling initjson. The same two fields go into
     * context.map, which is signed, and into context.json, which is sent; Signature is computed
     * last so it covers both fields.
     */
    public void getValidateFriend(final String workercode) {
        context.initjson();

        context.map.put("FriendWorkerCode", workercode);
        context.map.put("Validate", "1");
        context.json.addProperty("FriendWorkerCode", workercode);
        context.json.addProperty("Validate", "1");
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));


        Ion.with(context)
                .load("https://openapi.clinic.example/1.4.2/api/DoctorFriends/ValidateFriend")
                .setJsonObjectBody(context.json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A network failure only closes the progress dialog; the row stays shown
                        // as accepted.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                        } else {
                            //请求成功
                            int code = result.get("ErrorCode").getAsInt();
                            Log.d("ewq", result + "");
                            // Codes -1, 1, 3 and 4 close the progress dialog and show the server's
                            // ErrorMessage; any code not listed does nothing.
                            switch (code) {
                                // On success the broadcast carries message_statue 222 under the
                                // action course_receiver_action, and the friend's code is passed
                                // to addpatient with a d_ prefix, so W01 becomes d_W01.
                                case 0:
                                    showDialog();
                                    Intent i1 = new Intent();
                                    i1.putExtra("message_statue", 222);
                                    i1.setAction("course_receiver_action");
                                    context.sendBroadcast(i1);
                                    addpatient("d_" + workercode);
                                    break;
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:


                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;


                                // Code 2 shows a logged-in-elsewhere message, blanks the five
                                // stored login preferences and opens LoginActivity.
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

                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;


                                case 4:

                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;


                            }

                        }
                    }
                });


    }

    /**
     * Removes the given user from the Easemob blacklist on a new thread; an EaseMobException is
     * only printed, so a failure never reaches the UI or the caller.
     */
    private void addpatient(final String username) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().deleteUserFromBlackList(username);

                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
