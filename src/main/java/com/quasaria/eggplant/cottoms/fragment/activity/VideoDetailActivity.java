/*
 * Shows one video's detail page in a WebView and links it to native sharing, favoriting,
 * commenting and request signing. onCreate reads the video id, title, description and favorite
 * flag from the Intent, then initWidget builds a query string from a nonce, a timestamp and stored
 * user, hospital and doctor values and loads the detail page. The page calls back through the
 * "native" JavaScript bridge: deliverModel supplies the video's ID, favorite state and
 * description, which the favorite toggle and the comment post then use. SignJson returns a
 * signature to the page through DbThread and the Handler. Favorite and comment calls are signed
 * JSON posts through Ion, and the returned ErrorCode picks the toast or UI update.
 */
package com.quasaria.eggplant.cottoms.fragment.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonVideoComment;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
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
import com.quasaria.eggplant.util.UpdataTokenUtil.UpdataToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements OnClickListener only for the send-comment text view, which setWidgetState registers
 * with this activity.
 */
public class VideoDetailActivity extends BaseActivity implements OnClickListener {
    private TextView tv_send_message_video_detail;
    private EditText edt_send_message_video_detail;
    WebView webView;
    PullToRefreshLayout pullToRefreshLayout;
    LinearLayout ll_video_detail, in_video_detail_title;
    /**
     * video_detail_id comes from the Intent and builds the page URL and share link, while video_id
     * stays unset until the page calls deliverModel and is then used by the favorite and comment
     * requests.
     */
    String id, video_detail_id, url, url1, text, video_id;
    /**
     * Intent extra keys that a caller fills before starting this activity; onCreate reads each one
     * with getStringExtra.
     */
    public static final String VIDEO_ID = "video_id";
    public static final String VIDEO_DETAIL_ID = "video_detail_id";
    public static final String VIDEO_DETAIL_TITLE = "video_detail_title";
    public static final String VIDEO_DETAIL_DESCRIPTION = "video_detail_deptionscri";
    public static final String VIDEO_COLLOCT = "video_colloct";
    /**
     * Host compared case-insensitively in SampleWebViewClient to decide whether a link stays
     * inside the WebView.
     */
    private static final String PAGE_HOST = "app.sample.example";
    /**
     * iscollcot holds the favorite state as a string, "0" meaning not favorited and any other
     * number meaning favorited; callers parse it with Integer.valueOf.
     */
    String iscollcot = "0", Title, Id, Description;
    /**
     * Held across each SignJson call so two bridge calls cannot swap the shared listener between
     * registering it and starting the token check.
     */
    Lock lock = new ReentrantLock();
    /**
     * Shared by every SignJson call, each of which replaces its listener before asking for the
     * token check.
     */
    UpdataTokenUtil updataTokenUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        id = getIntent().getStringExtra(VIDEO_ID);
        video_detail_id = getIntent().getStringExtra(VIDEO_DETAIL_ID);
        Title = getIntent().getStringExtra(VIDEO_DETAIL_TITLE);
        Description = getIntent().getStringExtra(VIDEO_DETAIL_DESCRIPTION);
        iscollcot = getIntent().getStringExtra(VIDEO_COLLOCT);
        // Falls back to "0" when the extra is missing, so the favorite button can parse a number
        // even before the page delivers its model.
        if (iscollcot == null) {
            iscollcot = "0";
        }
        updataTokenUtil = new UpdataTokenUtil();
        // getPhoneAndroidSDK returns 0 when the version string is unparsable, so hardware
        // acceleration is then left off.
        if (getPhoneAndroidSDK() >= 14) {
            //开启硬件加速
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // setWidgetState must run after initWidget, because it registers a listener on a view that
        // initWidget looks up.
        initHeader();
        initWidget();
        setWidgetState();

    }

    // 获取系统SDK版本号
    public static int getPhoneAndroidSDK() {
        // Parses the legacy string SDK field, so "19" gives 19 and a non-numeric value leaves 0.
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle(getString(R.string.video_detail));
        addIMGLeftListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addIMGRightBitmapListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Description may hold HTML, so Html.fromHtml strips the markup for the share
                // text; when it is null an empty text is shared instead.
                if (Description != null) {
                    ShareSdkUtil.share(getApplicationContext(), Title, "http://app.sample.example/ShareVideo/" + video_detail_id, Html.fromHtml(Description).toString(), getString(R.string.app_name));
                } else {
                    ShareSdkUtil.share(getApplicationContext(), Title, "http://app.sample.example/ShareVideo/" + video_detail_id, "", getString(R.string.app_name));
                }
            }
        }, R.mipmap.share_black_detail);

        addIMGRightTwoBitmapListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the endpoint from the current state: iscollcot "0" posts to
                // /Video/CreateFavorite, anything else to /Video/DelFavorite.
                if (Integer.valueOf(iscollcot) == 0) {
                    url1 = "/Video/CreateFavorite";
                } else {
                    url1 = "/Video/DelFavorite";
                }
                if (!"".equals(video_id)) {
                    getData(video_id, url1, iscollcot);
                }
            }
        }, R.mipmap.collect_before);
    }


    @Override
    public void initWidget() {
        edt_send_message_video_detail = (EditText) findViewById(R.id.edt_send_message_video_detail);
        tv_send_message_video_detail = (TextView) findViewById(R.id.tv_send_message_video_detail);
        ll_video_detail = (LinearLayout) findViewById(R.id.ll_video_detail);
        in_video_detail_title = (LinearLayout) findViewById(R.id.in_video_detail_title);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view_video_detail);
        webView = (WebView) findViewById(R.id.ll_webview_video_detail);
        // Passing true also drops cached disk files, so the detail page is fetched again on each
        // open.
        webView.clearCache(true);
        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        // Produces a query like
        // ToKenType=0&Nonce=…&Timestamp=…&UID=…&HospitalCode=…&WorkerCode=…&WorkerName=…&VideoID=…;
        // a missing preference becomes an empty value, and only WorkerName is URL-encoded.
        text = "ToKenType=0&Nonce=" + Nonce + "&Timestamp=" + Timestamp + "&UID=" + PreferencesUtil.getPreferences("user_uid", "", getApplicationContext()) + "&HospitalCode=" + PreferencesUtil.getPreferences("user_hoscode", "", getApplicationContext()) + "&WorkerCode=" + PreferencesUtil.getPreferences("DoctorCode", "", getApplicationContext()) + "&WorkerName=" + URLEncoder.encode(PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext())) + "&VideoID=" + video_detail_id;
        Log.d("text", text);
        Eggplant.getDownVideoFile(url);
        // Both refresh gestures are only acknowledged; the page itself is not reloaded.
        pullToRefreshLayout.setOnRefreshListener(new Onclick());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SampleWebViewClient());
        // Page scripts reach the MyInterface methods through the object name "native".
        webView.addJavascriptInterface(new MyInterface(), "native");
        webView.setWebChromeClient(new DefaultWebChromeClient());
        // The full detail URL passes through URLH5Utile.getUrl1 before it is loaded.
        webView.loadUrl(URLH5Utile.getUrl1("https://app.sample.example/Video/GetVideoDetails?" + text));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }


    /**
     * Handles the page's full-screen video request by hiding the WebView, forcing landscape and
     * setting the full-screen flag; onHideCustomView reverses each of these steps.
     */
    private class DefaultWebChromeClient extends WebChromeClient {
        CustomViewCallback customViewCallback;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Stored so onHideCustomView can tell the WebView that the custom view has closed.
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullScreen();
        }

        @Override
        public void onHideCustomView() {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            // Hands orientation back to the user's setting instead of leaving landscape locked.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            quitFullScreen();
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置全屏
     */
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 退出全屏
     */
    private void quitFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Masks out only FLAG_FULLSCREEN, leaving every other window flag as it was.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public class SampleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (PAGE_HOST.equalsIgnoreCase(uri.getHost())) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true tells the WebView that this method has handled every URL, so it never
            // loads one by itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The detail container is shown only once a page has finished loading.
            ll_video_detail.setVisibility(View.VISIBLE);
        }
    }

    class Onclick implements OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Finishes immediately with result 0, so the pull gesture just closes its indicator.
            pullToRefreshLayout.refreshFinish(0);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    @Override
    public void setWidgetState() {
        tv_send_message_video_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_message_video_detail:
                // A local token helper separate from the field, so comment posting does not
                // replace the listener that SignJson relies on.
                UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                updataTokenUtil.setUpdataTokeListener(new UpdataToken() {
                    @Override
                    public String UpdataToken(String token) {
                        // The comment is sent only if IsTokenEfficacy invokes this listener.
                        getDataCommon();
                        return token;
                    }
                });
                updataTokenUtil.IsTokenEfficacy(VideoDetailActivity.this);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses its processing while the activity is in the
        // background, and resumes it in onResume.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    public void getDataCommon() {
        String comment = edt_send_message_video_detail.getText().toString().trim();
        // The text is trimmed first, so a comment of only spaces counts as empty and shows the
        // toast instead.
        if (comment != null && !comment.equals("")) {
            showProgressDialog(VideoDetailActivity.this);
            initjson();
            // The same VideoId and Content go into map, from which the signature is computed, and
            // into json, which is the request body.
            map.put("VideoId", video_id);
            map.put("Content", comment);
            json.addProperty("VideoId", video_id);
            json.addProperty("Content", comment);
            json.addProperty("Signature", EncryptUtil.getSign1(map));
            Ion.with(getApplicationContext()).load("https://openapi.sample.example/1.4.2/api/Video/CreateComment")
                    .setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e != null) {
                        closeProgressDialog();
                    } else {
                        // ErrorCode -1, 1, 3 and 4 show the server's ErrorMessage, 2 just closes
                        // the dialog, and 0 is success; any other code matches no case.
                        int code = result.get("ErrorCode").getAsInt();
                        switch (code) {
                            case -1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                break;
                            case 0:
                                closeProgressDialog();
                                Gson gson = new Gson();
                                Type type = new TypeToken<VideoNews>(){}.getType();
                                // On success the input is cleared and the returned CommentModel is
                                // serialized back to JSON and handed to the page's postCommet
                                // function to display.
                                edt_send_message_video_detail.setText("");
                                VideoNews firstType = gson.fromJson(result,type);
                                APICommonVideoComment relusts = firstType.CommentModel;
                                String jsonObject = gson.toJson(relusts);
                                webView.loadUrl("javascript:postCommet('"+jsonObject+"')");
                                //执行操作成功

                                break;
                            case 1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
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
        } else {
            ToastUtils.show(getApplicationContext(), "评论内容不能为空");
        }
    }

    public class MyInterface {
        /**
         * Exposed to page scripts but does nothing.
         */
        @JavascriptInterface
        public void getString(String title) {
        }

        @JavascriptInterface
        public void deliverModel(final String result) {
            // Bridge methods are called off the UI thread, so the model is parsed and the header
            // icon updated through runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Gson gson = new Gson();
                    Type type = new TypeToken<CottomTtile>(){}.getType();
                    CottomTtile firstType = gson.fromJson(result,type);
                    // These fields replace the Intent values, so later favorite and share actions
                    // use the page's ID, state and description.
                    video_id = firstType.ID;
                    iscollcot = firstType.IsFavorite;
                    Description = firstType.Description;
                    if (Integer.valueOf(iscollcot) == 0) {
                        setTwoImage(R.mipmap.collect_before);
                    } else {
                        setTwoImage(R.mipmap.collect_pressed_after);
                    }
                }
            });
        }

        /**
         * 显示用户信息
         */
        @JavascriptInterface
        public void showUserInfo(String wordcode) {
            // Opens the profile screen for the worker code that the page passes in.
            Intent intent = new Intent(VideoDetailActivity.this,
                    MessageDoctorActivity.class);
            intent.putExtra("workcode", wordcode);
            startActivity(intent);
        }

        @JavascriptInterface
        public void SignJson(final String result) {
            // Taken on the bridge thread and released after IsTokenEfficacy returns.
            lock.lock();
            updataTokenUtil.setUpdataTokeListener(new UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    // The signature is built from the page's JSON; an empty result sends nothing
                    // back to the page.
                    String sign = MapJson.getsignAfter(result, VideoDetailActivity.this);
                    Log.d("sign1", sign);
                    if(sign.equals("")){
                    }else {
                        // The signature is handed to the Handler through a thread, so the
                        // JavaScript callback runs on the Handler's thread.
                        DbThread th = new DbThread(sign);
                        th.start();// 启动线程
                    }
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(VideoDetailActivity.this);
            lock.unlock();
        }
    }


    /**
     * Created with the activity on the main thread, so handleMessage runs there and may call
     * webView.loadUrl.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String sign = (String) msg.obj;
                    // Message 1 returns the signature to the page by calling its SignJson_Callback
                    // function.
                    webView.loadUrl("javascript:SignJson_Callback('" + sign + "')");
                    break;
            }
        }
    };

    class DbThread extends Thread {
        String result;
        public DbThread(String result){
            this.result = result;

        }

        @Override
        public void run() {
            super.run();
            // obtainMessage reuses a pooled Message already targeted at the handler.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }


    /**
     * 收藏或取消收藏视频
     */
    public void getData(String Id, String url, final String Iscoloct) {
        // Id is the video_id delivered by the page; the same value is signed and sent as VideoId.
        showProgressDialog(VideoDetailActivity.this);
        initjson();
        map.put("VideoId", Id);
        json.addProperty("VideoId", Id);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // url is appended to the API base, so "/Video/CreateFavorite" posts to
        // …/1.4.2/api/Video/CreateFavorite.
        Ion.with(getApplicationContext()).load("https://openapi.sample.example/1.4.2/api" + url).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    DialogUtil.closeProgressDialog();
                } else {
                    int code = result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case -1:
                            closeProgressDialog();
                            ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            closeProgressDialog();
                            // Success flips the local state: from "0" the icon turns pressed and
                            // iscollcot becomes "1", and from any other value it returns to "0"
                            // with the unpressed icon.
                            if (Integer.valueOf(iscollcot) == 0) {
                                setTwoImage(R.mipmap.collect_pressed_after);
                                ToastUtils.show(getApplicationContext(), "收藏成功");
                                iscollcot = "1";
                            } else {
                                setTwoImage(R.mipmap.collect_before);
                                ToastUtils.show(getApplicationContext(), "取消成功");
                                iscollcot = "0";
                            }
                            //执行操作成功
                            break;
                        case 1:
                            closeProgressDialog();
                            ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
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

}
