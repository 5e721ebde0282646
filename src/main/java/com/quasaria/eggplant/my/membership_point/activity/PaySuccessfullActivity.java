/*
 * Confirms a points-mall order right after it is filled in, showing the order's details and the
 * user's current points balance. onCreate reads the order ID extra, binds the views, and registers
 * an UpdataTokenUtil listener before calling IsTokenEfficacy. That listener starts two independent
 * requests: getData for the order and getFindPoint for the balance. Both build their bodies in the
 * base class's shared json and map fields and share one progress dialog. A session-ended code from
 * either request clears the stored login and opens LoginActivity; the mall link leads to
 * PointShopActivity.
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
import com.quasaria.eggplant.my.entity.Point;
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
 * 积分商城填写订单之后的跳转界面
 **/
public class PaySuccessfullActivity extends BaseActivity{

    private TextView tv_pay_successful_paypoint;
    private TextView tv_pay_successful_mypoint;
    private TextView tv_pay_successful_mall;
    private TextView tv_pay_successful_code;
    private TextView tv_pay_successful_time;
    private TextView tv_pay_successful_name;
    private TextView tv_pay_successful_phone;
    private TextView tv_pay_successful_address;
    private ImageView iv_pay_successful_photo;
    private TextView tv_pay_successful_goodsname;
    private TextView tv_pay_successful_point;
    private TextView tv_pay_successful_number;
    private LinearLayout ll_order_goods_info;
    /**
     * Holds the same "order_id" key as OrderInfoActivity.ORDER_ID; the value read with it is sent
     * as OrderID, not as an order code.
     */
    public final static String SUCCESS_ORDER_CODE = "order_id";
    /**
     * Null if the launching intent carried no extra; getData then puts null into map and json.
     */
    private String oreder_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysuccessful);
        oreder_id = getIntent().getStringExtra(SUCCESS_ORDER_CODE);
        initHeader();
        initWidget();
        setWidgetState();
        // getData and getFindPoint are started back to back from this listener, and their
        // callbacks may complete in either order; each callback writes only its own views.
        final UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String s) {
                getData();
                getFindPoint();
                return s;
            }
        });
        updataTokenUtil.IsTokenEfficacy(this);
    }

    @Override
    public void initHeader() {
        // The header gets a title only; no listener is attached to its left icon here.
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_pay_successfull_title));
    }

    @Override
    public void initWidget() {
        tv_pay_successful_paypoint = (TextView)findViewById(R.id.tv_pay_successful_paypoint);
        tv_pay_successful_mypoint = (TextView)findViewById(R.id.tv_pay_successful_mypoint);
        tv_pay_successful_mall = (TextView)findViewById(R.id.tv_pay_successful_mall);
        tv_pay_successful_code = (TextView)findViewById(R.id.tv_pay_successful_code);
        tv_pay_successful_time = (TextView)findViewById(R.id.tv_pay_successful_time);
        tv_pay_successful_name = (TextView)findViewById(R.id.tv_pay_successful_name);
        tv_pay_successful_phone = (TextView)findViewById(R.id.tv_pay_successful_phone);
        tv_pay_successful_address = (TextView)findViewById(R.id.tv_pay_successful_address);
        iv_pay_successful_photo = (ImageView)findViewById(R.id.iv_pay_successful_photo);
        tv_pay_successful_goodsname = (TextView)findViewById(R.id.tv_pay_successful_goodsname);
        tv_pay_successful_point = (TextView)findViewById(R.id.tv_pay_successful_point);
        tv_pay_successful_number = (TextView)findViewById(R.id.tv_pay_successful_number);
        ll_order_goods_info = (LinearLayout)findViewById(R.id.ll_order_goods_info);
    }

    @Override
    public void setWidgetState() {
        // The activity itself is the click listener, and onClick dispatches on the view id.
        tv_pay_successful_mall.setOnClickListener(this);
    }

    /**
     * initjson runs first, then OrderID is put into map and json. Signature is computed from map
     * once OrderID is in it, so the signed content includes the order. The dialog shown here is
     * also the one getFindPoint closes.
     */
    private void getData(){
        DialogUtil.showProgressDialog(this);
        initjson();
        map.put("OrderID",oreder_id);
        json.addProperty("OrderID",oreder_id);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load(URLH5Utile.getUrl("https://vip.points-api.example/api/OpenApi_Order/GetOrderDetails"))
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            return;
                        }
                        // -1, 1, 3 and 4 each close the dialog and toast the server's
                        // ErrorMessage; 0 fills the screen and 2 ends the session.
                        int code = result.get("ErrorCode").getAsInt();
                        switch (code) {
                            case -1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(PaySuccessfullActivity.this,result.get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                DialogUtil.closeProgressDialog();
                                Gson gson = new Gson();
                                Type type = new TypeToken<MyTask1>() {
                                }.getType();
                                // Gson maps the whole response onto MyTask1; orderModel is the
                                // order as a MyRule, and myRule refers to the same object.
                                MyTask1 mt = gson.fromJson(result,type);
                                final MyRule myRule = mt.orderModel;
                                tv_pay_successful_goodsname.setText(mt.orderModel.GoodsName);
                                tv_pay_successful_point.setText("积分："+mt.orderModel.PointPrice);
                                tv_pay_successful_number.setText("数量："+mt.orderModel.Count);
                                tv_pay_successful_code.setText(myRule.OrderCode);
                                // The T separator of the ISO-style time becomes a space and the
                                // text is cut to 19 characters, year through seconds, dropping
                                // fractional seconds or a zone suffix. A null time shows as empty.
                                String time = myRule.AddDateTime;
                                if (time != null) {
                                    time = time.replace("T", " ");
                                    time = time.substring(0, 19);
                                    tv_pay_successful_time.setText(time);
                                }else{
                                    tv_pay_successful_time.setText("");
                                }
                                // TotalPointCost fills the paid-points view as is, without the
                                // label prefix that PointPrice and Count get.
                                tv_pay_successful_paypoint.setText(mt.orderModel.TotalPointCost);
                                // Receiver, phone and address are filled only when IsPhoneCharge
                                // is not "1". For "1" the block is hidden and those views keep
                                // their layout defaults, while the goods name, price, count and
                                // image are still shown.
                                if ("1".equals(mt.orderModel.IsPhoneCharge)) {
                                    ll_order_goods_info.setVisibility(View.GONE);
                                }else {
                                    ll_order_goods_info.setVisibility(View.VISIBLE);
                                    tv_pay_successful_name.setText(myRule.Receiver);
                                    tv_pay_successful_phone.setText(myRule.Phone);
                                    String provice;
                                    String street;
                                    // Only Province and Street fall back to an empty string when
                                    // null before the five address parts are joined with no
                                    // separator.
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
                                    tv_pay_successful_address.setText(provice + myRule.City +
                                            myRule.Area + street + myRule.Address);
                                }
                                // The goods image is loaded by its own Ion request only for a
                                // non-empty GoodsImage; a null bitmap leaves the ImageView
                                // unchanged.
                                if (myRule.GoodsImage != null && !"".equals(myRule.GoodsImage)){
                                    Ion.with(PaySuccessfullActivity.this)
                                            .load(myRule.GoodsImage)
                                            .asBitmap()
                                            .setCallback(new FutureCallback<Bitmap>() {
                                                @Override
                                                public void onCompleted(Exception e, Bitmap result) {
                                                    if (result != null) {
                                                        iv_pay_successful_photo.setImageBitmap(result);
                                                    }
                                                }
                                            });
                                }
                                break;
                            case 1:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(PaySuccessfullActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                            // The user_uid, user_token, user_hoscode, DoctorCode and DoctorName
                            // preferences are set to empty, LoginActivity is started and this
                            // screen is finished.
                            case 2:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(PaySuccessfullActivity.this, "该账号已在别处登录");
                                Intent intent = new Intent(PaySuccessfullActivity.this, LoginActivity.class);
                                PreferencesUtil.putPreferences("user_uid", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("user_token", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("user_hoscode", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("DoctorCode", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("DoctorName", "", PaySuccessfullActivity.this);
                                startActivity(intent);
                                finish();
                                break;
                            case 3:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(PaySuccessfullActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                DialogUtil.closeProgressDialog();
                                ToastUtils.show(PaySuccessfullActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                        }
                    }
                });
    }

    /**
     * initjson is called again and nothing is added to map before signing, so Signature is
     * computed from map as initjson leaves it, and json gets no OrderID. The balance endpoint is
     * loaded directly, not through URLH5Utile.getUrl.
     */
    public void getFindPoint(){
        initjson();
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://openapidoctor.points-api.example/1.4.2/api/Point/GetPointBalance")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A network failure closes the shared dialog, even if the order request is
                        // still pending.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            return;
                        }
                        // -1, 1, 3 and 4 toast without closing the dialog; only 0 and a network
                        // failure close it here. Code 1 shows a fixed load-failed message instead
                        // of ErrorMessage.
                        int code = result.get("ErrorCode").getAsInt();
                        switch (code) {
                            case -1:
                                ToastUtils.show(PaySuccessfullActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                DialogUtil.closeProgressDialog();
                                Gson gson = new Gson();
                                Type type = new TypeToken<Point>() {}.getType();
                                // Gson maps the whole response onto Point, whose PointBlance field
                                // carries the balance as text.
                                Point point = gson.fromJson(result, type);
                                // An empty or null balance leaves the view's existing text in
                                // place.
                                if (!"".equals(point.PointBlance) && point.PointBlance != null){
                                    tv_pay_successful_mypoint.setText(point.PointBlance);
                                }
                                break;
                            case 1:
                                ToastUtils.show(PaySuccessfullActivity.this, "数据加载失败");
                                break;
                            // Same session-ended handling as in getData: the stored login
                            // preferences are blanked, LoginActivity opens and this screen
                            // finishes.
                            case 2:
                                ToastUtils.show(PaySuccessfullActivity.this, "该账号已在别处登录");
                                Intent intent = new Intent(PaySuccessfullActivity.this, LoginActivity.class);
                                PreferencesUtil.putPreferences("user_uid", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("user_token", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("user_hoscode", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("DoctorCode", "", PaySuccessfullActivity.this);
                                PreferencesUtil.putPreferences("DoctorName", "", PaySuccessfullActivity.this);
                                startActivity(intent);
                                finish();
                                break;
                            case 3:
                                ToastUtils.show(PaySuccessfullActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                ToastUtils.show(PaySuccessfullActivity.this, result.get("ErrorMessage").getAsString());
                                break;
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The mall link opens PointShopActivity and finishes this screen, so back from the shop
        // does not return to the confirmation.
        switch (view.getId()) {
            case R.id.tv_pay_successful_mall:
                Intent intent = new Intent(this, PointShopActivity.class);
                startActivity(intent);
                finish();
                break;
        }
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
     * Paired with onPause so Umeng analytics records the time this page spends in the foreground.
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
