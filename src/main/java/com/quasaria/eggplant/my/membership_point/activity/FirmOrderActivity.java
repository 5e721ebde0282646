/*
 * Shows an order confirmation screen for a points-mall item: item details arrive as Intent extras,
 * the delivery address comes from a remote address list, and the commit button posts an order.
 * onCreate fills the item views once. Each onResume runs a token check whose callback calls
 * getAddress, and it also reapplies the address picked on ChooseAddressActivity through that
 * class's static addressModel. ISTosat starts at 1 and becomes 2 once the address area is tapped,
 * which makes onResume and getAddress prefer the picked address. AddressId is the shared state:
 * getAddress and onResume set or clear it, and commitOrderData posts only while it is non-empty.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
 * 确认订单
 */
public class FirmOrderActivity extends BaseActivity{
    /**
     * Extra keys read in onCreate with getStringExtra, so callers must store String values; a
     * missing key or a value of another type reads back as null.
     */
    public static final String GOODS_ID="goodsId";
    public static final String GOODS_IMAGE="goodsImage";
    public static final String GOODS_NUMBER="goodsNumber";
    public static final String GOODS_POINT="goodsPiont";
    public static final String GOODS_NAME="goodsName";
    public static final String GOODS_ISDUMMY="goodsIsdummy";
    //商品ID，地址ID，购买数量
    private String goodsId,goodsNumber,AddressId,goodsImage,goodsName,goodsIsdummy;
    /**
     * Holds whatever ChooseAddressActivity.addressModel held at the last onResume after an address
     * tap; it is used only to fill the address rows.
     */
    private AddressModel addressModel;
    private LinearLayout ll_firm_order_speak,ll_firm_isshiwu;//温馨提示文字和整个订单的信息
    private LinearLayout ll_order_goods_name,ll_order_goods_phone,ll_order_goods_address,ll_order_goods_info;//名字、电话、地址、商品信息
    private TextView tv_firm_order_name,tv_firm_order_phone,tv_firm_order_address,tv_order_goods_name,tv_order_goods_point,tv_order_goods_number;//名字、电话、地址、商品名字、积分、数量
    private ImageView iv_order_goods_photo;//商品图片
    private Button bt_order_goods_commit;
    /**
     * Starts empty and is replaced wholesale by each successful address response; onResume checks
     * a picked address against whatever list is present at that moment.
     */
    private List<AddressModel> addressModelList=new ArrayList<AddressModel>();
    /**
     * Stays 1 until the address area is tapped, then stays 2 for the life of this activity; any
     * value other than 1 makes onResume and getAddress look at the picked address.
     */
    public int ISTosat=1;
    private String goodsPiont;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields must be read from the Intent before setData, and initWidget must run before
        // setWidgetState and setData, because both dereference the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmorder);
        Intent intent=getIntent();
        goodsId=intent.getStringExtra(GOODS_ID);
        goodsImage=intent.getStringExtra(GOODS_IMAGE);
        goodsNumber=intent.getStringExtra(GOODS_NUMBER);
        goodsPiont=intent.getStringExtra(GOODS_POINT);
        goodsName=intent.getStringExtra(GOODS_NAME);
        goodsIsdummy=intent.getStringExtra(GOODS_ISDUMMY);
        initHeader();
        initWidget();
        setWidgetState();
        setData();
    }
    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.my_point_mall_firmorder));
        // The left header icon leaves through main(), the same path as the back key.
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main();
            }
        });
    }

    @Override
    public void initWidget() {
        //布局
        ll_order_goods_info= (LinearLayout) findViewById(R.id.ll_order_goods_info);//去添加发货地址
        ll_firm_order_speak= (LinearLayout) findViewById(R.id.ll_firm_order_speak);
        ll_order_goods_name= (LinearLayout) findViewById(R.id.ll_order_goods_name);
        tv_firm_order_name= (TextView) findViewById(R.id.tv_firm_order_name);
        ll_order_goods_phone= (LinearLayout) findViewById(R.id.ll_order_goods_phone);
        tv_firm_order_phone= (TextView) findViewById(R.id.tv_firm_order_phone);
        ll_order_goods_address= (LinearLayout) findViewById(R.id.ll_order_goods_address);
        tv_firm_order_address= (TextView) findViewById(R.id.tv_firm_order_address);
        iv_order_goods_photo= (ImageView) findViewById(R.id.iv_order_goods_photo);
        tv_order_goods_name= (TextView) findViewById(R.id.tv_order_goods_name);
        tv_order_goods_point= (TextView) findViewById(R.id.tv_order_goods_point);
        tv_order_goods_number= (TextView) findViewById(R.id.tv_order_goods_number);
        bt_order_goods_commit= (Button) findViewById(R.id.bt_order_goods_commit);
        ll_firm_isshiwu= (LinearLayout) findViewById(R.id.ll_firm_isshiwu);
    }

    @Override
    public void setWidgetState() {
        // Both views route to onClick below, which tells them apart by view id.
        ll_order_goods_info.setOnClickListener(this);
        bt_order_goods_commit.setOnClickListener(this);
    }

    private void setData(){
        tv_order_goods_name.setText(goodsName);
        // The point value and quantity are shown as the raw extra strings; a missing extra is
        // printed as "null" after the label by string concatenation.
        tv_order_goods_point.setText("积分："+goodsPiont);
        tv_order_goods_number.setText("数量："+goodsNumber);
        // Loading is skipped for a null or empty URL. A failed load leaves the ImageView as the
        // layout set it, because only a non-null bitmap is applied.
        if(goodsImage!=null&&!"".equals(goodsImage)){

            Ion.with(this).load(goodsImage).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if(result!=null){
                        iv_order_goods_photo.setImageBitmap(result);
                    }

                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_order_goods_info:
                // The flag is set before either screen opens, so that when this activity resumes
                // it reads the selection left in ChooseAddressActivity.addressModel.
                ISTosat=2;
                // With no address in use yet, the user goes straight to address editing with an
                // empty Address_id; otherwise the address chooser opens.
                if(AddressId==null||"".equals(AddressId)){
                    Intent intent=new Intent(this,EditGainsAddressActivity.class);
                    intent.putExtra("Address_id","");
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(this,ChooseAddressActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.bt_order_goods_commit:
                // The order is posted from the listener that UpdataTokenUtil calls back, so the
                // listener is registered before IsTokenEfficacy starts the check.
                final UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
                updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                    @Override
                    public String UpdataToken(String uptoken) {
                        commitOrderData();
                        return uptoken;
                    }
                });
                updataTokenUtil.IsTokenEfficacy(FirmOrderActivity.this);

                break;
        }

    }
    /**
     * Shows the progress dialog, builds the request body through initjson (the base class's json
     * and map), signs the map and posts it. No extra parameters are added here, so the signature
     * covers only what initjson put into map.
     */
    private void getAddress(){
        DialogUtil.showProgressDialog(this);
        initjson();
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load(URLH5Utile.getUrl("https://mall.example/api/OpenApi_Address/GetAddressList"))
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a request failure only the dialog closes; the list, AddressId and the
                        // address rows keep their previous state.
                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                        }
                        else {
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0://成功
                                    DialogUtil.closeProgressDialog();
                                    Gson gson=new Gson();
                                    Type type=new TypeToken<MyTask1 >(){}.getType();
                                    MyTask1 mt=gson.fromJson(result,type);
                                    addressModelList=mt.addressModelList;
                                    // An empty list shows the hint and hides the name, phone and
                                    // address rows; AddressId is left as it was.
                                    if(addressModelList.size()==0){
                                        ll_firm_order_speak.setVisibility(View.VISIBLE);
                                        ll_order_goods_name.setVisibility(View.GONE);
                                        ll_order_goods_phone.setVisibility(View.GONE);
                                        ll_order_goods_address.setVisibility(View.GONE);
                                    }
                                    else {
                                        // Picks the address in this order: the picked address if
                                        // it is still in the list and ISTosat is not 1, else an
                                        // entry whose IsDefault is "1", else the first entry.
                                        // Example with list [A (IsDefault 0), B (IsDefault 1)]: a
                                        // picked A shows A; a picked C that was deleted shows B;
                                        // with no default at all, A is shown through the fallback
                                        // below.
                                        boolean isexit=true;//判断是否有默认地址
                                        String keep=null;//用户所选且仍在列表中的地址
                                        // Only records the ID of a matching entry; if several
                                        // entries share that ID the recorded value is the same.
                                        for (int i=0;i<addressModelList.size();i++){
                                            if(ISTosat!=1&&ChooseAddressActivity.addressModel!=null&&addressModelList.get(i).ID.equals(ChooseAddressActivity.addressModel.ID)){
                                                keep=addressModelList.get(i).ID;
                                            }
                                        }
                                        for (int i=0;i<addressModelList.size();i++){
                                            // Every matching entry is applied in turn, so if two
                                            // entries have IsDefault "1", the later one ends up
                                            // displayed and stored in AddressId.
                                            if(keep!=null?keep.equals(addressModelList.get(i).ID):"1".equals(addressModelList.get(i).IsDefault)){//所选地址，否则默认地址
                                                isexit=false;
                                                AddressId=addressModelList.get(i).ID;
                                                ll_firm_order_speak.setVisibility(View.GONE);
                                                ll_order_goods_name.setVisibility(View.VISIBLE);
                                                ll_order_goods_phone.setVisibility(View.VISIBLE);
                                                ll_order_goods_address.setVisibility(View.VISIBLE);
                                                tv_firm_order_name.setText(addressModelList.get(i).Receiver);
                                                tv_firm_order_phone.setText(addressModelList.get(i).Phone);
                                                String pro=addressModelList.get(i).Province;
                                                String str=addressModelList.get(i).Street;
                                                // Null Province and Street become empty strings so
                                                // the concatenation below does not print "null";
                                                // City, Area and _Address get no such substitution.
                                                if(pro==null){
                                                    pro="";
                                                }else {
                                                    pro=addressModelList.get(i).Province;
                                                }
                                                if(str==null){
                                                    str="";
                                                }else {
                                                    str=addressModelList.get(i).Street;
                                                }
                                                // The full address is Province, City, Area, Street
                                                // and _Address joined with no separators.
                                                tv_firm_order_address.setText(pro+addressModelList.get(i).City+addressModelList.get(i).Area+str+addressModelList.get(i)._Address);

                                            }

                                        }
                                        // Runs only when the loop above matched nothing, so the
                                        // first entry becomes the address in use.
                                        if(isexit){//若没默认地址 默认第一个为地址
                                            AddressId=addressModelList.get(0).ID;
                                            ll_firm_order_speak.setVisibility(View.GONE);
                                            ll_order_goods_name.setVisibility(View.VISIBLE);
                                            ll_order_goods_phone.setVisibility(View.VISIBLE);
                                            ll_order_goods_address.setVisibility(View.VISIBLE);
                                            tv_firm_order_name.setText(addressModelList.get(0).Receiver);
                                            tv_firm_order_phone.setText(addressModelList.get(0).Phone);
                                            String pro=addressModelList.get(0).Province;
                                            String str=addressModelList.get(0).Street;
                                            if(pro==null){
                                                pro="";
                                            }else {
                                                pro=addressModelList.get(0).Province;
                                            }
                                            if(str==null){
                                                str="";
                                            }else {
                                                str=addressModelList.get(0).Street;
                                            }
                                            tv_firm_order_address.setText(pro+addressModelList.get(0).City+addressModelList.get(0).Area+str+addressModelList.get(0)._Address);

                                        }
                                    }
                                    break;
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                    break;

                                // An expired token clears the stored session keys to empty
                                // strings, opens LoginActivity and closes this screen.
                                case 2://Token失效
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(FirmOrderActivity.this, "该账号已在别处登录");
                                    Intent intent=new Intent(FirmOrderActivity.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid","",FirmOrderActivity.this);
                                    PreferencesUtil.putPreferences("user_token","",FirmOrderActivity.this);
                                    PreferencesUtil.putPreferences("user_hoscode","",FirmOrderActivity.this);
                                    PreferencesUtil.putPreferences("DoctorCode","",FirmOrderActivity.this);
                                    PreferencesUtil.putPreferences("DoctorName","",FirmOrderActivity.this);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });
    }
    /**
     * Posts the order only when an address is in use. GoodsID, Number and AddressID go into both
     * map and json, and map must be complete before getSign1 runs, because the signature is
     * computed from map.
     */
    private void commitOrderData(){
        if(AddressId!=null&&!"".equals(AddressId)) {
            //POST
            //商品ID，地址ID，购买数量
            showProgressDialog(this);
            initjson();
            map.put("GoodsID", goodsId);
            map.put("Number", goodsNumber);
            map.put("AddressID", AddressId);
            json.addProperty("GoodsID", goodsId);
            json.addProperty("Number", goodsNumber);
            json.addProperty("AddressID", AddressId);
            json.addProperty("Signature", EncryptUtil.getSign1(map));
            Log.d("shopjson", "" + json.toString());
            Ion.with(this)
                    .load(URLH5Utile.getUrl("https://mall.example/api/OpenApi_Order/CreateOrder"))
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {

                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if (e != null) {
                                DialogUtil.closeProgressDialog();

                            } else {
                                Log.d("shopresulr", "" + result);
                                int code = result.get("ErrorCode").getAsInt();
                                switch (code) {
                                    // Reads OrderID from the response through MyTask1 and passes
                                    // it to PaySuccessfullActivity as "order_id", then closes this
                                    // screen.
                                    case 0://创建订单成功
                                        closeProgressDialog();
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<MyTask1>() {
                                        }.getType();
                                        MyTask1 mt = gson.fromJson(result, type);
                                        Intent intent=new Intent(FirmOrderActivity.this,PaySuccessfullActivity.class);
                                        intent.putExtra("order_id",mt.OrderID);
                                        startActivity(intent);
                                        finish();

                                        break;
                                    // Code 1 opens the failure screen without a message; codes -1,
                                    // 3 and 4 open the same screen and also toast the server's
                                    // ErrorMessage.
                                    case 1://支付失败界面
                                        closeProgressDialog();
                                        Intent intent1=new Intent(FirmOrderActivity.this,PayFailActivity.class);
                                        startActivity(intent1);
                                        finish();
                                        break;
                                    case -1://支付失败
                                        closeProgressDialog();
                                        Intent failIntent=new Intent(FirmOrderActivity.this,PayFailActivity.class);
                                        startActivity(failIntent);
                                        finish();
                                        ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                        break;

                                    // Same session reset as in getAddress: the stored keys are
                                    // emptied and the user is sent to LoginActivity.
                                    case 2://Token失效
                                        closeProgressDialog();
                                        ToastUtils.show(FirmOrderActivity.this, "该账号已在别处登录");
                                        Intent intent2 = new Intent(FirmOrderActivity.this, LoginActivity.class);
                                        PreferencesUtil.putPreferences("user_uid", "", FirmOrderActivity.this);
                                        PreferencesUtil.putPreferences("user_token", "", FirmOrderActivity.this);
                                        PreferencesUtil.putPreferences("user_hoscode", "", FirmOrderActivity.this);
                                        PreferencesUtil.putPreferences("DoctorCode", "", FirmOrderActivity.this);
                                        PreferencesUtil.putPreferences("DoctorName", "", FirmOrderActivity.this);
                                        startActivity(intent2);
                                        finish();
                                        break;
                                    case 3:
                                        closeProgressDialog();
                                        Intent failIntent1=new Intent(FirmOrderActivity.this,PayFailActivity.class);
                                        startActivity(failIntent1);
                                        finish();
                                        ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                        break;
                                    case 4:
                                        closeProgressDialog();
                                        Intent failIntent2=new Intent(FirmOrderActivity.this,PayFailActivity.class);
                                        startActivity(failIntent2);
                                        finish();
                                        ToastUtils.show(FirmOrderActivity.this, result.get("ErrorMessage").getAsString());
                                        break;
                                }
                            }
                        }
                    });
        }else {
            // Without an address no request is sent; only the prompt is shown.
            ToastUtils.show(this,"请先选择发货地址");
        }


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also routes through main(), and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            main();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Opens PointShopActivity and finishes, so this screen does not remain under it.
     */
    private void main(){
        Intent intent=new Intent(this,PointShopActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the return from the edit or choose screens, re-runs the token
        // check, and its callback reloads the address list through getAddress.
        final UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String uptoken) {
                getAddress();
                return uptoken;
            }
        });
        updataTokenUtil.IsTokenEfficacy(this);
        // Applies after the address area has been tapped. A picked address that is in the current
        // list is shown at once. Otherwise the rows are hidden and AddressId becomes empty, so
        // commits are refused until getAddress assigns one.
        if(ISTosat!=1){
            addressModel=new AddressModel();
            addressModel=ChooseAddressActivity.addressModel;
            if(addressModel!=null){
                AddressId=addressModel.ID;
                boolean isexit=false;
                for (int j=0;j<addressModelList.size();j++){
                    // The picked model's ID must be non-null here, because equals is called on it.
                    if(AddressId.equals(addressModelList.get(j).ID)){
                        isexit=true;
                    }
                }
                if(isexit){
                    ll_firm_order_speak.setVisibility(View.GONE);
                    ll_order_goods_name.setVisibility(View.VISIBLE);
                    ll_order_goods_phone.setVisibility(View.VISIBLE);
                    ll_order_goods_address.setVisibility(View.VISIBLE);
                    tv_firm_order_name.setText(addressModel.Receiver);
                    tv_firm_order_phone.setText(addressModel.Phone);
                    String pro=addressModel.Province;
                    String str=addressModel.Street;
                    if(pro==null){
                        pro="";
                    }else {
                        pro=addressModel.Province;
                    }
                    if(str==null){
                        str="";
                    }else {
                        str=addressModel.Street;
                    }
                    //Province+City+Area+Street+_Address
                    tv_firm_order_address.setText(pro+addressModel.City+addressModel.Area+str+addressModel._Address);
                }else {
                    // The picked address is not in the list, so the state matches the empty-list
                    // case in getAddress.
                    ll_firm_order_speak.setVisibility(View.VISIBLE);
                    ll_order_goods_name.setVisibility(View.GONE);
                    ll_order_goods_phone.setVisibility(View.GONE);
                    ll_order_goods_address.setVisibility(View.GONE);
                    AddressId="";
                }

            }else {
                // Nothing was picked, so the same hidden state and empty AddressId apply.
                ll_firm_order_speak.setVisibility(View.VISIBLE);
                ll_order_goods_name.setVisibility(View.GONE);
                ll_order_goods_phone.setVisibility(View.GONE);
                ll_order_goods_address.setVisibility(View.GONE);
                AddressId="";
            }
        }
        // The analytics session is resumed here and paused in onPause, so the two calls stay
        // paired.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
