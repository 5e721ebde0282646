/*
 * Searches the signed-in doctor's friends as the user types and opens a chat screen for the tapped
 * result. Each text change first runs a token-validity check, and that check's callback sends a
 * signed JSON search request with the current box text. A reply is shown only if it still matches
 * the box. It then replaces the held result list and the adapter's data together, so list taps and
 * the data stay aligned. Error code 2 clears the stored login values and sends the user to the
 * login screen. A short timer opens the soft keyboard after launch.
 */
package com.quasaria.eggplant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.my.adapter.MyGoodFriendSerachAdapter;
import com.quasaria.eggplant.my.entity.APICommonHospitalDoctors;
import com.quasaria.eggplant.my.entity.SerachList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registering as the list's listener makes the pull-to-refresh gesture call onRefresh.
 */
public class MyGoodFriendSerach extends BaseActivity implements XListView.IXListViewListener {
    private ImageView iv_myfriend_search,iv_myfriend_clean;
    private EditText et_myfriend_search;
    private TextView tv_myfriend_cancel;
    private XListView lv_myfriend_listview;
    /**
     * Page number sent with each search, as a string in the signature map and as a number in the
     * JSON body; onRefresh sets it back to 1.
     */
    private int PageIndex=1;
    /**
     * Holds the list from the last accepted reply; the item-click handler indexes into it, so it
     * must be the same list last handed to the adapter.
     */
    private List<APICommonHospitalDoctors> mygoodfriendserach=new ArrayList<>();
    private MyGoodFriendSerachAdapter mygoodfriendserachadapter;
    private  String searchComon="";
    public static final String SearchComon="searchComon";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mygoodfriend_showserach);
        initWidget();
        setWidgetState();
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        iv_myfriend_search=(ImageView)findViewById(R.id.iv_myfriend_search);
        et_myfriend_search=(EditText) findViewById(R.id.et_myfriend_search);
        iv_myfriend_clean=(ImageView) findViewById(R.id.iv_myfriend_clean);
        tv_myfriend_cancel=(TextView)findViewById(R.id.tv_myfriend_cancel);

        lv_myfriend_listview=(XListView)findViewById(R.id.lv_myfriend_listview);

        // The adapter is attached before the text watcher is added, so any search reply already
        // has a list to fill.
        mygoodfriendserachadapter=new MyGoodFriendSerachAdapter(this);
        lv_myfriend_listview.setAdapter(mygoodfriendserachadapter);
        et_myfriend_search.addTextChangedListener(textWatcher);

        lv_myfriend_listview.setPullLoadEnable(true);
        lv_myfriend_listview.setPullRefreshEnable(true);
        lv_myfriend_listview.setXListViewListener(this);
        lv_myfriend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MyGoodFriendSerach.this, MessageDoctorActivity.class);
                // The tapped position is reduced by one before indexing, so position 1 maps to the
                // first entry of the current result list.
                intent.putExtra("workcode",mygoodfriendserach.get(position-1).DoctorFriendCode);
                startActivity(intent);
            }
        });

        iv_myfriend_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher, so clearing also starts a new search
                // for an empty string.
                et_myfriend_search.setText("");
            }
        });
        tv_myfriend_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void setWidgetState() {
        // TimerTask runs on the timer's own thread, so after the 200 ms delay the work is posted
        // back to the edit box's UI thread, where views and the input method may be touched.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {

                et_myfriend_search.post(new Runnable() {
                    public void run() {
                        showKeyboard(et_myfriend_search);
                    }
                });

            }

        }, 200);

    }

    public void showKeyboard(EditText et) {

        // Nothing happens when no view is given.
        if (et != null) {
            //设置可获得焦点
            et.setFocusable(true);
            et.setFocusableInTouchMode(true);
            //请求获得焦点
            et.requestFocus();
            //调用系统输入法
            InputMethodManager inputManager = (InputMethodManager) et
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focus is requested first because the input method attaches to the focused view; flag
            // 0 asks for the keyboard with no extra options.
            inputManager.showSoftInput(et, 0);

        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // A refresh starts over at page 1 with the trimmed text now in the box.
        PageIndex=1;
        getMyGoodFriendSearchData(et_myfriend_search.getText().toString().trim());
    }

    @Override
    public void onLoadMore() {

    }


    TextWatcher textWatcher=new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // The search icon is hidden as soon as any edit begins.
            iv_myfriend_search.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
            editStart = start;
            editEnd = before;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // A new token checker is made on every edit. Its listener must be set before
            // IsTokenEfficacy runs so the callback is in place when the check reports back.
            UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String updatastate) {
                    // The text is read from the box when the callback fires, not taken from the
                    // Editable, so a late callback searches the newest input.
                    getMyGoodFriendSearchData(et_myfriend_search.getText().toString().trim());
                    return updatastate;
                }
            });

            updataTokenUtil.IsTokenEfficacy(MyGoodFriendSerach.this);

        }
    };

    /**
     * Builds the request twice over: the string map feeds the signature, and the JSON object
     * carries the same three values plus that signature as the body. Typing "ab" on page 1 sends
     * PageIndex 1, PageSize 20 and SearchComon "ab".
     */
    private void getMyGoodFriendSearchData(final String SearchComon) {
        initjson();
        map.put("PageIndex",PageIndex+"");
        map.put("PageSize","20");
        map.put("SearchComon",SearchComon);
        json.addProperty("PageIndex",PageIndex);
        json.addProperty("PageSize",20);
        json.addProperty("SearchComon",SearchComon);
        // The signature is computed only after all three map entries are in place and is not
        // itself added to the map.
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Ion.with(this)
                .load("https://api.example/1.4.2/api/DoctorFriends/SearchFriendsList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request or unreadable reply closes the progress dialog, runs
                        // the SimpleDataExample helpers with the same key and list, and returns
                        // before the code switch.
                        if (e != null) {
                            closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1",MyGoodFriendSerach.this);
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1",MyGoodFriendSerach.this,lv_myfriend_listview);
                            return;
                        }else {
                            // A reply for text no longer in the search box is ignored.
                            if (!SearchComon.equals(et_myfriend_search.getText().toString().trim())) {
                                // This early return also skips the progress-dialog close and the
                                // helper calls at the end of the callback.
                                return;
                            }
                            Log.d("111", result + "");
                            // Codes 0 to 4 and -1 each close the progress dialog; a code with no
                            // case here only reaches the closing helper calls.
                            switch (result.get("ErrorCode").getAsInt()) {
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<SerachList>() {
                                    }.getType();
                                    // The whole reply is mapped onto SerachList; its
                                    // SearchFriendsList replaces the held list, and that same
                                    // object goes to the adapter.
                                    SerachList serachList = gson.fromJson(result, type);
                                    mygoodfriendserach = serachList.SearchFriendsList;
                                    mygoodfriendserachadapter.updata(mygoodfriendserach);
                                    break;
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(MyGoodFriendSerach.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(MyGoodFriendSerach.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    // Code 2 shows a fixed message and blanks five stored login
                                    // values. It then opens the login screen and finishes this
                                    // one, so going back does not return here.
                                    ToastUtils.show(MyGoodFriendSerach.this, "该账号已在别处登录");
                                    Intent intent = new Intent(MyGoodFriendSerach.this, LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", MyGoodFriendSerach.this);
                                    PreferencesUtil.putPreferences("user_token", "", MyGoodFriendSerach.this);
                                    PreferencesUtil.putPreferences("user_hoscode", "", MyGoodFriendSerach.this);
                                    PreferencesUtil.putPreferences("DoctorCode","",MyGoodFriendSerach.this);
                                    PreferencesUtil.putPreferences("DoctorName","",MyGoodFriendSerach.this);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(MyGoodFriendSerach.this, result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(MyGoodFriendSerach.this, result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                        // Every reply that passes the stale check and reaches the switch ends
                        // here, including code 2 after finish has been called.
                        SimpleDataExample.setFormat("/Patient/GetPatientList_1_1",MyGoodFriendSerach.this);
                        SimpleDataExample.getFormat("/Patient/GetPatientList_1_1",MyGoodFriendSerach.this,lv_myfriend_listview);
                    }
                });
    }
}
