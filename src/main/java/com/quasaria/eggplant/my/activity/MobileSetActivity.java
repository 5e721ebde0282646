/*
 * Shows whether the account has a bound phone number and routes the user to bind one or to change
 * it. onCreate reads the isbind and phone extras, builds the header, then initWidget sets the
 * status text, icon and button label from isbind. A button click picks the next screen by
 * comparing the status text with the unbound message, so both depend on the same string, and this
 * screen finishes after starting either one.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;

/**
* @Title: MobileSetActivity.java
* @Package com.quasaria.eggplant.my.activity
* @Description: 绑定手机号设置界面
*/
public class MobileSetActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_bind_phone;
	private ImageView iv_bind_is;
	private TextView tv_mobphont_statue;
	String isbind;
	String phone;
	/**
	 * Intent extra keys; callers send "1" under ISBIND for a bound number and the number itself
	 * under PHINE.
	 */
	public static final String ISBIND = "isbind";
	public static final String PHINE = "phone";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_set);
		isbind = getIntent().getStringExtra(ISBIND);
		phone = getIntent().getStringExtra(PHINE);
		// The extras are read before initWidget, which needs isbind to pick the layout state.
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_safe_mobile_title));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main();
			}
		});
	}

	@Override
	public void initWidget() {
		btn_bind_phone = (Button) findViewById(R.id.btn_bind_phone);
		iv_bind_is = (ImageView) findViewById(R.id.iv_bind_is);
		tv_mobphont_statue = (TextView) findViewById(R.id.tv_mobphont_statue);
		// The caller must supply the ISBIND extra, since equals is called on it directly; any
		// value other than "1" shows the unbound state.
		if (isbind.equals("1")) {
			tv_mobphont_statue.setText("您的手机号: "+phone);
			iv_bind_is.setImageResource(R.drawable.ture_icon_after);
			btn_bind_phone.setText("更换手机号");
		}else {
			tv_mobphont_statue.setText("没有绑定手机号");
			iv_bind_is.setImageResource(R.drawable.falseicon);
			btn_bind_phone.setText("绑定手机号");
		}
	}

	@Override
	public void setWidgetState() {
		btn_bind_phone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bind_phone:
				// The choice rests on the label set in initWidget, so changing that text there
				// also changes which screen opens here.
				if (tv_mobphont_statue.getText().toString().equals("没有绑定手机号")) {
					Intent intent=new Intent(MobileSetActivity.this, BindingPhoneNumber.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent=new Intent(MobileSetActivity.this, RegexPwordActivity.class);
					// The change path goes to RegexPwordActivity with "0" under the is_emial_phone
					// key.
					intent.putExtra("is_emial_phone","0");
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
		}
	}

	private void getData(){
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key and the header icon both end up in main.
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void main(){
		finish();
	}

}
