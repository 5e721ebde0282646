/*
 * Shows a user's saved delivery addresses in a list and lets each row set the default address,
 * open the edit screen, or delete the address. Rows are bound in getView, and DownClickListener
 * routes each click by view id. The set-default and delete actions both go through deleteAddress
 * with different endpoints, and each is started only from a token callback. deleteAddress and
 * getAddress build their signed JSON bodies in the activity's shared json and map fields and post
 * them with Ion. After a successful change, getAddress reloads the list from the server and
 * upatacase1 swaps it in and redraws the rows.
 */
package com.quasaria.eggplant.my.membership_point.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.membership_point.activity.EditGainsAddressActivity;
import com.quasaria.eggplant.my.membership_point.activity.ManagerAddressActivity;
import com.quasaria.eggplant.my.membership_point.entity.AddressModel;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ManagerAddressAdapter extends BaseAdapter{
    /**
     * Backing list for all rows; getCount and getView read it by position, so it must hold one
     * entry per row shown.
     */
    private List<AddressModel> addressModelList = new ArrayList<>();
    /**
     * Held as the concrete activity rather than a plain Context because the request methods use
     * its initjson, json and map members as well as starting activities from it.
     */
    private ManagerAddressActivity context;
    public ManagerAddressAdapter(ManagerAddressActivity context) {
        this.context = context;

    }
    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not affect the rows; passing an empty list leaves no rows.
     */
    public void UpdateData(List<AddressModel> addressModelList) {
        this.addressModelList.clear();
        this.addressModelList.addAll(addressModelList);
        notifyDataSetChanged();
    }

    /**
     * Unlike UpdateData, this adopts the given list itself, so afterwards the adapter and the
     * caller share one list object, and edits made to it show up in the rows after the next
     * redraw.
     */
    public void upatacase1(List<AddressModel> addressModelList) {
        this.addressModelList = addressModelList;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return addressModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    private ManagerAddressAdapter chooseAddressAdapter;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflates the row and looks up its child views only when no recycled row is passed
            // in; the holder stored as the tag lets recycled rows skip the findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_choose_address_item,null);
            viewHolder = new ViewHolder();
            viewHolder.tv_choose_address_name = (TextView)convertView.findViewById(R.id.tv_choose_address_name);
            viewHolder.tv_choose_address_phone = (TextView)convertView.findViewById(R.id.tv_choose_address_phone);
            viewHolder.tv_firm_choose_add_address = (TextView)convertView.findViewById(R.id.tv_firm_choose_add_address);
            viewHolder.rl_choose_item_default_address = (RelativeLayout)convertView.findViewById(R.id.rl_choose_item_default_address);
            viewHolder.iv_choose_unselect = (ImageView)convertView.findViewById(R.id.iv_choose_unselect);
            viewHolder.iv_choose_select = (ImageView)convertView.findViewById(R.id.iv_choose_select);
            viewHolder.tv_choose_edit_address = (TextView)convertView.findViewById(R.id.tv_choose_edit_address);
            viewHolder.tv_choose_delete_address = (TextView)convertView.findViewById(R.id.tv_choose_delete_address);
            viewHolder.ll_adapter_manager_item_line = (LinearLayout)convertView.findViewById(R.id.ll_adapter_manager_item_line);
            // The divider line is made visible once, when the row is created; nothing later in
            // this adapter hides it.
            viewHolder.ll_adapter_manager_item_line.setVisibility(View.VISIBLE);
            viewHolder.ll_chose_line_default = (LinearLayout)convertView.findViewById(R.id.ll_chose_line_default);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text and icons are bound on every call because a recycled row still shows the data of
        // the position it last displayed.
        viewHolder.tv_choose_address_name.setText(addressModelList.get(position).Receiver);
        viewHolder.tv_choose_address_phone.setText(addressModelList.get(position).Phone);
        // Only the exact string "1" marks the default address; any other value, including null,
        // shows the unselected icon instead.
        if ("1".equals(addressModelList.get(position).IsDefault)) {
            viewHolder.iv_choose_select.setVisibility(View.VISIBLE);
            viewHolder.iv_choose_unselect.setVisibility(View.GONE);
        } else {
            viewHolder.iv_choose_select.setVisibility(View.GONE);
            viewHolder.iv_choose_unselect.setVisibility(View.VISIBLE);
        }
        if (position ==addressModelList.size()){
            viewHolder.ll_chose_line_default.setVisibility(View.GONE);
        }

        String provice;
        String street;
        // Province and Street fall back to an empty string when null, and the parts are joined
        // with no separator, so Province "A", City "B", Area "C", Street null and _Address "D"
        // display as "ABCD".
        if (addressModelList.get(position).Province ==null){
            provice = "";
        }else {
            provice = addressModelList.get(position).Province;
        }
        if (addressModelList.get(position).Street ==null){
            street = "";


        }else {
            street = addressModelList.get(position).Street;
        }
        viewHolder.tv_firm_choose_add_address.setText(provice +addressModelList.get(position).City+
                    addressModelList.get(position).Area +street+addressModelList.get(position)._Address);
        // New listeners are set on each bind so that they carry this call's position; otherwise a
        // recycled row would act on the address it showed before.
        viewHolder.rl_choose_item_default_address.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.tv_choose_edit_address.setOnClickListener(new DownClickListener(viewHolder, position));
        viewHolder.tv_choose_delete_address.setOnClickListener(new DownClickListener(viewHolder, position));
        return convertView;
    }

    /**
     * Handles the three row actions; position is captured when the row is bound and is used at
     * click time to look up the address ID in the current list.
     */
    public class DownClickListener implements View.OnClickListener {
        ViewHolder viewHolder;
        int position;

        public DownClickListener(ViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;

        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // The request is issued inside the token callback, so it is sent only if
                // UpdataTokenUtil calls UpdataToken after IsTokenEfficacy. Setting the default
                // reuses deleteAddress because both operations send the same AddressID body and
                // differ only in the endpoint.
                case R.id.rl_choose_item_default_address:// 设为默认地址

                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String s) {
                            deleteAddress(addressModelList.get(position).ID,URLH5Utile.getUrl("https://vip.shop-host.example/api/OpenApi_Address/SetDefaultAddress"));
                            return s;
                        }
                    });
                    updataTokenUtil.IsTokenEfficacy(context);

                    break;
                case R.id.tv_choose_edit_address://编辑

                    // Only the address ID is passed to the edit screen, under the "Address_id"
                    // key.
                    Intent intent = new Intent(context, EditGainsAddressActivity.class);
                    intent.putExtra("Address_id",addressModelList.get(position).ID);
                    context.startActivity(intent);
                    break;

                case R.id.tv_choose_delete_address://删除
                    // Same token-gated flow as setting the default, but the request is posted to
                    // the delete endpoint.
                    UpdataTokenUtil upTokenUtil = new UpdataTokenUtil();
                    upTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                        @Override
                        public String UpdataToken(String s) {
                            deleteAddress(addressModelList.get(position).ID,URLH5Utile.getUrl("https://vip.shop-host.example/api/OpenApi_Address/DeleteAddress"));
                            return s;
                        }
                    });
                    upTokenUtil.IsTokenEfficacy(context);
                    break;
            }
        }
    }

    /**
     * Caches a row's child views; one is created per inflated row and is reused through the view
     * tag.
     */
    private class ViewHolder {
        TextView tv_choose_address_name;
        TextView tv_choose_address_phone;
        TextView tv_firm_choose_add_address;
        RelativeLayout rl_choose_item_default_address;
        ImageView iv_choose_unselect, iv_choose_select;
        TextView tv_choose_edit_address;
        TextView tv_choose_delete_address;
        LinearLayout ll_adapter_manager_item_line, ll_chose_line_default;
    }

    /**
     * 提交地址操作（删除或设为默认），成功后刷新列表
     */
    private void deleteAddress(String address_id, String url) {

        // Sends AddressID to the given url, either delete or set-default. On ErrorCode 0 it
        // reloads the whole list through getAddress instead of editing the local list.
        DialogUtil.showProgressDialog(context);
        // initjson runs first so the body is built on what it prepares. AddressID goes into map
        // before getSign1 so that the signature covers it, and the json body carries the same
        // value plus the signature.
        context.initjson();
        context.map.put("AddressID", address_id);
        context.json.addProperty("AddressID", address_id);
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

        // Ion calls back with either an exception or a parsed JsonObject; on an exception only the
        // progress dialog is closed and no message is shown.
        Ion.with(context).load(url).setJsonObjectBody(context.json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DialogUtil.closeProgressDialog();

                        } else {int errorCodd = result.get("ErrorCode").getAsInt();
                            // ErrorCode -1, 1, 3 and 4 show the server's ErrorMessage, 0 means
                            // success, and 2 means the account was signed in elsewhere.
                            switch (errorCodd) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    // The reload also waits on a token check, so getAddress runs
                                    // only when the UpdataToken callback fires.
                                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                                    updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                                        @Override
                                        public String UpdataToken(String s) {
                                            getAddress();
                                            return s;
                                        }
                                    });
                                    updataTokenUtil.IsTokenEfficacy(context);
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, "该账号已在别处登录");
                                    // Blanks the stored user id, token and other saved user fields
                                    // by writing empty strings, then opens the login screen.
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", context);
                                    PreferencesUtil.putPreferences("user_token", "", context);
                                    PreferencesUtil.putPreferences("user_hoscode", "", context);
                                    PreferencesUtil.putPreferences("DoctorCode", "", context);
                                    PreferencesUtil.putPreferences("DoctorName", "", context);
                                    context.startActivity(intent);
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
     * 地址列表
     */

    private void getAddress() {

        // Fetches the full address list. The body carries only what initjson prepares plus a
        // signature over map, and the rows are replaced on ErrorCode 0.
        DialogUtil.showProgressDialog(context);
        context.initjson();
        context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));

        Ion.with(context).load(URLH5Utile.getUrl("https://vip.shop-host.example/api/OpenApi_Address/GetAddressList")).setJsonObjectBody(context.json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DialogUtil.closeProgressDialog();

                        } else {int errorCodd = result.get("ErrorCode").getAsInt();
                            switch (errorCodd) {
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<MyTask1>() {
                                    }.getType();
                                    // Gson maps the whole response onto MyTask1, and its
                                    // addressModelList field becomes the adapter's list;
                                    // upatacase1 then redraws the rows from it.
                                    MyTask1 mt = gson.fromJson(result, type);
                                    addressModelList = mt.addressModelList;
                                    upatacase1(addressModelList);

                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, result.get("ErrorMessage").getAsString());
                                    break;
                                // Same signed-in-elsewhere handling as in deleteAddress: the saved
                                // user fields are blanked and the login screen opens.
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(context, "该账号已在别处登录");
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", context);
                                    PreferencesUtil.putPreferences("user_token", "", context);
                                    PreferencesUtil.putPreferences("user_hoscode", "", context);
                                    PreferencesUtil.putPreferences("DoctorCode", "", context);
                                    PreferencesUtil.putPreferences("DoctorName", "", context);
                                    context.startActivity(intent);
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
}
