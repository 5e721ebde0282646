/*
 * Lets the user pick a delivery address from a list fetched from the shop service. onCreate sets
 * up the header and the list, then runs a token validity check whose callback calls getAddress. A
 * successful reply replaces addressModelList and passes it to the adapter. Tapping a row stores
 * that entry and its ID in the static fields addressModel and Address_id and finishes the
 * activity, so the choice outlives the screen. The header's manage button instead opens
 * ManagerAddressActivity and finishes this one.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.membership_point.adapter.ChooseAddressAdapter;
import com.quasaria.eggplant.my.membership_point.entity.AddressModel;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择收货地址
 */
public class ChooseAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<AddressModel> addressModelList = new ArrayList<>();
    /**
     * Static so the selection stays readable from other classes after this activity finishes; it
     * is set only in onItemClick.
     */
    public static AddressModel addressModel;
    /**
     * The ID of addressModel, copied at the same moment it is chosen.
     */
    public static   String Address_id;
    private ListView lv_choose_gains_address;
    private ChooseAddressAdapter chooseAddressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        initHeader();
        initWidget();
        setWidgetState();
        // The address request goes out only from this callback, after the token check; the
        // callback hands its token back unchanged.
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String token) {
                getAddress();
                return token;
            }
        });
        updataTokenUtil.IsTokenEfficacy(ChooseAddressActivity.this);
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_choose_address_title));
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                main();
            }
        });
        addBtnRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //管理
                Intent intent = new Intent(ChooseAddressActivity.this,ManagerAddressActivity.class);
                startActivity(intent);
                // This screen finishes as the manage screen opens, so nothing is selected on that
                // path.
                finish();
            }
        },"管理");
    }

    @Override
    public void initWidget() {
        lv_choose_gains_address = (ListView)findViewById(R.id.lv_choose_gains_address);
        chooseAddressAdapter = new ChooseAddressAdapter(this);
        lv_choose_gains_address.setAdapter(chooseAddressAdapter);
    }

    @Override
    public void setWidgetState() {
        lv_choose_gains_address.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取收货地址数据
     */
    private void getAddress() {
        // Shown before the request; each handled reply code closes it, and so does a transport
        // error.
        DialogUtil.showProgressDialog(this);
        initjson();
        // The body carries only what initjson prepares, plus a Signature computed from the shared
        // map.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // The address URL is passed through URLH5Utile.getUrl before loading.
        Ion.with(this)
                .load(URLH5Utile.getUrl("https://shop.example/api/OpenApi_Address/GetAddressList"))
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e!=null){
                            // A transport error only closes the dialog; the list keeps whatever it
                            // showed before.
                            DialogUtil.closeProgressDialog();
                        }else{
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code){
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<MyTask1>(){}.getType();
                                    // Parsed into MyTask1; its addressModelList replaces the
                                    // field, the same list that row positions in onItemClick index
                                    // into.
                                    MyTask1 mt = gson.fromJson(result, type);
                                    addressModelList = mt.addressModelList;
                                    chooseAddressAdapter.UpdateData(addressModelList);
                                    break;
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ChooseAddressActivity.this,result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ChooseAddressActivity.this,result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                                // Signed in elsewhere, as the toast says: the five stored login
                                // values are cleared, the login screen is opened and this activity
                                // finishes.
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ChooseAddressActivity.this,"该账号已在别处登录");//显示错误信息
                                    Intent intent = new Intent(ChooseAddressActivity.this,LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid","",ChooseAddressActivity.this);
                                    PreferencesUtil.putPreferences("user_token","",ChooseAddressActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode","",ChooseAddressActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode","",ChooseAddressActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName","",ChooseAddressActivity.this);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ChooseAddressActivity.this,result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(ChooseAddressActivity.this,result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                            }
                        }
                    }
                });
    }

    //获取键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event still goes on to the superclass handler
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回
            main();
        }
        return super.onKeyDown(keyCode, event);
    }


    //返回
    private void main() {
        finish();
    }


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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes addressModelList, the list last given to the adapter; for example,
        // tapping the third row stores element 2 and its ID.
        addressModel = addressModelList.get(position);
        Address_id = addressModel.ID;
        finish();
    }
}
