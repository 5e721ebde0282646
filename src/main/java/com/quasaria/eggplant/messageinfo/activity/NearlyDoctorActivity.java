/*
 * Lists doctors near the device's current position in a pull-to-refresh, load-more list.
 * initWidget sets up a single-shot, high-accuracy AMap location request and registers a listener.
 * Only the first successful fix with nonzero coordinates triggers getData, through the IS_GPS
 * flag. That fix also stores latitude, longitude and a district-plus-road address. getData posts
 * the coordinates and page number to the doctor search endpoint with Ion, signed from a string
 * map, and passes the parsed page to the adapter. Refresh resets PageIndex to 1, load-more
 * advances it, and a failed request steps it back. Until a fix exists, both only call
 * SimpleDataExample.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.adapter.NearlyDoctorAdapter;
import com.quasaria.eggplant.messageinfo.entity.APICommonDoctor;
import com.quasaria.eggplant.messageinfo.entity.Message_Task;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 附近的医生
 */
public class NearlyDoctorActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView iv_nearly_false; // 定位失败提醒

    /**
     * Options handed to the location client in initWidget; kept as a field but only read there.
     */
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Static, so the client and listener live outside a single instance; onDestroy stops and
     * releases the client and nulls both, and the next instance creates fresh ones in initWidget.
     */
    public static AMapLocationClient mLocationClient = null;
    public static AMapLocationListener mLocationListener;
    private XListView lv_xlistview_nearly_doctor;


    private NearlyDoctorAdapter nearlyDoctorAdapter;// 适配器
    /**
     * Holds only the latest page returned by the server and is replaced on each success, not
     * accumulated; each page reaches the adapter through updata1 or updata.
     */
    private List<APICommonDoctor> doctorList = new ArrayList<APICommonDoctor>();// 搜集数据的集合
    /**
     * Zero in either coordinate is treated as "no fix yet" by the listener, onRefresh and
     * onLoadMore, so no request is sent until a real location arrives.
     */
    private double latitude = 0; // 纬度
    private double longitude = 0;// 经度
    /**
     * 1-based page number sent with each request; the page size is fixed at 20 in getData.
     */
    private int PageIndex = 1;
    /**
     * Static so CurrentLocation() can expose it to other classes; it keeps its last value after
     * this activity is destroyed, because onDestroy does not clear it.
     */
    public static String currentLocation = "";// 当前定位的地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearlydoctor);
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.onAppStart();
        initHeader();
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.nearly_doctor_title));
        addIMGLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header back button and the hardware back key both go through main(), which
                // just finishes the activity.
                main();

            }
        });
    }

    @Override
    public void initWidget() {
        // 定位失败
        iv_nearly_false = (ImageView) findViewById(R.id.iv_nearly_false);


        // 开始定位
        mLocationClient = new AMapLocationClient(this);
        // 初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        // 设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置，不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();// 开启定位
        // 定位监听
        mLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {

                if (amapLocation != null) {
                    // Error code 0 marks a successful fix; a null result or any other code is
                    // ignored, which leaves the coordinates at 0, so refresh and load-more will
                    // not request data.
                    if (amapLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        amapLocation.getLocationType();// 获取当前定位结果来源
                        latitude = amapLocation.getLatitude();// 获取纬度
                        longitude = amapLocation.getLongitude();// 获取经度
                        amapLocation.getAccuracy();// 获取精度信息
                        SimpleDateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        df.format(date);// 定位时间
                        amapLocation.getAddress();// 地址
                        amapLocation.getCountry();// 国家信息
                        amapLocation.getProvince();// 省信息
                        amapLocation.getCity();// 城市信息
                        amapLocation.getDistrict();// 城区信息
                        amapLocation.getRoad();// 街道信息
                        amapLocation.getCityCode();// 城市编码
                        amapLocation.getAdCode();// 地区编码
                        // District and road are joined with no separator, e.g. district "A" and
                        // road "B" give "AB"; CurrentLocation() returns this value.
                        currentLocation = amapLocation.getDistrict()
                                + amapLocation.getRoad();
                        // IS_GPS is set before getData and never cleared, so only the first usable
                        // fix starts the automatic load; later loads come only from refresh and
                        // load-more.
                        if (latitude != 0 && longitude != 0 && !IS_GPS) {
                            IS_GPS = true;
                            getData();
                        }
                    }
                }
            }

        };
        mLocationClient.setLocationListener(mLocationListener);// 设置定位监听

        // Both pull directions are enabled and reported to this activity through onRefresh and
        // onLoadMore.
        lv_xlistview_nearly_doctor = (XListView) findViewById(R.id.lv_xlistview_nearly_doctor);
        nearlyDoctorAdapter = new NearlyDoctorAdapter(this);
        lv_xlistview_nearly_doctor.setAdapter(nearlyDoctorAdapter);
        lv_xlistview_nearly_doctor.setPullLoadEnable(true);
        lv_xlistview_nearly_doctor.setPullRefreshEnable(true);
        lv_xlistview_nearly_doctor.setXListViewListener(this);

    }

    @Override
    public void setWidgetState() {


    }

    @Override
    public void onClick(View v) {
    }

    // 友盟统计页面跳转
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

    @Override
    protected void onDestroy() {
        // Stops and destroys the static client, then nulls it and the listener so the static
        // fields no longer hold this activity's objects once it is gone.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocationListener = null;
        super.onDestroy();
    }

    /**
     * Guards the single automatic load started from the location callback in initWidget.
     */
    private boolean IS_GPS = false;

    private void getData() {
        // The dialog opened here is closed in the error branch and in each listed error-code
        // branch of the callback below.
        showProgressDialog(this);
        initjson();
        // 计算MAP
        map.put("Longitude", "" + longitude);
        map.put("Latitude", "" + latitude);
        map.put("PageIndex", "" + PageIndex);
        map.put("PageSize", "20");
        // 计算JSON
        json.addProperty("Longitude", longitude);
        json.addProperty("Latitude", latitude);
        json.addProperty("PageIndex", "" + PageIndex);
        json.addProperty("PageSize", "20");
        json.addProperty("Signature", EncryptUtil.getSign1(map));


        // 获取数据
        ((Builders.Any.F) ((Builders.Any.B) Ion.with(this)
                .load("https://openapi.example/1.4.2/api/DoctorFriends/SearchDoctorListByGps"))
                .setJsonObjectBody(json)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // On a network or parse failure the page counter is rolled back so the next
                // load-more asks for the same page again: failing on page 3 leaves PageIndex at 2,
                // and the next onLoadMore raises it back to 3.
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                    if (PageIndex > 1) {
                        PageIndex--;
                    }
                    // The same SimpleDataExample pair, with the list view, is called on every exit
                    // path of this callback.
                    SimpleDataExample.setFormat(
                            "/Patient/GetPatientList_1_11",
                            NearlyDoctorActivity.this);
                    SimpleDataExample.getFormat(
                            "/Patient/GetPatientList_1_11",
                            NearlyDoctorActivity.this, lv_xlistview_nearly_doctor);
                    return;
                }
                Log.d("resultloca", "" + result);
                // ErrorCode drives the branch: 0 is success and 2 means signed in elsewhere, while
                // -1, 1, 3 and 4 show the server's ErrorMessage as a toast.
                int code = result.get("ErrorCode").getAsInt();
                switch (code) {
                    case 0:
                        closeProgressDialog();
                        Gson gson = new Gson();
                        Type type = new TypeToken<Message_Task>() {
                        }.getType();
                        Message_Task messagetaskbean = gson.fromJson(result, type);
                        // 展示
                        doctorList = messagetaskbean.doctorList;
                        if (PageIndex == 1) {
                            nearlyDoctorAdapter.updata1(doctorList);
                        } else {
                            nearlyDoctorAdapter.updata(doctorList);
                        }
                        break;
                    case -1:
                        closeProgressDialog();
                        ToastUtils.show(
                                NearlyDoctorActivity.this,
                                result.get("ErrorMessage").getAsString());
                        break;

                    case 1:
                        closeProgressDialog();
                        ToastUtils.show(
                                NearlyDoctorActivity.this,
                                result.get("ErrorMessage").getAsString());
                        break;
                    // Code 2 means the account is logged in elsewhere. The stored user_uid,
                    // user_token, user_hoscode, DoctorCode and DoctorName are blanked, the login
                    // screen is opened and this activity finishes. The code after the switch still
                    // runs afterwards.
                    case 2:
                        DialogUtil.closeProgressDialog();
                        ToastUtils.show(
                                NearlyDoctorActivity.this,
                                "该账号已在别处登录");
                        Intent intent1 = new Intent(NearlyDoctorActivity.this,
                                LoginActivity.class);
                        PreferencesUtil.putPreferences(
                                "user_uid",
                                "",
                                NearlyDoctorActivity.this);
                        PreferencesUtil
                                .putPreferences(
                                        "user_token",
                                        "", NearlyDoctorActivity.this);
                        PreferencesUtil
                                .putPreferences(
                                        "user_hoscode",
                                        "", NearlyDoctorActivity.this);
                        PreferencesUtil
                                .putPreferences(
                                        "DoctorCode",
                                        "", NearlyDoctorActivity.this);
                        PreferencesUtil
                                .putPreferences(
                                        "DoctorName",
                                        "", NearlyDoctorActivity.this);
                        startActivity(intent1);
                        NearlyDoctorActivity.this.finish();
                        break;
                    case 3:
                        closeProgressDialog();
                        ToastUtils.show(
                                NearlyDoctorActivity.this,
                                result.get("ErrorMessage").getAsString());
                        break;

                    case 4:
                        closeProgressDialog();
                        ToastUtils.show(
                                NearlyDoctorActivity.this,
                                result.get("ErrorMessage").getAsString());
                        break;
                    default:
                        break;
                }
                // Any nonzero code, unknown ones included, undoes the increment made by
                // onLoadMore; page 1 is never lowered.
                if (code != 0 && PageIndex > 1) {
                    PageIndex--;
                }
                SimpleDataExample.setFormat(
                        "/Patient/GetPatientList_1_11",
                        NearlyDoctorActivity.this);
                SimpleDataExample.getFormat(
                        "/Patient/GetPatientList_1_11",
                        NearlyDoctorActivity.this, lv_xlistview_nearly_doctor);
            }

        });

    }

    /**
     * Static accessor for other classes; returns the address from the most recent successful fix,
     * or the initial value before any fix.
     */
    public static String CurrentLocation() {
        return currentLocation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through main(), which finishes the activity, and the event is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            main();
        }
        return super.onKeyDown(keyCode, event);
    }

    // 返回页面触发事件
    private void main() {
        finish();
    }

    @Override
    public void onRefresh() {
        // The page resets even without a fix, so the next refresh or load-more starts from page 1.
        PageIndex = 1;
        if (latitude != 0 && longitude != 0) {
            getData();
        } else {
            SimpleDataExample.setFormat(
                    "/Patient/GetPatientList_1_11",
                    NearlyDoctorActivity.this);
            SimpleDataExample.getFormat(
                    "/Patient/GetPatientList_1_11",
                    NearlyDoctorActivity.this, lv_xlistview_nearly_doctor);
        }

    }

    @Override
    public void onLoadMore() {
        // PageIndex only advances when a request will actually be sent, so without a fix the page
        // number stays put.
        if (latitude != 0 && longitude != 0) {
            PageIndex++;
            getData();
        } else {
            SimpleDataExample.setFormat(
                    "/Patient/GetPatientList_1_11",
                    NearlyDoctorActivity.this);
            SimpleDataExample.getFormat(
                    "/Patient/GetPatientList_1_11",
                    NearlyDoctorActivity.this, lv_xlistview_nearly_doctor);
        }

    }
}
