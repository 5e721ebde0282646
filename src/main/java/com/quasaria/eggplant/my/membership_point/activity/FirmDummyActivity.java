/*
 * Shows an order screen for a virtual good described by Intent extras, has the user type a phone
 * number twice, and submits the order to the server. onCreate copies the extras into fields, then
 * finds the views, binds the commit button and fills in the goods display. Tapping commit
 * validates the number and runs a token check, and only then does commitOrderData post a signed
 * JSON body with Ion. The response's ErrorCode picks the next screen: a success page, a failure
 * page, or login after stored user values are cleared. The back key and the header's left image
 * both return to PointShopActivity.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.membership_point.entity.AddressModel;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PhoneNumber;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟商品下单
 */
public class FirmDummyActivity extends BaseActivity {
	/**
	 * Extra keys that callers must use when starting this screen; each value is read with
	 * getStringExtra, so it must be put as a String or it reads as null.
	 */
	public static final String GOODS_NAME = "goodsName";
	public static final String GOODS_ID = "goodsId";
	public static final String GOODS_IMAGE = "goodsImage";
	public static final String GOODS_POINT = "goodsPiont";
	public static final String GOODS_NUMBER = "goodsNumber";
	public static final String GOODS_ISDUMMY = "goodsIsdummy";
	
	// 商品的Id图片的url,积分,数量
	private String goodsId, goodsImage, goodsNumber, goodsPiont,goodsName,goodsIsdummy;

	private List<AddressModel> addressModelList = new ArrayList<AddressModel>();

	private EditText et_firmorder_phone ;
	private EditText et_firmorder_rephone ;
	private Button bt_order_dummy_commit ;
	// 商品图片
	private ImageView iv_order_dummy_phomto;
	// 商品名字
	private TextView tv_order_dummy_name;
	// 商品积分
	private TextView tv_order_dummy_point;
	// 商品数量
	private TextView tv_order_dummy_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_firm_dummy);

		Intent intent = getIntent();
		// 取出传入的商品信息
		goodsId = intent.getStringExtra(GOODS_ID);
		// A missing extra leaves its field null; setData then shows the text null after the label,
		// and commitOrderData sends null for that field.
		goodsImage = intent.getStringExtra(GOODS_IMAGE);
		goodsNumber = intent.getStringExtra(GOODS_NUMBER);
		goodsPiont = intent.getStringExtra(GOODS_POINT);
		goodsName = intent.getStringExtra(GOODS_NAME);
		goodsIsdummy = intent.getStringExtra(GOODS_ISDUMMY);
		
		// Order matters: setWidgetState and setData use the views that initWidget looks up, so
		// they must run after it.
		initHeader();
		initWidget();
		setWidgetState();
		setData();
	}

	

	// 初始化头部视图
	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_point_mall_firmorder));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 回到积分商城
				main();
			}
		});
	}

	// 初始化界面控件
	@Override
	public void initWidget() {
		
		et_firmorder_phone = (EditText) findViewById(R.id.et_firmorder_phone);
		et_firmorder_rephone =(EditText) findViewById(R.id.et_firmorder_rephone);
		bt_order_dummy_commit = (Button) findViewById(R.id.bt_order_dummy_commit);
		iv_order_dummy_phomto = (ImageView) findViewById(R.id.iv_order_dummy_phomto);
		tv_order_dummy_name = (TextView) findViewById(R.id.tv_order_dummy_name);
		tv_order_dummy_point = (TextView) findViewById(R.id.tv_order_dummy_point);
		tv_order_dummy_number = (TextView) findViewById(R.id.tv_order_dummy_number);
	}

	// 为程序界面控件绑定事件
	@Override
	public void setWidgetState() {
		// The activity itself is the listener, so clicks arrive in onClick below.
		bt_order_dummy_commit.setOnClickListener(this);
	}

	// 回调函数
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_order_dummy_commit:
			// Both inputs are trimmed before checking, so "13800000000 " matches "13800000000".
			final String phone = et_firmorder_phone.getText().toString().trim() ;
			String rephone = et_firmorder_rephone.getText().toString().trim() ;
			// An invalid number only shows a toast and leaves both fields as typed; a valid number
			// that differs from the repeat clears both fields.
			if(PhoneNumber.isMobileNum(phone)){
				if(phone.equals(rephone)){
					UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
					// The listener is registered before IsTokenEfficacy is called, and the order
					// is sent only from this callback, with the phone captured as a final local.
					updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
						@Override
						public String UpdataToken(String updatatoken) {
							commitOrderData(phone);
							return updatatoken;
						}
					});
					updataTokenUtil.IsTokenEfficacy(this);
				}else {
					ToastUtils.show(FirmDummyActivity.this, "两次输入号码不一致");
					et_firmorder_phone.setText("");
					et_firmorder_rephone.setText("");
				}
			}else{
				ToastUtils.show(FirmDummyActivity.this, "请输入正确的手机号");
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 显示页面数据
	 */
	private void setData(){
		tv_order_dummy_name.setText(goodsName);
		tv_order_dummy_point.setText("积分："+goodsPiont);
		tv_order_dummy_number.setText("数量："+goodsNumber);
		
		// The image is fetched only for a non-empty URL; if loading fails, result is null and the
		// view keeps whatever its layout shows.
		if(goodsImage!=null&&!"".equals(goodsImage)){
			Ion.with(this)
			.load(goodsImage)
			.asBitmap()
			.setCallback(new FutureCallback<Bitmap>() {
				
				@Override
				public void onCompleted(Exception e, Bitmap result) {
					if(result!=null){
						iv_order_dummy_phomto.setImageBitmap(result);
					}
				}
			});
		}
	}

	private void commitOrderData(String phon) {
		// The progress dialog stays open until the response callback closes it on every path,
		// including a failed request.
		DialogUtil.showProgressDialog(this);// 加载等待框
		
		// 数字签名
		initjson();
		map.put("GoodsID", goodsId);
		map.put("Number", goodsNumber);
		map.put("Phone", phon);
		
		json.addProperty("GoodsID", goodsId);
		json.addProperty("Number", goodsNumber);
		json.addProperty("Phone", phon);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		
		Ion.with(this).load(URLH5Utile.getUrl("https://vip.shop.example/api/OpenApi_Order/CreateOrder")).setJsonObjectBody(json)
		.asJsonObject()
		.setCallback(new FutureCallback<JsonObject>() {
			
			

			@Override  
			public void onCompleted(Exception e,JsonObject result) {
				if (e != null) {// 请求失败
					
					// A network failure closes the dialog and keeps the user on this screen, so
					// the commit can be tapped again.
					DialogUtil.closeProgressDialog();
				} else {
					// ErrorCode is read without a null check, so a response lacking it throws
					// here; only codes -1 to 4 are handled, and any other code only closes the
					// progress dialog.
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					// 下单失败的情况
					case -1:
						// Codes -1, 1, 3 and 4 all open PayFailActivity, end this screen and toast
						// the server's ErrorMessage.
						DialogUtil.closeProgressDialog();
						Intent serialFailIntent = new Intent(FirmDummyActivity.this,
								PayFailActivity.class);
						startActivity(serialFailIntent);
						finish();
						DialogUtil.closeProgressDialog();

						ToastUtils.show(FirmDummyActivity.this, result.get("ErrorMessage").getAsString());
						break;
					case 0:
						DialogUtil.closeProgressDialog();
						// The whole response object is mapped onto MyTask1, and its OrderID is
						// passed on as the "order_id" extra.
						Gson gson=new Gson();
						Type type=new TypeToken<MyTask1>(){}.getType();
						MyTask1 my1=gson.fromJson(result, type);
						
						Intent okIntent = new Intent(FirmDummyActivity.this, PaySuccessfullActivity.class);
						okIntent.putExtra("order_id", my1.OrderID);
						startActivity(okIntent);
						finish();
						break;
					case 1:
						Intent failIntent = new Intent(FirmDummyActivity.this,
								PayFailActivity.class);
						startActivity(failIntent);
						finish();
						DialogUtil.closeProgressDialog();

						ToastUtils.show(FirmDummyActivity.this, result.get("ErrorMessage").getAsString());
						break;
					case 2:
						DialogUtil.closeProgressDialog();
						// The account is signed in elsewhere: five stored user values are set to
						// empty strings before LoginActivity opens, so the login screen starts
						// without the old session.
						ToastUtils.show(FirmDummyActivity.this, "该账号已在别处登录");
						Intent intent = new Intent(FirmDummyActivity.this,
								LoginActivity.class);
						PreferencesUtil.putPreferences("user_uid", "", FirmDummyActivity.this);
						PreferencesUtil.putPreferences("user_token", "", FirmDummyActivity.this);
						PreferencesUtil.putPreferences("user_hoscode", "",FirmDummyActivity.this);
						PreferencesUtil.putPreferences("DoctorCode", "", FirmDummyActivity.this);
						PreferencesUtil.putPreferences("DoctorName", "", FirmDummyActivity.this);
						startActivity(intent);
						finish();
						break;
					case 3:
						Intent failIntent2 = new Intent(FirmDummyActivity.this,
								PayFailActivity.class);
						startActivity(failIntent2);
						finish();
						DialogUtil.closeProgressDialog();

						ToastUtils.show(FirmDummyActivity.this, result.get("ErrorMessage").getAsString());
						break;
					case 4:
						DialogUtil.closeProgressDialog();
						Intent failIntent3 = new Intent(FirmDummyActivity.this,
								PayFailActivity.class);
						startActivity(failIntent3);
						finish();
						DialogUtil.closeProgressDialog();
						ToastUtils.show(FirmDummyActivity.this, result.get("ErrorMessage").getAsString());
						break;
					default:
						DialogUtil.closeProgressDialog();
						break;
					}
				}
			}
		});
	}

	// 按手机返回键的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to main() so the user lands in PointShopActivity; the event is then still
		// passed to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 回到积分商城
	private void main() {
		// Starts the points mall and finishes this screen, so it is not left in the back stack.
		Intent intent = new Intent(FirmDummyActivity.this, PointShopActivity.class);
		startActivity(intent);
		finish();
	}
	
	
	// 页面统计
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng page statistics calls are paired here and in onPause so each visible period is
		// counted.
		MobclickAgent.onResume(this);
	}

	// 页面统计
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
