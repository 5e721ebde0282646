/*
 * A point-shop screen that hosts the shop's goods pages in a WebView and adds a native bar for
 * picking a quantity and starting an exchange. After a token check, getISShop stores whether the
 * user may pay and getPoint fetches the point balance, then loads either the goods list or,
 * through getPointDetail, one item. Page scripts call back through MyInterface, which switches to
 * detail mode or reports paging. Every view change is routed through the handler's message codes.
 * The shared fields (balance, item data, quantity, running total, pay flag) are written by the
 * network callbacks and read by the click and key handlers.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.my.activity.DoctorActivity;
import com.quasaria.eggplant.my.entity.GoodsListPageData;
import com.quasaria.eggplant.my.entity.Point;
import com.quasaria.eggplant.my.membership_point.entity.MyTask1;
import com.quasaria.eggplant.my.membership_point.entity.PointShop;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class PointShopActivity extends BaseActivity {
	public static final String POINT_SHOP_HASPITAL = "point_shop_haspital";

	public static final String POINT_SHOP_DOCTOR = "point_shop_doctor";

	private TextView tv_point_shop_counts, tv_point_shop_need_point, tv_immediately_exchange, tv_point_shop_away, tv_point_shop_nsufficient;

	private ImageView iv_point_shop_add, iv_point_shop_mitigation;

	private String point_shop_haspital, point_shop_doctor;

	private RelativeLayout rl_point_shop_away,  rl_point_not_shop_away;

	PullToRefreshLayout pullToRefreshLayout;

	/**
	 * 0 sends the exchange to FirmOrderActivity and 1 to FirmDummyActivity; any other value makes
	 * the exchange button do nothing.
	 */
	private int IsPhoneCharge;

	/**
	 * Page count reported by the page; it starts at 20 so the first load-more, with index 0,
	 * always asks the page for the next page.
	 */
	private int counts = 20;

	private int index;

	public String ID;

	public String GoodsImage;
	
	/**
	 * Balance as the string parsed from the balance response; the add button converts it with
	 * Integer.valueOf, so it must already hold a number by then.
	 */
	public String PointBlance;

	public String GoodsName;

	public int PointPrice;

	public int Stock;

	public int State;

	public int OrderCount;

	public int MaxLimit;
	
	public int PointBlances;

	/**
	 * 1 while the goods list is shown, 2 once the page has opened an item detail; back navigation
	 * and load-more branch on it.
	 */
	private int type = 1;

	/**
	 * Quantity chosen; it is reset to 1 on every resume and kept at 1 or more.
	 */
	private int number = 1;

	/**
	 * Running total, number times PointPrice, used by the add button to test whether one more unit
	 * is affordable.
	 */
	int count2 = 0;

	/**
	 * Starts true and is replaced by the server's answer in getISShop, so checks made before that
	 * reply treat the user as allowed.
	 */
	boolean AllowPay = true;

	RelativeLayout rl_navigation;

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_shop);
		initHeader();
		initWidget();
		setWidgetState();
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		// getISShop and getPoint("") are started only from this listener, with an empty title so
		// the balance call ends in loading the goods list.
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String Token) {
				getISShop();
				getPoint("");
				return Token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);

	}

	/**
	 * A Handler built with no Looper argument uses the creating thread's looper, so code from
	 * other threads (such as the JavaScript bridge) posts here to touch views. what 1 shows
	 * quantity and total, 2 stores paging and ends load-more, 3 and 4 end load-more with other
	 * result codes, 5 and 6 show a notice.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int nub = msg.arg1;
				int number = msg.arg2;
				tv_point_shop_counts.setText(nub + "");
				tv_point_shop_need_point.setText("合计:" + number + "积分");
				break;
			case 2:
				counts = msg.arg1;
				index = msg.arg2;
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			case 3:
				pullToRefreshLayout.loadmoreFinish(2);
				break;
			case 4:
				pullToRefreshLayout.loadmoreFinish(3);
				break;
			case 5:
				String point = "积分不足，快去<font color='#9A6EB5'>赚积分</font>吧";
				tv_point_shop_away.setText(Html.fromHtml(point));
				tv_point_shop_nsufficient.setVisibility(View.GONE);
				break;
			case 6:
				String source = "认证后才能兑换商品，马上去<font color='#9A6EB5'>认证</font>吧!";
				tv_point_shop_away.setText(Html.fromHtml(source));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_poient_shop));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					finish();
					break;
				// In detail mode, going back starts a fresh instance, whose type is 1, to show the
				// list again, then finishes this one.
				case 2:
					Intent intent = new Intent(PointShopActivity.this, PointShopActivity.class);
					startActivity(intent);
					finish();

					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the header back button: finish in list mode, restart as a list in detail mode;
		// false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (type) {
			case 1:
				finish();
				break;
			case 2:
				Intent intent = new Intent(PointShopActivity.this, PointShopActivity.class);
				startActivity(intent);
				finish();

				break;

			default:
				break;
			}
		}
		return false;
	}

	@Override
	public void initWidget() {
		rl_point_not_shop_away = (RelativeLayout) findViewById(R.id.rl_point_not_shop_away);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(new Onclick());
		webView = (WebView) findViewById(R.id.ll_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new SampleWebViewClient());
		// Page scripts reach MyInterface as the object "native".
		webView.addJavascriptInterface(new MyInterface(), "native");
		rl_navigation = (RelativeLayout) findViewById(R.id.rl_navigation);
		tv_point_shop_counts = (TextView) findViewById(R.id.tv_point_shop_counts);
		iv_point_shop_add = (ImageView) findViewById(R.id.iv_point_shop_add);
		tv_point_shop_need_point = (TextView) findViewById(R.id.tv_point_shop_need_point);
		tv_immediately_exchange = (TextView) findViewById(R.id.tv_immediately_exchange);
		rl_point_shop_away = (RelativeLayout) findViewById(R.id.rl_point_shop_away);
		tv_point_shop_away = (TextView) findViewById(R.id.tv_point_shop_away);
		tv_point_shop_nsufficient = (TextView) findViewById(R.id.tv_point_shop_nsufficient);
		iv_point_shop_mitigation = (ImageView) findViewById(R.id.iv_point_shop_mitigation);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Resetting here means returning from another screen shows quantity 1 and a total of one
		// unit's price (0 until a detail has loaded).
		number = 1;
		count2 = PointPrice;
		sendUrl(1, number, count2);
	}

	@Override
	public void setWidgetState() {
		rl_navigation.setVisibility(View.GONE);
		rl_point_shop_away.setVisibility(View.GONE);
		iv_point_shop_mitigation.setOnClickListener(this);
		iv_point_shop_add.setOnClickListener(this);
		tv_immediately_exchange.setOnClickListener(this);
		rl_point_shop_away.setOnClickListener(this);
	}
	
	
	/**
	 * Hands the chosen item to FirmOrderActivity with every value as a string extra, then closes
	 * this screen; GoDummy does the same for FirmDummyActivity.
	 */
	public void GoBalance(){
		Intent intent = new Intent(getApplicationContext(), FirmOrderActivity.class);
		intent.putExtra("goodsId", ID);
		intent.putExtra("goodsImage", GoodsImage);
		intent.putExtra("goodsNumber", String.valueOf(number));
		intent.putExtra("goodsPiont", String.valueOf(PointPrice));
		intent.putExtra("goodsIsdummy", String.valueOf(IsPhoneCharge));
		intent.putExtra("goodsName", GoodsName);
		startActivity(intent);
		finish();
	}
	
	public void GoDummy(){
		Intent intent = new Intent(getApplicationContext(), FirmDummyActivity.class);
		intent.putExtra("goodsId", ID);
		intent.putExtra("goodsImage", GoodsImage);
		intent.putExtra("goodsNumber", String.valueOf(number));
		intent.putExtra("goodsPiont", String.valueOf(PointPrice));
		intent.putExtra("goodsIsdummy", String.valueOf(IsPhoneCharge));
		intent.putExtra("goodsName",  GoodsName);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_point_shop_mitigation:
			// Decrement floored at 1; e.g. number 3 at price 50 gives 2 and a total of 100.
			if (number <= 1) {
				number = 1;
			} else {
				number--;
			}
			int counts = number * PointPrice;
			count2 = counts;
			Message message = handler.obtainMessage();
			message.what = 1;
			message.arg1 = number;
			message.arg2 = counts;
			handler.sendMessage(message);
			break;
		case R.id.iv_point_shop_add:
			// Checks run in order and the first failing one shows its notice: not verified, one
			// more unit unaffordable, stock reached, purchase limit reached.
			PointBlances=Integer.valueOf(PointBlance);
			int need = (MaxLimit - OrderCount);
			if (!AllowPay) {
				ToastUtils.show(getApplicationContext(), "用户未认证");
			} else if ((PointBlances - count2) < PointPrice) {
				ToastUtils.show(getApplicationContext(), "积分余额不足");
			} else if (number >= Stock) {
				ToastUtils.show(getApplicationContext(), "库存数量不足");
			} else if (MaxLimit != 0 && number >= need) {
				ToastUtils.show(getApplicationContext(), "超出最大限购数量");

			} else {

				number++;
				count2 = number * PointPrice;
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = number;
				msg.arg2 = count2;
				handler.sendMessage(msg);
			}
			break;
		case R.id.tv_immediately_exchange:
			if (!AllowPay) {
				ToastUtils.show(getApplicationContext(), "用户未认证");
			}else{
				switch (IsPhoneCharge) {
					case 0:
						GoBalance();
						break;
					case 1:
						GoDummy();
						break;
				}
			}
			break;
		case R.id.rl_point_shop_away:
			// An unverified user is sent to DoctorActivity; a verified one, who sees this bar only
			// when short of points, goes to MyTask.
			if(!AllowPay){
				Intent intent = new Intent(this, DoctorActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(getApplicationContext(), MyTask.class);
				startActivity(intent);
				finish();
			}
		
			break;
		default:
			break;
		}
	}

	public void Detail() {
		Intent intent = new Intent(getApplicationContext(), FirmOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * Chooses which bars are shown for a detail; the type comes from getPointDetail: 4 for
	 * unverified, 0 for short of points, otherwise the item's State. 0 and 4 also post a notice
	 * through the handler, and any value not listed (such as 2) leaves the layout as it was.
	 */
	public void SetDetail(int type) {
		switch (type) {
		case 0:
			sendUrl(5, 0, 0);
			rl_point_shop_away.setVisibility(View.VISIBLE);
			rl_navigation.setVisibility(View.VISIBLE);
			rl_point_not_shop_away.setVisibility(View.GONE);
			break;
		case 1:
			rl_point_shop_away.setVisibility(View.GONE);
			rl_navigation.setVisibility(View.VISIBLE);
			rl_point_not_shop_away.setVisibility(View.VISIBLE);
			break;
		case 3:
			rl_point_shop_away.setVisibility(View.GONE);
			rl_navigation.setVisibility(View.GONE);
			break;
		case 4:
			sendUrl(6, 0, 0);
			rl_point_shop_away.setVisibility(View.VISIBLE);
			rl_navigation.setVisibility(View.VISIBLE);
			rl_point_not_shop_away.setVisibility(View.GONE);
			tv_point_shop_nsufficient.setVisibility(View.GONE);
			break;
		}
	}
	
	public void getPoint(String title){
		showProgressDialog(this);
		initjson();
		// The signature is computed from map, so a field added to the body must be put in map
		// first, as getPointDetail does with ID.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Log.d("jsonstatue", json.toString());
		Ion.with(getApplicationContext()).load("https://api.pointmall.example/1.4.2/api/Point/GetPointBalance").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				// A transport failure only closes the progress dialog, with no message to the
				// user.
				if (e != null) {
					closeProgressDialog();
				} else {
					Log.d("resultstatue", result + "");
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case 0:
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<Point>() {
						}.getType();
						Point point = gson.fromJson(result, type);
						PointBlance=point.PointBlance;
						// A non-empty title is a goods ID from loadGoodsDetail, so the balance is
						// fetched first and then the detail; an empty title loads the list page
						// with the balance in its query string.
						if(!title.equals("")){
							ID=title;
							getPointDetail(title);
						}else{
							webView.loadUrl("https://vip.pointmall.example/App/Goods/GoodsList?PointBalance=" + PointBlance);
						}
						break;
					// Non-zero codes close the dialog and either show the server's ErrorMessage or
					// a fixed text; code 2 closes it silently.
					case -1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), "数据加载失败");
						break;
					case 2:
						closeProgressDialog();
						break;
					case 3:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 4:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					}
				}

			}
		});
		
	}
	
	public void getISShop() {
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
	
		// Asks the server whether this user may pay; the result only updates AllowPay, which later
		// decides the notices and whether the exchange and add buttons work.
		Ion.with(getApplicationContext()).load(URLH5Utile.getUrl("https://vip.pointmall.example/api/OpenApi_User/WhetherAllowPay")).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					closeProgressDialog();
				} else {
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case 0:
						closeProgressDialog();
						Gson gson = new Gson();
						Type type = new TypeToken<MyTask1>() {
						}.getType();
						MyTask1 point = gson.fromJson(result, type);
						AllowPay = point.AllowPay;

						break;
					case -1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), "数据加载失败");
						break;
					case 2:
						closeProgressDialog();
						break;
					case 3:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 4:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					}
				}

			}
		});
	}

	
	public void getPointDetail(String GoodID) {
		showProgressDialog(this);
		initjson();
		// ID goes into both map and json before signing so the signature covers it.
		map.put("ID", GoodID);
		json.addProperty("ID", GoodID);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Log.d("json555", "" + json.toString());
		Ion.with(getApplicationContext()).load(URLH5Utile.getUrl("https://vip.pointmall.example/api/OpenApi_Goods/GetGoodsDetail")).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					closeProgressDialog();
				} else {
					Log.d("result555", result + "");
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					case 0:
						closeProgressDialog();
						Gson gson1 = new Gson();
						Type type1 = new TypeToken<MyTask1>() {
						}.getType();
						MyTask1 register = gson1.fromJson(result, type1);
						PointShop pointShop = register.goodModel;
						ID = pointShop.ID;
						MaxLimit = pointShop.MaxLimit;
						OrderCount = pointShop.OrderCount;
						PointPrice = pointShop.PointPrice;
						IsPhoneCharge = pointShop.IsPhoneCharge;
						Stock = pointShop.Stock;
						State = pointShop.State;
						GoodsName = pointShop.GoodsName;
						GoodsImage = pointShop.GoodsImage;
						// The total restarts at one unit's price, matching the quantity of 1 shown
						// in the message below.
						count2=PointPrice;
						
						// Verification is tested before balance, so an unverified user with too
						// few points still sees the certification notice.
						if (!AllowPay) {
							SetDetail(4);
						} else if (Integer.valueOf(PointBlance) < PointPrice) {
							SetDetail(0);
						} else {
							SetDetail(State);
						}
						Message message = handler.obtainMessage();
						message.what = 1;
						message.arg1 = number;
						message.arg2 = PointPrice;
						handler.sendMessage(message);
						break;
					case -1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 1:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), "数据加载失败");
						break;
					case 2:
						closeProgressDialog();
						break;
					case 3:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					case 4:
						closeProgressDialog();
						ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
						break;
					}
				}

			}
		});
	}

	/**
	 * Posts a message with the given code and arguments to the handler; no network call is made
	 * here.
	 */
	public void sendUrl(int what, int agr1, int arg2) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = agr1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	/**
	 * Static, so it holds no reference to the activity.
	 */
	private static class SampleWebViewClient extends WebViewClient {

		private static final String SHOP_HOST = "vip.pointmall.example";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			// Only http or https links to the shop host stay in the WebView; other hosts, other
			// schemes and URLs without a scheme or host go to an ACTION_VIEW intent.
			if (scheme != null && host != null
					&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
					&& host.equalsIgnoreCase(SHOP_HOST)) {
				view.loadUrl(url);
				return true;
			}
			try {
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				Log.d("PointShopActivity", "no activity for " + url);
			}
			// Returning true in both branches means the WebView never loads a URL on its own.
			return true;
		}
	}

	public class MyInterface {

		@JavascriptInterface
		public void getString(String title) {

		}

		@JavascriptInterface
		public void loadGoodsDetail(String title) {
			// Switches to detail mode before fetching, so back and load-more act on the detail
			// from now on.
			type = 2;
			getPoint(title);
		}

		@JavascriptInterface
		public void loadNextPageComplete(String title) {
			// The page passes a JSON string with PageCount and PageIndex; the values go through
			// the handler so load-more is finished on the handler's thread.
			Gson gson = new Gson();
			Type type = new TypeToken<GoodsListPageData>() {
			}.getType();
			GoodsListPageData point = gson.fromJson(title, type);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = point.PageCount;
			msg.arg2 = point.PageIndex;
			handler.sendMessage(msg);
		}

		
		@JavascriptInterface
		public void jumpToOrderList() {
			Intent intent = new Intent(getApplicationContext(), MyPoient.class);
			// The key contains a space as written; the receiving screen must read the same key.
			intent.putExtra("my_point_ current", 1);
			intent.putExtra("my_point", PointBlance);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Listener for the pull layout: pull-down only ends the refresh through message 4, without
	 * reloading anything.
	 */
	class Onclick implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			Message message = handler.obtainMessage();
			message.what = 4;
			handler.sendMessage(message);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			switch (type) {
			case 1:
				// While more pages remain, the page's loadNextPage script is asked for the next
				// one, and load-more ends only when the page reports back via
				// loadNextPageComplete; on the last page, or with no pages, it ends at once with
				// message 3.
				if (counts != index && counts > 0) {
					webView.loadUrl("javascript:loadNextPage()");
				} else {
					Message message = handler.obtainMessage();
					message.what = 3;
					handler.sendMessage(message);
				}
				break;
			case 2:
				// A detail page has no paging, so load-more ends at once.
				Message message = handler.obtainMessage();
				message.what = 4;
				handler.sendMessage(message);
				break;
			}
		}
	}

}
