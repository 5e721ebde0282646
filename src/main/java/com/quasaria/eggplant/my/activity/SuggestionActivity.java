/*
 * Collects feedback text and posts it as signed JSON. Tapping the right header text checks that
 * the text is not empty, then runs a token check through UpdataTokenUtil whose callback calls
 * getData. getData fills the inherited map and json, signs the map, posts with Ion and branches on
 * the returned ErrorCode: success closes the screen, and the other known codes show the server's
 * message. The left image and the back key also close the screen through about().
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 意见
 */
public class SuggestionActivity extends BaseActivity {
    /**
     * Holds the feedback text; it is read only when the save text is tapped.
     */
    private EditText et_suggestion_op;
    /**
     * Read from the "register" extra in initWidget; it is null when the extra is absent.
     */
    private Register register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        /*统计umeng*/
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // Widgets are found before the header is built, though the save listener reads the
        // EditText only when clicked.
        initWidget();

        initHeader();

        setWidgetState();
    }


    @Override
    public void initHeader() {

        inittHeaderWidget();
        setTitle(getString(R.string.myinfo_suggestion_title));
        addIMGLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                about();
            }
        });
        addBtnRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty string shows the toast and sends nothing; whitespace-only text such as
                // " " passes this check and is submitted.
                final String contant = et_suggestion_op.getText().toString();

                if (contant == null||"".equals(contant)){
                    ToastUtils.show(SuggestionActivity.this,"提交意见不能为空");
                }else{
                    // Submission is deferred until the token check calls back.
                    UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
                    updataTokenUtil
                            .setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

                                @Override
                                public String UpdataToken(String token) {
                                    // The text is captured as a final local so the callback sends
                                    // what was typed at click time; the token is returned
                                    // unchanged.
                                    getData(contant);
                                    return token;
                                }
                            });
                    // The listener is set first because the check reports through it.
                    updataTokenUtil.IsTokenEfficacy(SuggestionActivity.this);
                }
            }
        }, "保存");
    }

    @Override
    public void initWidget() {
        et_suggestion_op = (EditText) findViewById(R.id.et_suggestion_op);
        Intent intent = getIntent();
        register = (Register) intent.getSerializableExtra("register");
    }

    @Override
    public void setWidgetState() {
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * 提交意见
     */
    private void getData(String text) {
        // The dialog is closed in the callback on an exception and on codes -1 through 4.
        DialogUtil.showProgressDialog(this);
        // Prepares the inherited map and json that the lines below fill.
        initjson();
        // The map feeds the signature and uses string values, so Type is "0" here but the number 0
        // in the JSON body.
        map.put("SendUserName", PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext()));
        map.put("Type", "0");
        map.put("Content", text);
        json.addProperty("SendUserName", PreferencesUtil.getPreferences("DoctorName", "", getApplicationContext()));
        json.addProperty("Type", 0);
        json.addProperty("Content", text);
        // 签名
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // The post runs asynchronously; the result arrives in onCompleted below.
        Ion.with(getApplicationContext()).load("https://api.doctorapp.example/1.4.2/api/WorkerCenter/SetFeedbackOrReport")
                .setJsonObjectBody(json).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a transport error the dialog closes with no message to the user.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                        } else {
                            // Codes -1 and 1 to 4 show the server's ErrorMessage; only 0 closes
                            // the screen.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                // 请求错误
                                case -1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                // 返回成功
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),"提交成功！");
                                    // Closes the feedback screen after the success toast.
                                    about();

                                    break;
                                // 返回失败
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                // token或uid过期
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                // appKey错误
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                // 签名错误
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Only finishes this screen; no other screen is started.
     */
    private void about() {
        finish();
    }

	/**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the screen, then still passes the key to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 监听到返回按钮点击事件
            about();
        }
        return super.onKeyDown(keyCode, event);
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
