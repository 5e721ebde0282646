/*
 * Shows a fixed web page in a WebView under a titled header whose left image closes the screen.
 * onCreate starts the analytics and push agents first, then builds the header, the widgets and the
 * widget state in that order. The resume and pause hooks report the screen's visibility to the
 * analytics agent.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 服务条款
 */
public class ServiceWebViewActivity extends BaseActivity {
	
	private WebView wv_service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_server);
		
		
		/*统计umeng*/
		MobclickAgent.updateOnlineConfig(getApplicationContext());
		// Reports the app start to the push agent on every creation of this screen.
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		
		initHeader();
		// 初始化控件
		initWidget();
		// 设置控件的属性和按钮
		setWidgetState();
	}

	/**
	 * 标题栏
	 */
	@Override
	public void initHeader() {
		// Runs before setTitle and the left-image listener so the header they act on is set up.
		inittHeaderWidget();
		setTitle(getString(R.string.webView_server_title));
		addIMGLeftListener(new View.OnClickListener() {

			public void onClick(View v) {
				ServiceWebViewActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initWidget() {
		wv_service = (WebView)findViewById(R.id.wv_service);
		// The page loads as soon as the view is found; setWidgetState adds no further WebView
		// settings.
		wv_service.loadUrl("http://api.doctorapp.example/fwtk.html");
	}

	/**
	 * 设置控件属性
	 */
	@Override
	public void setWidgetState() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	
    private void about(){
    	Intent intent = new Intent(this,AboutActivity.class);
    	startActivity(intent);
    	finish();
    }
    
    protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics agent can time this screen.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
