/*
 * Shows one news article inside a WebView and lets the user comment on it, favorite or unfavorite
 * it, and share it. initWidget builds a signed query string from the intent's news id and saved
 * user preferences, then loads the page. The page talks back through the "native" JavaScript
 * bridge. deliverModel supplies the article id and favorite state that the comment and favorite
 * requests later send. SignJson asks for a signature, which reaches the page's SignJson_Callback
 * through DbThread and handler. Both server calls go through UpdataTokenUtil's token check, or are
 * signed with EncryptUtil.getSign1, and report the result by ErrorCode.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonNews;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonVideoComment;
import com.quasaria.eggplant.cottoms.fragment.entity.VideoNews;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.MapJson;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity holding the WebView, the comment box and the header buttons. It also holds the mutable
 * state shared between the page bridge and the request callbacks.
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    private WebView wv_news_detail;
    /**
     * Intent extra keys that a caller sets when it starts this activity.
     */
    public static final String NEWS_DETAIL_ID="news_detail_id";
    public static final String NEWS_DETAIL_TITLE="news_detail_title";
    public static final String NEWS_DETAIL_DESCRIPTION="news_detail_deptionscri";
    /**
     * News id from the intent, used both as NewsId in the page query and in the share link.
     */
    private String news_detail_id;
    private EditText edt_send_message_news_detail;
    private TextView tv_send_message_news_detail;
    /**
     * Article id reported by the page through deliverModel. Until the page calls deliverModel it
     * stays null, yet both the comment request and the favorite request send it as NewsId.
     */
    private String send_common_id;
    /**
     * Query string built in initWidget and appended to the page address.
     */
    String text;
    String url;
    /**
     * Endpoint path picked by the favorite button, either create or delete.
     */
    private String url1;
    LinearLayout ll_news_detail;
    /**
     * Shared token checker used by SignJson; each SignJson call replaces its listener.
     */
    UpdataTokenUtil updataTokenUtil1;
    String Title;
    String Description;
    public static final String NEWS_ID="news_id";
    public static final String NEW_IS_COLLOCT="new_is+colloct";
    private String new_id;
    /**
     * Host of the loaded page, used by SampleWebViewClient to keep same-host links inside the
     * WebView.
     */
    private String pageHost;
    /**
     * Taken by SignJson around setting the listener and running the token check. Bridge calls
     * arrive on a WebView background thread, not the UI thread.
     */
    Lock lock = new ReentrantLock();
    /**
     * On what == 1 it clears the comment box and passes msg.obj to the page's postCommet function.
     */
    Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String result=msg.obj.toString();
                    edt_send_message_news_detail.setText("");
                    wv_news_detail.loadUrl("javascript:postCommet('"+result.toString()+"')");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        news_detail_id=getIntent().getStringExtra(NEWS_DETAIL_ID);
        Title=getIntent().getStringExtra(NEWS_DETAIL_TITLE);
        Description=getIntent().getStringExtra(NEWS_DETAIL_DESCRIPTION);
        // The field initializer has already run, so this line replaces the default "0" with the
        // extra's value, which is null when the caller did not set it.
        iscollect=getIntent().getStringExtra(NEW_IS_COLLOCT);
        new_id=getIntent().getStringExtra(NEWS_ID);
        updataTokenUtil1=new UpdataTokenUtil();
        // initWidget must run before setWidgetState, because initWidget looks up the send button
        // that setWidgetState wires.
        initHeader();
        initWidget();
        setWidgetState();
    }
    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.news_detail));
        addIMGLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addIMGRightBitmapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Description may hold HTML from the page model, so it is reduced to plain text
                // for the share summary. When it is null, an empty summary is shared.
                if (Description!=null){

                        ShareSdkUtil.share(getApplicationContext(),Title,"http://app.dental.example/ShareNews/"+news_detail_id,
                            Html.fromHtml(Description).toString(),getString(R.string.app_name));

                }else {
                    ShareSdkUtil.share(getApplicationContext(),Title,"http://app.dental.example/ShareNews/"+news_detail_id,
                            "",getString(R.string.app_name));
                }
            }
        },R.mipmap.share_black_detail);
        addIMGRightTwoBitmapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iscollect "0" means the article is not a favorite yet, so the tap creates one.
                // Any other number removes it. For example, "1" selects /News/DelFavorite.
                if (Integer.valueOf(iscollect)==0){
                    url1="/News/CreateFavorite";
                }else {
                    url1="/News/DelFavorite";
                }
                // The state before the request is passed along so the callback knows which icon
                // and toast to show once the server succeeds.
                getData(send_common_id,url1,Integer.valueOf(iscollect));
            }
        },R.mipmap.collect_before);

    }
    /**
     * Favorite state as a numeric string. It is set from the intent, then by deliverModel, and
     * flipped by getData on success.
     */
    private  String iscollect="0";
    @Override
    public void initWidget() {
        wv_news_detail= (WebView) findViewById(R.id.wv_news_detail);
        ll_news_detail=(LinearLayout)findViewById(R.id.ll_news_detail);

        // Caching is disabled and the cache is cleared below, so the article and its comments are
        // always fetched fresh.
        wv_news_detail.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv_news_detail.loadUrl("https://api.dental.example/News/GetNewsDetails?");

        edt_send_message_news_detail=(EditText)findViewById(R.id.edt_send_message_news_detail);
        tv_send_message_news_detail=(TextView)findViewById(R.id.tv_send_message_news_detail);
        wv_news_detail.clearCache(true);
        String Nonce= EncryptUtil.getNonce();
        String Timestamp=EncryptUtil.getTime();
        //参数名=参数值&Nonce=四位随机数&Timestamp=时间戳
        text="ToKenType="+0+"&Nonce="+Nonce+"&Timestamp="+Timestamp+"&UID="+PreferencesUtil.getPreferences("user_uid","",getApplicationContext())+
                "&HospitalCode="+PreferencesUtil.getPreferences("user_hoscode","",getApplicationContext())+"&WorkerCode=" +
                ""+PreferencesUtil.getPreferences("DoctorCode","",getApplicationContext()) +"&WorkerName="+URLEncoder.encode(PreferencesUtil.getPreferences("DoctorName","",getApplicationContext()))+"&NewsId="+news_detail_id;
        wv_news_detail.getSettings().setDefaultTextEncodingName("UTF-8");
        wv_news_detail.getSettings().setJavaScriptEnabled(true);
        wv_news_detail.setWebViewClient(new SampleWebViewClient());
        wv_news_detail.setWebChromeClient(new WebChromeClient());
        // Exposes MyInterface to page scripts under the name "native". Only its
        // @JavascriptInterface methods are callable.
        wv_news_detail.addJavascriptInterface(new MyInterface(), "native");
        // The full address goes through URLH5Utile.getUrl1, and pageHost is read from that final
        // address, not from the raw one.
        String pageUrl = URLH5Utile.getUrl1("https://app.dental.example/News/GetNewsDetails?" + text);
        pageHost = Uri.parse(pageUrl).getHost();
        wv_news_detail.loadUrl(pageUrl);

    }
    class SampleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Links to the page's own host load in this WebView. Any other link, or every link
            // when pageHost is null, goes to an external app. Both paths return true, so the
            // WebView never navigates on its own.
            if (pageHost != null && pageHost.equalsIgnoreCase(uri.getHost())) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                // With no app able to open the link, the tap is only logged and ignored.
                Log.d("webview", "no activity for " + url);
            }
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The comment bar container is revealed only after the page has loaded.
            ll_news_detail.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void setWidgetState() {
        tv_send_message_news_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_send_message_news_detail:
                // 调用回调
                UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                // Sending a comment first goes through the token check. getDataCommon runs only
                // when UpdataTokenUtil invokes this listener.
                updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                    @Override
                    public String UpdataToken(String result) {
                        getDataCommon();
                        return result;
                    }
                });
                updataTokenUtil.IsTokenEfficacy(this);
                break;
        }
    }
    public void getDataCommon(){
        // The text is trimmed, so input made only of spaces counts as empty and shows the toast in
        // the else branch.
        String comment=edt_send_message_news_detail.getText().toString().trim();
        if (comment!=null&&!comment.equals("")){
            showProgressDialog(this);
            // initjson prepares map and json before any field is added to them.
            initjson();
            // The same fields go into map, which feeds the signature, and into json, which is the
            // request body. The two must match for the signature to cover the body.
            map.put("NewsId",send_common_id);
            if (comment!= null){
                map.put("Content",comment);
            }
            json.addProperty("NewsId",send_common_id);
            if (comment!= null){
                json.addProperty("Content", comment);
            }
            // The signature is computed after all fields are in map. Adding a field afterwards
            // would leave it unsigned.
            json.addProperty("Signature", EncryptUtil.getSign1(map));
            Ion.with(this.getApplicationContext()).load("https://api.dental.example/1.4.2/api/News/CreateComment")
                    .setJsonObjectBody(json)
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e!=null){
                        closeProgressDialog();
                        ToastUtils.show(getApplicationContext(),"服务器异常");
                    }else {
                        // Each listed ErrorCode closes the progress dialog. Codes -1, 1, 3 and 4
                        // show the server's ErrorMessage, 2 shows nothing, and 0 is success.
                        int code=result.get("ErrorCode").getAsInt();
                        switch (code){
                            case -1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                closeProgressDialog();
                                Gson gson=new Gson();
                                Type type=new TypeToken<VideoNews>(){}.getType();
                                edt_send_message_news_detail.setText("");
                                // On success the response is parsed as VideoNews, and its
                                // CommentModel is serialized back to JSON. That JSON is handed to
                                // the page's postCommet so the new comment appears without a
                                // reload.
                                VideoNews firstType= gson.fromJson(result,type);
                                APICommonVideoComment relusts=firstType.CommentModel;
                                String jsonObject = gson.toJson(relusts);
                                wv_news_detail.loadUrl("javascript:postCommet('"+jsonObject+"')");
                                break;
                            case 1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 2:
                                closeProgressDialog();
                                break;
                            case 3:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;

                        }

                    }
                }
            });
        }else {
            ToastUtils.show(getApplicationContext(),"评论内容不能为空");
        }
    }
    /**
     * Sends the favorite create or delete request. iscollect1 is the state before the tap and
     * decides how success is shown.
     */
    public void getData(String Id,String url1,final int iscollect1){
        showProgressDialog(this);
        initjson();
        map.put("NewsId",Id);
        json.addProperty("NewsId",Id);
        json.addProperty("Signature",EncryptUtil.getSign1(map));
        Log.d("text",json.toString());
        Ion.with(this.getApplicationContext()).load("https://api.dental.example/1.4.2/api"+url1)
                .setJsonObjectBody(json).
                asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e!=null){
                    // A network failure only closes the dialog; iscollect and the icon stay
                    // unchanged.
                    DialogUtil.closeProgressDialog();
                }else {
                    int code=result.get("ErrorCode").getAsInt();
                    Log.d("result",""+result);
                    switch (code){
                        case -1:
                            closeProgressDialog();
                            ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            closeProgressDialog();
                            // Starting from 0, success means the article is now a favorite, so the
                            // icon switches to pressed and iscollect becomes "1". Otherwise the
                            // reverse happens.
                            if (iscollect1==0){
                                setTwoImage(R.mipmap.collect_pressed_after);
                                ToastUtils.show(getApplicationContext(),"收藏成功");
                                NewsDetailActivity.this.iscollect="1";
                            }else {
                                setTwoImage(R.mipmap.collect_before);
                                ToastUtils.show(getApplicationContext(),"取消成功");
                                NewsDetailActivity.this.iscollect="0";
                            }
                            break;
                        case 1:
                            closeProgressDialog();
                            ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                            break;
                        case 2:
                            closeProgressDialog();
                            break;
                        case 3:
                            closeProgressDialog();
                            ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            closeProgressDialog();
                            ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                            break;
                    }

                }
            }
        });
    }
    /**
     * Bridge object registered as "native". Its methods run off the UI thread, so deliverModel
     * moves its work with runOnUiThread.
     */
    public class MyInterface{
    @JavascriptInterface
    public void getString(String result) {
    }
        @JavascriptInterface
        public void deliverModel(final String result) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("webresult",result);
                    Gson gson=new Gson();
                    Type type=new TypeToken<APICommonNews>(){}.getType();
                    APICommonNews firstType= gson.fromJson(result,type);
                    send_common_id=firstType.ID;
                    iscollect=firstType.getIsFavorite();
                    Description=firstType.Content;
                    // The header icon is synced to the page's favorite state. A value of 0 shows
                    // the unpressed icon.
                    if (Integer.valueOf(iscollect)==0){
                        setTwoImage(R.mipmap.collect_before);
                    }else {
                        setTwoImage(R.mipmap.collect_pressed_after);
                    }
                }
            });
         }
          @JavascriptInterface
        public void showUserInfo(String result){
            Intent intent=new Intent(NewsDetailActivity.this, MessageDoctorActivity.class);
            intent.putExtra("workcode",result);
            startActivity(intent);
          }
        @JavascriptInterface
        public void SignJson(final String result) {
            Log.d("sign8",result);
            NewsDetailActivity.this.lock.lock();
            updataTokenUtil1.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String result1) {
                    String sign=MapJson.getsignAfter(result,NewsDetailActivity.this);
                    Log.d("sign1",sign);
                    if (!sign.equals("")){
                        DbThread thread = new DbThread(sign);
                        thread.start();
                    }
                    return result1;
                }
            });
            updataTokenUtil1.IsTokenEfficacy(NewsDetailActivity.this);
            NewsDetailActivity.this.lock.unlock();

        }

    }
    /**
     * Worker whose only job is to post the signature to handler as a what == 1 message.
     */
    class DbThread extends Thread{
        String result;
        public DbThread(String result) {
            this.result=result;
        }

        @Override
        public void run() {
            super.run();
            // handler was created with the activity on the main thread, so the message is handled
            // there. This is where the WebView can be driven with loadUrl.
            Message msg=handler.obtainMessage();
            msg.what=1;
            msg.obj=result;
            handler.sendMessage(msg);
        }

    }
    /**
     * Delivers a signature to the page. On what == 1 it calls SignJson_Callback with the string
     * carried in msg.obj.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String sign= (String) msg.obj;
                    wv_news_detail.loadUrl("javascript:SignJson_Callback('"+sign+"')");
                    break;
            }
        }
    };
}
