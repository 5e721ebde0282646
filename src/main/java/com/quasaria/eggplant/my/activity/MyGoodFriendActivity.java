/*
 * Shows a list of doctor friends: it fetches them from the DoctorFriends GetDoctorList endpoint,
 * sorts them with SortByName and hands them to MyGoodFriendAdapter. A QuickIndexBar scrolls to the
 * first friend whose name starts with the chosen pinyin letter. Fetches start in two ways: through
 * UpdataTokenUtil's token check from initWidget, onResume and onPause, or directly from
 * pull-to-refresh and load-more. A successful non-empty result is mirrored into the local Person
 * table, and when checkNetOK fails, onResume shows that stored copy instead. The persons field is
 * shared by the adapter feed, the index bar and item clicks, so it must stay in the adapter's
 * sorted order.
 */
package com.quasaria.eggplant.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.activity.AddDoctorFriendsActivity;
import com.quasaria.eggplant.messageinfo.activity.CaptureActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.MyQieZiCardActivity;
import com.quasaria.eggplant.my.adapter.Adapter_Show_MyFriend_Dialog;
import com.quasaria.eggplant.my.adapter.MyGoodFriendAdapter;
import com.quasaria.eggplant.my.adapter.adapter_dialog_MyGoodFriend;
import com.quasaria.eggplant.my.entity.DoctorList;
import com.quasaria.eggplant.my.entity.Person;
import com.quasaria.eggplant.my.entity.SortByName;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyGoodFriendActivity extends BaseActivity implements XListView.IXListViewListener {
	Adapter_Show_MyFriend_Dialog adapter_myfriend_dialog;

	private ImageView iv_goodfriend_search;//搜索好友图标
	private XListView lv_goodfriend_listview;
	private ImageView iv_fragment_my_goodfriends_false;

	private MyGoodFriendAdapter myGoodFriendAdapter;//适配器
	private RelativeLayout rl_my_goods_friends_list;

	private QuickIndexBar bar;

	private TextView tv_center;

	EditText et_myfriend_search;
	ImageView iv_myfriend_close;
	ImageView iv_myfriend_search;
	XListView lv_myfriend_listview;
	TextView tv_myfriend_cancel;

	/**
	 * Screen size in pixels, set at the end of onCreate and read only when the header add button
	 * is clicked.
	 */
	int width;
	int height;
	/**
	 * Friends currently shown, in sorted order; replaced as a whole by each successful fetch or
	 * offline load.
	 */
	private ArrayList<Person> persons = new ArrayList<>();
	/**
	 * Raw Person rows read from the local database when the network check fails.
	 */
	private List<Person> personsss = new ArrayList<>();
	/**
	 * Page number sent as PageIndex; a value of 1 makes the callback replace the adapter content
	 * with updata1 and toggle the empty-state image, while any other value goes to updata.
	 */
	private int PageIndex = 1;
	/**
	 * Popup menu labels, whose order fixes what positions 0, 1 and 2 open in StartDialog's click
	 * listener.
	 */
	public List<String> addlist = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygoodfriend);
		initHeader();
		initWidget();
		// This can follow initHeader because the listener that uses width and height only reads
		// them on a click.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels;
		addlist.add("添加朋友");
		addlist.add("扫一扫");
		addlist.add("我的茄子码");
	}
	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle("我的好友");
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addIMGRightBitmapListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is offset by a third of the screen width and a twelfth of its height,
				// e.g. 1080x1920 gives x 360 and y 160.
				StartDialog(width / 3, height / 12);

			}
		}, R.mipmap.patient_icon_add);
	}
	/**
	 * Builds a new dialog on every call, sized to the screen, and fills it with addlist.
	 */
	public void StartDialog(int wx, int hy) {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置可以通过点击Dialog外部关闭Dialog
		dialog.setCanceledOnTouchOutside(true);
		// 找到相应的布局文件
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_my_friend, null);
		// 拿到相应的ListView
		ListView dialoglistview = (ListView) view.findViewById(R.id.lv_dialog_my_friend);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialoglistview.getLayoutParams();
		// Makes room for three slots of height/12, one per addlist entry, e.g. 160*3 = 480 px tall
		// and 360 px wide on a 1080x1920 screen.
		params.height = ((height / 12) * 3);
		params.width = width / 3;
		dialoglistview.setLayoutParams(params);

		Window window = dialog.getWindow();
		// 获得Window对象的布局参数
		WindowManager.LayoutParams lp = window.getAttributes();
		// With top gravity, lp.y is the distance down from the top edge of the screen.
		window.setGravity(Gravity.TOP);
		// 设置x,y坐标
		lp.x = wx;
		lp.y = hy;
		// 将属性设置给窗体
		window.setAttributes(lp);
		dialog.setContentView(view);
		// 加载并展示adapter
		adapter_dialog_MyGoodFriend Adapter = new adapter_dialog_MyGoodFriend(this, width, height);
		dialoglistview.setAdapter(Adapter);
		//初始化集合，放数据
		Adapter.resradd(addlist);
		dialog.show();
		dialoglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions follow addlist order; any other position does nothing.
				switch (position) {
					case 0:
						startActivity(new Intent(MyGoodFriendActivity.this,
								AddDoctorFriendsActivity.class));
						break;
					case 1:
						startActivity(new Intent(MyGoodFriendActivity.this, CaptureActivity.class));
						break;
					case 2:
						startActivity(new Intent(MyGoodFriendActivity.this, MyQieZiCardActivity.class));
						break;
				}
			}
		});
	}
	@Override
	public void initWidget() {
		iv_goodfriend_search= (ImageView) findViewById(R.id.iv_goodfriend_search);
		lv_goodfriend_listview= (XListView) findViewById(R.id.lv_goodfriend_listview);
		iv_fragment_my_goodfriends_false= (ImageView) findViewById(R.id.iv_fragment_my_goodfriends_false);
		rl_my_goods_friends_list= (RelativeLayout) findViewById(R.id.rl_my_goods_friends_list);
		lv_goodfriend_listview.setPullLoadEnable(true); // 启动加载更多
		lv_goodfriend_listview.setPullRefreshEnable(true); // 启用下拉刷新
		lv_goodfriend_listview.setXListViewListener(this);
		bar = (QuickIndexBar) findViewById(R.id.bar);
		bar.setListenner(new QuickIndexBar.OnletterUpdateListenner() {
			@Override
			public void onLetterUpdate(String letter) {
				showLetter(letter);
 				// Walks the friends in display order and stops at the first whose uppercased first
 				// pinyin letter equals the touched letter.
 				for(int i=0;i<persons.size();i++){
					 String ss=PinyinUtils.converterToFirstSpell(persons.get(i).getWorkerName()).toUpperCase().charAt(0)+"";
					// This check sits inside the loop, so when persons is empty, touching "#"
					// selects nothing.
					if(TextUtils.equals(letter,"#")){
						lv_goodfriend_listview.setSelection(0);
					}
					if (TextUtils.equals(letter,ss)) {
						Log.d("i", i + "");
						// The same one-row shift as in the item click handler, which subtracts
						// one, so list row 0 is never a person.
						lv_goodfriend_listview.setSelection(i + 1);
						break;
					}
				}

					}
				});
		iv_goodfriend_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyGoodFriendActivity.this,MyGoodFriendSerach.class);
				startActivity(intent);

			}
		});
		//刷新token
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		// The listener's getSearchResultData call is the only fetch started from initWidget; it
		// runs when UpdataTokenUtil invokes UpdataToken.
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getSearchResultData();
				return token;
			}});
			updataTokenUtil.IsTokenEfficacy(this);
		myGoodFriendAdapter=new MyGoodFriendAdapter(this);
		lv_goodfriend_listview.setAdapter(myGoodFriendAdapter);
		Log.d("size",persons.size()+"");

		tv_center=(TextView)findViewById(R.id.tv_center);

		lv_goodfriend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyGoodFriendActivity.this,MessageDoctorActivity.class);
				// Converts the list position back to an index in persons by removing the leading
				// row.
				intent.putExtra("workcode",persons.get(position-1).WorkerCode);
				startActivity(intent);
			}
		});
	}
	/**
	 * Created during construction on the UI thread, so its delayed runnables may change views.
	 */
	private Handler mHandler =new Handler();
	private Thread cacheThread = null;

	protected void showLetter(String letter) {
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText(letter);
		mHandler.removeCallbacksAndMessages(null); //防止多个消息进行切换。应该后一个发出的请求覆盖前面未发出的请求
		// Tapping A and then B within a second cancels A's pending hide, so B stays visible for a
		// full second after its own tap.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tv_center.setVisibility(View.GONE);
			}
		},1000);

	}
	@Override
	public void setWidgetState() {

	}

	@Override
	public void onClick(View v) {

	}
	/**
	 * Sends one signed page request and updates the list, the cache and the empty state from the
	 * reply.
	 */
	private void getSearchResultData() {
		initjson();
		map.put("PageIndex", PageIndex+"");
		map.put("PageSize", "20");
		json.addProperty("PageIndex", PageIndex);
		json.addProperty("PageSize", 20);
		// The signature is computed from map, so PageIndex and PageSize must be put into map
		// before this line; the JSON body carries the same values.
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(this)
				.load("https://api.example/1.4.2/api/DoctorFriends/GetDoctorList")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a network or parse failure, only the progress dialog and
						// SimpleDataExample are touched; the current list stays as it is.
						if (e != null) {
							closeProgressDialog();
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1",MyGoodFriendActivity.this);
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1",MyGoodFriendActivity.this,lv_goodfriend_listview);
							return;
						}else{
							Log.d("111",result+"");
							// ErrorCode 0 is success, 2 means the account is signed in elsewhere,
							// and -1, 1, 3 and 4 show the server's ErrorMessage.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
								case -1:
									closeProgressDialog();
									ToastUtils.show(MyGoodFriendActivity.this,result.get("ErrorMessage").getAsString());
									break;
								case 0:
									closeProgressDialog();
									Gson gson=new Gson();
									Type type=new TypeToken<DoctorList>(){}.getType();
									DoctorList dList=gson.fromJson(result,type);
									// The page's doctors replace persons outright rather than
									// being appended to it.
									persons =dList.doctorList;
									if(persons.size()==0){
										bar.setVisibility(View.GONE);
									}else{
										// The list is cached before it is sorted, and the cache
										// write finishes inside this call.
										cacheDataToLocal(persons);
										Collections.sort(persons,new SortByName());
									}
									// On the first page, the empty image and the list layout are
									// shown in turn, depending on whether any friend came back.
									if(PageIndex==1){
										if(persons.size()==0){
											iv_fragment_my_goodfriends_false.setVisibility(View.VISIBLE);
											rl_my_goods_friends_list.setVisibility(View.GONE);
										}else{
											iv_fragment_my_goodfriends_false.setVisibility(View.GONE);
											rl_my_goods_friends_list.setVisibility(View.VISIBLE);
										}
										myGoodFriendAdapter.updata1(persons);
									}else{
										myGoodFriendAdapter.updata(persons);
									}
									break;
								case 1:
									closeProgressDialog();
									ToastUtils.show(MyGoodFriendActivity.this,result.get("ErrorMessage").getAsString());
									break;
								case 2:
									closeProgressDialog();
									ToastUtils.show(MyGoodFriendActivity.this, "该账号已在别处登录");
									// Clears the stored uid, token, hospital code and doctor code
									// and name before opening the login screen and closing this
									// one.
									Intent intent = new Intent(MyGoodFriendActivity.this, LoginActivity.class);
									PreferencesUtil.putPreferences("user_uid", "", MyGoodFriendActivity.this);
									PreferencesUtil.putPreferences("user_token", "", MyGoodFriendActivity.this);
									PreferencesUtil.putPreferences("user_hoscode", "", MyGoodFriendActivity.this);
									PreferencesUtil.putPreferences("DoctorCode", "", MyGoodFriendActivity.this);
									PreferencesUtil.putPreferences("DoctorName", "", MyGoodFriendActivity.this);
									startActivity(intent);
									finish();
									break;
								case 3:
									closeProgressDialog();
									ToastUtils.show(MyGoodFriendActivity.this,result.get("ErrorMessage").getAsString());
									break;
								case 4:
									closeProgressDialog();
									ToastUtils.show(MyGoodFriendActivity.this,result.get("ErrorMessage").getAsString());
									break;
							}
							// Runs after every ErrorCode branch, including the sign-out branch.
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1",MyGoodFriendActivity.this);
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1",MyGoodFriendActivity.this,lv_goodfriend_listview);
						}
					}
				});
	}
	@Override
	public void onRefresh() {
		getSearchResultData();
		PageIndex=1;
	}

	@Override
	public void onLoadMore() {
		getSearchResultData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Online, the data comes from the server after a token check; offline, it comes from the
		// local Person table.
		if(checkNetOK()){
			UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
			updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
				@Override
				public String UpdataToken(String token) {
					getSearchResultData();
					return token;
				}});
			updataTokenUtil.IsTokenEfficacy(this);
		}else{
			//从本地取数据
			personsss = Eggplant.db.findAll(Person.class);
			Log.d("personsss",personsss.toString());
			List<Person> list=new ArrayList<>();
			for(int i=0;i<personsss.size();i++){
				list.add(personsss.get(i));
			}
			Collections.sort(list,new SortByName());
			// persons gets its own copy in the same sorted order, so the index bar and clicks line
			// up with the adapter rows.
			persons = new ArrayList<>(list);
			myGoodFriendAdapter.updata1(list);
			if(list.size()==0){
				iv_fragment_my_goodfriends_false.setVisibility(View.VISIBLE);
				rl_my_goods_friends_list.setVisibility(View.GONE);
			}else{
				iv_fragment_my_goodfriends_false.setVisibility(View.GONE);
				rl_my_goods_friends_list.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen also runs a token check, and its listener starts a fetch.
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				getSearchResultData();
				return token;
			}});
		updataTokenUtil.IsTokenEfficacy(this);
	}

	//缓存数据
	public void cacheDataToLocal(final List<Person> personss){
		// Syncs the local Person table with the fetched list by deleting rows whose Id is absent
		// from it, then updating or saving each fetched person.
		cacheThread =new Thread(new Runnable() {
			@Override
			public void run() {
				//取数据库中的数据
				List<Person> personList = Eggplant.db.findAll(Person.class);
				//准备删除不在集合中的数据
				for (int i = 0; i < personss.size(); i++) {
					// personList is read once, before the loop, so rows deleted on one pass are
					// checked and deleted again on later passes.
					for (int j = 0; j < personList.size(); j++) {
						// A stored row is stale when no fetched person has the same Id.
						boolean stale = true;
						for (Person person : personss) {
							if (person.Id == personList.get(j).Id) {
								stale = false;
							}
						}
						if(stale) {
							Eggplant.db.delete(personList.get(j));
						}
					}
					// When the stored and fetched counts match, each person is updated; otherwise
					// each is saved, e.g. 2 stored and 3 fetched gives three saves.
					if(personList.size()==personss.size()){
						Eggplant.db.update(personss.get(i));
					}else{
						Eggplant.db.save(personss.get(i));
					}

				}
				Log.d("huancunhou",""+Eggplant.db.findAll(Person.class).size());
				Log.d("huancunhou",""+Eggplant.db.findAll(Person.class).toString());
			}
		});

		// run() executes the body on the calling thread before returning, unlike start().
		cacheThread.run();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the reference to the last cache thread.
		cacheThread = null;
	}
}
