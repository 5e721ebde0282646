/*
 * Shows the details of one points-mall order whose ID arrives as an intent extra. onCreate binds
 * the views, then registers a listener with UpdataTokenUtil and calls IsTokenEfficacy; getData
 * runs only when that listener fires. getData posts a signed JSON request carrying the order ID.
 * Its callback branches on the server's ErrorCode: 0 fills the goods, order, status and delivery
 * views and starts a second request for the goods image, 2 clears the stored login and switches to
 * LoginActivity, and the other handled codes show the server's message. Back, from the header
 * arrow or the hardware key, finishes the activity.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.membership_point.entity.MyRule;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 订单详情
 **/
public class OrderInfoActivity extends BaseActivity{

    private ImageView iv_order_goods_info_photo;
    private TextView tv_order_goods_info_name;
    private TextView tv_order_goods_info_point;
    private TextView tv_order_goods_info_number;
    private TextView tv_order_goods_info_code;
    private TextView tv_order_goods_info_time;
    private TextView tv_order_goods_info_state;
    private TextView tv_firm_order_info_name;
    private TextView tv_firm_order_info_phone;
    private TextView tv_firm_order_info_address;
    private LinearLayout ll_order_goods_info;
    /**
     * Intent extra key under which callers pass the order ID; onCreate reads it with
     * getStringExtra, so a missing extra leaves order_id null.
     */
    public static final String ORDER_ID = "order_id";
    /**
     * Set once in onCreate and sent by getData both as the signed map entry and as the OrderID
     * field of the request body.
     */
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_order_info);
        // Read before the token check so order_id is already set when the listener later calls
        // getData.
        order_id = getIntent().getStringExtra(ORDER_ID);
        initHeader();
        initWidget();
        setWidgetState();
        // The listener is registered before IsTokenEfficacy is called; when invoked it starts the
        // order request and returns the string it was given unchanged.
        final UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String s) {
                getData();
                return s;
            }
        });
        updataTokenUtil.IsTokenEfficacy(this);
    }

    @Override
    public void initHeader() {
        // Header setup from BaseActivity runs before the title and the left-icon listener are
        // applied to that header.
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_firmorder_info_title));
        // The left header icon goes through main(), the same path as the hardware back key, so
        // both just finish the screen.
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main();
            }
        });
    }

    @Override
    public void initWidget() {
        iv_order_goods_info_photo = (ImageView)findViewById(R.id.iv_order_goods_info_photo);
        tv_order_goods_info_name = (TextView)findViewById(R.id.tv_order_goods_info_name1);
        tv_order_goods_info_point = (TextView)findViewById(R.id.tv_order_goods_info_point);
        tv_order_goods_info_number = (TextView)findViewById(R.id.tv_order_goods_info_number);
        tv_order_goods_info_code = (TextView)findViewById(R.id.tv_order_goods_info_code);
        tv_order_goods_info_time = (TextView)findViewById(R.id.tv_order_goods_info_time);
        tv_order_goods_info_state = (TextView)findViewById(R.id.tv_order_goods_info_state);
        tv_firm_order_info_name = (TextView)findViewById(R.id.tv_firm_order_info_name);
        tv_firm_order_info_phone = (TextView)findViewById(R.id.tv_firm_order_info_phone);
        tv_firm_order_info_address = (TextView)findViewById(R.id.tv_firm_order_info_address);
        // ll_order_goods_info is the delivery block that getData shows or hides depending on
        // IsPhoneCharge.
        ll_order_goods_info = (LinearLayout)findViewById(R.id.ll_order_goods_info);
    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The request is built in the base class's map and json. initjson is called first, then
     * OrderID goes into both. Signature is computed from map only after OrderID is in it, so the
     * signature covers the order ID. The progress dialog opened here is closed in the callback on
     * a network failure and on each handled ErrorCode.
     */
    private void getData(){
        DialogUtil.showProgressDialog(this);
        initjson();
        map.put("OrderID",order_id);
        json.addProperty("OrderID",order_id);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // URLH5Utile.getUrl is applied to the order-details endpoint and the json body is posted
        // there; Ion hands the parsed JsonObject, or an exception, to onCompleted.
        Ion.with(this)
                .load(URLH5Utile.getUrl("https://vip.points-api.example/api/OpenApi_Order/GetOrderDetails"))
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A transport or parse failure only closes the dialog; no message is shown
                        // and the views keep their layout defaults.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            return;
                        }
                        // ErrorCode picks the branch. -1, 1, 3 and 4 each close the dialog and
                        // toast the server's ErrorMessage, 0 is success, and 2 means the session
                        // was taken over by another login.
                        int code = result.get("ErrorCode").getAsInt();
                        switch (code) {
                            case -1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(OrderInfoActivity.this,result.get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                DialogUtil.closeProgressDialog();
                                Gson gson = new Gson();
                                Type type = new TypeToken<MyTask1>() {
                                }.getType();
                                // Gson maps the whole response onto MyTask1, whose orderModel
                                // field carries the order as a MyRule; myRule and mt.orderModel
                                // are the same object.
                                MyTask1 mt = gson.fromJson(result,type);
                                final MyRule myRule = mt.orderModel;
                                tv_order_goods_info_name.setText(mt.orderModel.GoodsName);
                                tv_order_goods_info_point.setText("积分："+mt.orderModel.PointPrice);
                                tv_order_goods_info_number.setText("数量："+mt.orderModel.Count);
                                tv_order_goods_info_code.setText(myRule.OrderCode);
                                // AddDateTime arrives in ISO style with a T between date and time.
                                // The T becomes a space and the text is cut to its first 19
                                // characters, year through seconds, so any fractional seconds or
                                // zone suffix are dropped. A null time shows an empty string.
                                String time = myRule.AddDateTime;
                                if (time != null) {
                                    time = time.replace("T", " ");
                                    time = time.substring(0, 19);
                                    tv_order_goods_info_time.setText(time);
                                }else{
                                    tv_order_goods_info_time.setText("");
                                }
                                // Only the exact string "1" hides the delivery block; null or any
                                // other value shows it, because "1".equals tolerates null.
                                if ("1".equals(myRule.IsPhoneCharge)) {
                                    ll_order_goods_info.setVisibility(View.GONE);
                                }else {
                                    ll_order_goods_info.setVisibility(View.VISIBLE);
                                }
                                // State is a numeric string. 0 to 3 are replaced by the Chinese
                                // labels for not shipped, shipped, completed and cancelled. Any
                                // other number is shown as the raw string, and a null State leaves
                                // the view untouched.
                                String Statue = myRule.State;
                                if (Statue != null){
                                    switch (Integer.valueOf(Statue)){
                                        case 0:
                                            Statue = "未发货";
                                            break;
                                        case 1:
                                            Statue = "已发货";
                                            break;
                                        case 2:
                                            Statue = "已完成";
                                            break;
                                        case 3:
                                            Statue = "已取消";
                                            break;
                                    }
                                    tv_order_goods_info_state.setText(Statue);
                                }
                                tv_firm_order_info_name.setText(myRule.Receiver);
                                tv_firm_order_info_phone.setText(myRule.Phone);
                                // Only Province and Street are replaced by an empty string when
                                // null; the five parts are then joined with no separator.
                                String provice;
                                String street;
                                if (myRule.Province == null) {
                                    provice = "";
                                }else{
                                    provice = myRule.Province;
                                }
                                if (myRule.Street == null) {
                                    street = "";
                                }else{
                                    street = myRule.Street;
                                }
                                tv_firm_order_info_address.setText(provice + myRule.City +
                                        myRule.Area + street + myRule.Address);
                                // The goods image is fetched by a separate Ion request only when
                                // GoodsImage is non-empty; a null bitmap leaves the ImageView as
                                // it was.
                                if (myRule.GoodsImage != null && !"".equals(myRule.GoodsImage)){
                                    Ion.with(OrderInfoActivity.this)
                                            .load(myRule.GoodsImage)
                                            .asBitmap()
                                            .setCallback(new FutureCallback<Bitmap>() {
                                                @Override
                                                public void onCompleted(Exception e, Bitmap result) {
                                                    if (result != null){
                                                        iv_order_goods_info_photo.setImageBitmap(result);
                                                    }
                                                }
                                            });
                                }
                                break;
                            case 1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(OrderInfoActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                            // The user_uid, user_token, user_hoscode, DoctorCode and DoctorName
                            // preferences are set to empty, LoginActivity is started, and this
                            // screen is finished so back does not return to it.
                            case 2:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(OrderInfoActivity.this, "该账号已在别处登录");
                                Intent intent = new Intent(OrderInfoActivity.this, LoginActivity.class);
                                PreferencesUtil.putPreferences("user_uid", "", OrderInfoActivity.this);
                                PreferencesUtil.putPreferences("user_token", "", OrderInfoActivity.this);
                                PreferencesUtil.putPreferences("user_hoscode", "", OrderInfoActivity.this);
                                PreferencesUtil.putPreferences("DoctorCode", "", OrderInfoActivity.this);
                                PreferencesUtil.putPreferences("DoctorName", "", OrderInfoActivity.this);
                                startActivity(intent);
                                finish();
                                break;
                            case 3:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(OrderInfoActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(OrderInfoActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                        }
                    }
                });
    }

    /**
     * The back key finishes the activity through main(), and the event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void main(){
        finish();
    }

    /**
     * MobclickAgent.onResume and onPause are paired so Umeng analytics can record the time this
     * page spends in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
