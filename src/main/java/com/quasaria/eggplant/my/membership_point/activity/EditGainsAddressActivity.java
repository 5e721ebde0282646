/*
 * A form for one shipping address that either creates a new address or edits an existing one,
 * chosen by the "Address_id" extra. In edit mode it first fetches the address and fills the
 * fields. Saving validates the form, then posts every field plus the default flag. Both requests
 * run only after UpdataTokenUtil confirms the token, and both sign a map that mirrors the json
 * body. A successful save returns to the address list and closes the form.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.my.membership_point.entity.AddressModel;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 添加/编辑收货地址，Address_id 为空时新建
 **/
public class EditGainsAddressActivity extends BaseActivity {

    /**
     * Never null after onCreate: a missing extra becomes "", which is sent as AddressID when
     * creating a new address.
     */
    private String address_id;
    /**
     * Indexed like KEYS and IDS: 0 receiver, 1 phone, 2 second phone, 3 province, 4 city, 5 area,
     * 6 street, 7 detail address. Reordering any one of these arrays, or the values array in
     * getData, sends or shows fields under the wrong names.
     */
    private EditText[] edits;
    private CheckBox cb_edit_address_default;
    // 与 edits 顺序一致的服务端字段名
    private static final String[] KEYS = {"Receiver", "Phone", "Phone2", "Province", "City", "Area", "Street", "_Address"};
    private static final int[] IDS = {R.id.et_edit_address_receiver, R.id.et_edit_address_phone, R.id.et_edit_address_phone2,
            R.id.et_edit_address_province, R.id.et_edit_address_city, R.id.et_edit_address_area,
            R.id.et_edit_address_street, R.id.et_edit_address_detail};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gains_address);
        address_id = getIntent().getStringExtra("Address_id");
        // The id is normalized before anything reads it, so the comparisons with "" never see
        // null.
        if (address_id == null) {
            address_id = "";
        }
        initHeader();
        initWidget();
        setWidgetState();
        if (!"".equals(address_id)) {
            token(false);
        }
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_edit_address_title));
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The save button is the only view using this activity as its listener, so every onClick
        // is a save attempt.
        addBtnRightTextListener(this, "保存");
    }

    @Override
    public void initWidget() {
        edits = new EditText[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            edits[i] = (EditText) findViewById(IDS[i]);
        }
        cb_edit_address_default = (CheckBox) findViewById(R.id.cb_edit_address_default);
    }

    @Override
    public void setWidgetState() {
    }

    @Override
    public void onClick(View v) {
        // Receiver, province, city and detail address are required; second phone, area and street
        // may be empty. Fields are trimmed, so spaces alone count as empty.
        if ("".equals(text(0)) || "".equals(text(3)) || "".equals(text(4)) || "".equals(text(7))) {
            ToastUtils.show(this, "请填写完整的收货信息");
        } else if (!PhoneNumber.isMobileNum(text(1))) {
            ToastUtils.show(this, "请输入正确的手机号");
        } else {
            token(true);
        }
    }

    private String text(int i) {
        return edits[i].getText().toString().trim();
    }

    /**
     * save decides whether to post the form or load the existing address once the token is known
     * to be valid.
     */
    private void token(final boolean save) {
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String s) {
                getData(save);
                return s;
            }
        });
        updataTokenUtil.IsTokenEfficacy(this);
    }

    /**
     * 保存地址(save) 或 获取地址详情
     */
    private void getData(final boolean save) {
        // The dialog is shown here and closed first in the callback, so it also closes on errors.
        DialogUtil.showProgressDialog(this);
        initjson();
        // Each field goes into both map and json; anything added only to json would be sent
        // unsigned, because the signature is built from map alone.
        map.put("AddressID", address_id);
        json.addProperty("AddressID", address_id);
        if (save) {
            for (int i = 0; i < KEYS.length; i++) {
                map.put(KEYS[i], text(i));
                json.addProperty(KEYS[i], text(i));
            }
            // The default checkbox travels as "1" or "0"; the load path checks the box again only
            // for "1".
            String isDefault = cb_edit_address_default.isChecked() ? "1" : "0";
            map.put("IsDefault", isDefault);
            json.addProperty("IsDefault", isDefault);
        }
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        String path = save ? Constant.ServiceConstant.POST_ADD_ADDRESS : Constant.ServiceConstant.GET_ADDRESS_INFO;
        // The endpoint is picked by save, on the SERVICE_URL1 base passed through
        // URLH5Utile.getUrl.
        Ion.with(this).load(URLH5Utile.getUrl(Constant.SERVICE_URL1 + path))
                .setJsonObjectBody(json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        DialogUtil.closeProgressDialog();
                        if (e != null) {
                            return;
                        }
                        int code = result.get("ErrorCode").getAsInt();
                        if (code != 0) {
                            RrsultCode.Getcode(code, EditGainsAddressActivity.this, result);
                        } else if (save) {
                            ToastUtils.show(EditGainsAddressActivity.this, "保存地址成功");
                            // 回到地址列表重新加载；从列表行进入时替换下面的旧列表
                            startActivity(new Intent(EditGainsAddressActivity.this, ManagerAddressActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        } else {
                            // The reply is read as MyTask1 and its addressModel is taken; when
                            // that is null the fields stay empty.
                            AddressModel address = new Gson().fromJson(result, MyTask1.class).addressModel;
                            if (address != null) {
                                String[] values = {address.Receiver, address.Phone, address.Phone2, address.Province,
                                        address.City, address.Area, address.Street, address._Address};
                                for (int i = 0; i < values.length; i++) {
                                    edits[i].setText(values[i]);
                                }
                                cb_edit_address_default.setChecked("1".equals(address.IsDefault));
                            }
                        }
                    }
                });
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
