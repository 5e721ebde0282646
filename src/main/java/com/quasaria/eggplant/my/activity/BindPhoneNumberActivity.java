/*
 * Sets the phone-binding layout and looks up its number text, status image and unbound-label
 * views, but assigns them no values here. The header, click and both phone handlers are empty, and
 * the result callback only passes through to the superclass.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;

public class BindPhoneNumberActivity extends BaseActivity{

	private TextView textView;
	private ImageView bind_status_img;
	private TextView wei_bang_ding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_modle_number);
		initWidget();
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
		textView = (TextView) findViewById(R.id.bind_my_mobile_number);
		bind_status_img = (ImageView) findViewById(R.id.bind_status_img);
		wei_bang_ding = (TextView) findViewById(R.id.wei_bang_ding);
	}

	@Override
	public void setWidgetState() {
	}

	@Override
	public void onClick(View v) {
	}

	//更换手机号码
	public void changeMyMobileNumber(View view){
	}
	
	//绑定手机号码
	public void bindMyMobileNum(View view){
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
