/*
 * Runs the login screen. It reads an account name and password, fetches an RSA public key from the
 * login service, encrypts the password with that key and posts a signed login request. On success
 * it decrypts the returned access token with an AES key derived from the typed password and saves
 * the user's profile and tokens in preferences. It then hands off to a token refresh helper whose
 * listener opens the main screen and logs into the chat service. The login button drives the chain
 * onClick → getPublicKey → getData → getToken → login and longHuanxin, each step started from the
 * previous step's network callback. Fields such as name, number and password carry state between
 * those asynchronous steps.
 */
package com.quasaria.eggplant.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.RSA.AESUtil;
import com.quasaria.eggplant.RSA.Base64Utils;
import com.quasaria.eggplant.RSA.RSAUtils;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.entity.PublicKey;
import com.quasaria.eggplant.login.activity.entity.Register;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.LoginUtil;
import com.quasaria.eggplant.util.MD5;
import com.quasaria.eggplant.util.NetWorkUtils;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    // 程序使用的字体颜色
    public static final int LOGIN_TITLE_color = Color.parseColor("#FFFFFF");
    private EditText edt_frist_login_accout, edt_frist_login_password; // 账号、密码
    private Button btn_frist_login_reginster, btn_frist_login_immediately; // 注册、立即登录
    private TextView tv_frist_login_forget; // 忘记密码
    /**
     * Not read anywhere in this class.
     */
    private int click = 1;
    private RelativeLayout rl_logon_all;
    /**
     * Raw public key text exactly as the GetPublicKey response returned it.
     */
    private String PublicKey1;
    /**
     * Base64 form of the RSA-encrypted password, sent as the Password field of the login request.
     */
    private String password;
    /**
     * Collects every key segment, each followed by a backslash and r.
     */
    String PublicKeyafter = "";
    /**
     * first to four hold the first four key segments split out in getPublicKey.
     */
    String first = "";
    String sencod = "";
    String third = "";
    String four = "";
    /**
     * Key text rebuilt from the four segments with real carriage returns, passed to
     * RSAUtils.loadPublicKey.
     */
    String get = "";
    private String name;
    /**
     * Access token after AES decryption, saved as permanent_token.
     */
    String tokenafter = null;
    private ImageView iv_login_clear_pword; // 清除密码
    String UID1, AccessToken, HospitalCode, WorkerCode, WorkerName,UserId;
    String   headerImg, HospitalName, positionName, DepartmentName,hospitalCode;  //头像，医院，职称，科室
    /**
     * number is the typed password with all spaces removed, and password1 is the 32-character AES
     * key built from it after a successful login.
     */
    String number, password1; //输入的原密码，aes密码

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Sets up Umeng analytics and push before the views are built.
        MobclickAgent.updateOnlineConfig(getApplicationContext());
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.enable();
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // 初始化
        initHeader(); // 初始化头
        initWidget(); // 初始化组件
        setWidgetState(); // 布置组件

        // Prefills the account field with the name that onClick saves under my_quasaria_account
        // when a login is attempted.
        if (PreferencesUtil.getPreferences("my_quasaria_account", "", getApplicationContext()) != ""){
            edt_frist_login_accout.setText(PreferencesUtil.getPreferences("my_quasaria_account", "", getApplicationContext()));
        }

    }

    @Override
    public void initHeader()
    {
        inittHeaderWidget();

    }

    @Override
    public void initWidget()
    {

        // 自适应屏幕
        DisplayMetrics metric = new DisplayMetrics();
        // The root layout is sized to the full screen in pixels, using the width and height read
        // here.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        edt_frist_login_accout = (EditText) findViewById(R.id.edt_frist_login_accout);
        edt_frist_login_password = (EditText) findViewById(R.id.edt_frist_login_password);
        btn_frist_login_reginster = (Button) findViewById(R.id.btn_frist_login_reginster);
        btn_frist_login_immediately = (Button) findViewById(R.id.btn_frist_login_immediately);
        tv_frist_login_forget = (TextView) findViewById(R.id.tv_frist_login_forget);
        rl_logon_all = (RelativeLayout) findViewById(R.id.rl_logon_all);
        iv_login_clear_pword = (ImageView) findViewById(R.id.iv_login_clear_pword);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_logon_all.getLayoutParams();
        params.height = height;
        params.width = width;
        rl_logon_all.setLayoutParams(params);
    }

    @Override
    public void setWidgetState()
    {
        // All four clickable views share the one onClick handler in this activity.
        btn_frist_login_reginster.setOnClickListener(this);
        btn_frist_login_immediately.setOnClickListener(this);
        tv_frist_login_forget.setOnClickListener(this);
        iv_login_clear_pword.setOnClickListener(this);
    }

    /**
     * Returns the versionName rather than the numeric version code, or an empty string if the
     * package lookup fails.
     */
    public String getVersionCode()
    {
        String name = "";
        try
        {
            name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * Sends the login request. It is called only from getPublicKey's callback, after password
     * holds the encrypted password and the name and length checks have passed.
     */
    public void getData()
    {
        // The dialog is closed in the callback on both the exception path and the result path.
        showProgressDialog(this);
        // The same Nonce and Timestamp go into the body and into the Signature, so the two must
        // stay paired.
        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        Map<String, String> map = new Hashtable<>();
        map.put("ToKenType", "0");
        map.put("AppType", "1");
        map.put("DeviceType", LoginUtil.getModel());
        map.put("ResolutionSize", LoginUtil.getResolution(this));
        map.put("IP", NetWorkUtils.getLocalIpAddress1());
        map.put("LoginUserName", name); // 用户名
        map.put("Password", password); // 密码
        map.put("Nonce", Nonce); // 随机数
        map.put("Timestamp", Timestamp); // 时间戳
        map.put("Type", "0");
        map.put("VersionNumber", getVersionCode());
        // login_token holds the push registration id stored after an earlier successful login, or
        // an empty string before the first one.
        map.put("DeviceToken", PreferencesUtil.getPreferences("login_token", "", getApplicationContext()));
        JsonObject json = new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("AppType", 1);
        json.addProperty("DeviceType", LoginUtil.getModel());
        json.addProperty("ResolutionSize", LoginUtil.getResolution(this)
        );
        json.addProperty("IP", NetWorkUtils.getLocalIpAddress1());
        json.addProperty("LoginUserName", name);
        json.addProperty("Password", password);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        json.addProperty("Type", 0);
        json.addProperty("VersionNumber", getVersionCode());
        json.addProperty("DeviceToken", PreferencesUtil.getPreferences("login_token", "", getApplicationContext()));
        // The signature is computed from Nonce and Timestamp only.
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        ((Builders.Any.F) ((Builders.Any.B) Ion.with(getApplicationContext()).load("https://api.clinic-service.example/1.4.2/api/USER/LOGIN")).setJsonObjectBody(json)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.d("resultlogin", "" + result);
                // On a transport or parse failure, only the dialog is closed and no message is
                // shown.
                if (e != null) {
                    LoginActivity.this.closeProgressDialog();
                } else {
                    LoginActivity.this.closeProgressDialog();
                    // ErrorCode selects the outcome. A code other than 0, 1, -1, 2, 3 or 4 matches
                    // no case and does nothing.
                    switch (result.get("ErrorCode").getAsInt()) {
                        case 0:
                            Gson gson = new Gson();
                            Type type = new TypeToken<Register>() {
                            }.getType();
                            // Maps the whole response object onto Register, whose fields supply
                            // the profile values below.
                            Register register = (Register) gson.fromJson(result, type);
                            LoginActivity.this.UID1 = register.UID;
                            LoginActivity.this.AccessToken = register.AccessToken;
                            LoginActivity.this.HospitalCode = register.HospitalCode;
                            LoginActivity.this.WorkerCode = register.WorkerCode;
                         LoginActivity.this.WorkerName = register.WorkerName;
                            LoginActivity.this.UserId=register.UserId;
                            // 将输入的密码重复拼接到32位作为AES密钥
                            LoginActivity.this.password1 = LoginActivity.this.number;
                            // number is 6 to 20 characters long here because getPublicKey checks
                            // the length before calling getData, so the division and modulo below
                            // never divide by zero.
                            if (LoginActivity.this.number.length() < 32) {
                                int length = 32 - LoginActivity.this.number.length();
                                int count = length / LoginActivity.this.number.length();
                                int sub = length % LoginActivity.this.number.length();
                                for (int i = 0; i < count; i++) {
                                    // Only the last pass appends the partial copy. An 8-character
                                    // password gives sub 0, so that pass adds an empty substring.
                                    if (i != count - 1) {
                                        LoginActivity.this.password1 += LoginActivity.this.number;
                                    } else {
                                        LoginActivity.this.password1 += LoginActivity.this.number;
                                        LoginActivity.this.password1 += LoginActivity.this.number.substring(0, sub);
                                    }
                                }
                            }
                            try {
                                // If decryption throws, the method returns before any preference
                                // is written, so values saved by an earlier login stay as they
                                // were.
                                LoginActivity.this.tokenafter = AESUtil.aesDecrypt(LoginActivity.this.AccessToken, LoginActivity.this.password1);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                ToastUtils.show(LoginActivity.this.getApplicationContext(), "数据加载失败");
                                return;
                            }
                            // Saves the session and profile values under fixed preference keys,
                            // one key per value.
                            PreferencesUtil.putPreferences("user_uid", LoginActivity.this.UID1, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("permanent_token", LoginActivity.this.tokenafter, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("user_hoscode", LoginActivity.this.HospitalCode, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("DoctorCode", LoginActivity.this.WorkerCode, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("DoctorName", LoginActivity.this.WorkerName, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("login_name", LoginActivity.this.name, LoginActivity.this.getApplicationContext());

                            LoginActivity.this.headerImg = register.Image;
                            LoginActivity.this.HospitalName = register.HospitalName;
                            LoginActivity.this.positionName = register.DoctorTitle;
                            LoginActivity.this.DepartmentName = register.DepartmentName;
                            LoginActivity.this.hospitalCode = register.HospitalCode;
                            PreferencesUtil.putPreferences("DoctorHeaderImg", LoginActivity.this.headerImg, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("HospitalName", LoginActivity.this.HospitalName, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("DoctorPosition", LoginActivity.this.positionName, LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("DepartmentName", LoginActivity.this.DepartmentName, LoginActivity.this.getApplicationContext());
                            // The two share keys hold the user id and the hospital code.
                            PreferencesUtil.putPreferences("share_my_code_to_my_friends_ID",LoginActivity.this.UserId,LoginActivity.this.getApplicationContext());
                            PreferencesUtil.putPreferences("share_my_code_to_my_friend_ID",LoginActivity.this.hospitalCode,LoginActivity.this.getApplicationContext());

                            // Stores the current push registration id as login_token, so the next
                            // login request sends it as DeviceToken.
                            String device_token = UmengRegistrar.getRegistrationId(getApplicationContext());
                            PreferencesUtil.putPreferences("login_token",device_token, LoginActivity.this.getApplicationContext());
                            Log.d("device_token","===="+device_token);
                            // WorkerCode is passed for both parameters, so longHuanxin receives it
                            // as its UID too.
                            LoginActivity.this.getToken(LoginActivity.this.WorkerCode, LoginActivity.this.WorkerCode);
                            return;
                        case 1:
                            // The dialog was already closed before the switch; these cases show
                            // the server's ErrorMessage text.
                            LoginActivity.this.closeProgressDialog();
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case -1:
                            LoginActivity.this.closeProgressDialog();
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case 2:
                            LoginActivity.this.closeProgressDialog();
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case 3:
                            LoginActivity.this.closeProgressDialog();
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case 4:
                            LoginActivity.this.closeProgressDialog();
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                    }
                }
            }
        });

    }

    /**
     * Fetches the RSA key used to encrypt the password, then validates the input and calls
     * getData. Unlike getData, it shows no progress dialog.
     */
    public void getPublicKey() {
        // initjson runs first so the json body and the Nonce and Timestamp it is signed with are
        // ready.
        initjson();
        json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
        ((Builders.Any.F) ((Builders.Any.B) Ion.with(getApplicationContext()).load("https://api.clinic-service.example/1.4.2/api/USER/GetPublicKey")).setJsonObjectBody(json)).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request shows nothing to the user.
                if (e == null) {
                    switch (result.get("ErrorCode").getAsInt()) {
                        case 0:
                            Gson gson = new Gson();
                            Type type = new TypeToken<PublicKey>() {
                            }.getType();
                            PublicKey register = (PublicKey) gson.fromJson(result, type);
                            LoginActivity.this.PublicKey1 = register.PublicKey;
                            // The Java literal is the regex \\r, which matches a backslash
                            // followed by r. The key is split where the server wrote those two
                            // characters, not at carriage returns. For example, A\rB becomes A and
                            // B.
                            String[] keyParts = LoginActivity.this.PublicKey1.split("\\\\r");
                            for (int i = 0; i < keyParts.length; i++) {
                                LoginActivity.this.PublicKeyafter += keyParts[i] + "\\r";
                                // Only indexes 0 to 3 are kept; any further segments are added to
                                // PublicKeyafter alone.
                                switch (i) {
                                    case 0:
                                        LoginActivity.this.first = keyParts[i];
                                        break;
                                    case 1:
                                        LoginActivity.this.sencod = keyParts[i];
                                        break;
                                    case 2:
                                        LoginActivity.this.third = keyParts[i];
                                        break;
                                    case 3:
                                        LoginActivity.this.four = keyParts[i];
                                        break;
                                }
                            }
                            // Joins exactly four segments, each followed by a real carriage
                            // return.
                            LoginActivity.this.get = (LoginActivity.this.first + "\r" + LoginActivity.this.sencod + "\r" + LoginActivity.this.third + "\r" + LoginActivity.this.four + "\r");
                            try {
                                java.security.PublicKey publicKey = RSAUtils.loadPublicKey(LoginActivity.this.get);
                                // getBytes uses the platform default charset, so that charset
                                // decides the bytes that are encrypted.
                                byte[] encryptByte = RSAUtils.encryptData(LoginActivity.this.number.getBytes(), publicKey);
                                LoginActivity.this.password = Base64Utils.encode(encryptByte);
                                // The name and length checks run after encryption. Bad input is
                                // encrypted but never sent, and any exception in this block is
                                // only printed, with no toast.
                                if ((LoginActivity.this.name == null) || (LoginActivity.this.name.equals(""))) {
                                    ToastUtils.show(LoginActivity.this.getApplicationContext(), "请输入用户名");
                                } else if (LoginActivity.this.number.length() < 6) {
                                    ToastUtils.show(LoginActivity.this.getApplicationContext(), "密码长度不能小于6位");
                                } else if (LoginActivity.this.number.length() > 20) {
                                    ToastUtils.show(LoginActivity.this.getApplicationContext(), "密码长度不能大于20位");
                                } else {
                                    LoginActivity.this.getData();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            break;
                        // The remaining error codes show the server's ErrorMessage; other codes do
                        // nothing.
                        case 1:
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case -1:
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case 2:
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case 3:
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                        case 4:
                            ToastUtils.show(LoginActivity.this.getApplicationContext(), result.get("ErrorMessage").getAsString());
                            return;
                    }
                }
            }
        });
    }

    /**
     * The listener runs when the helper delivers a token. It opens the main screen and then starts
     * the chat login with that token, which it also returns.
     */
    public void getToken(final String WorkerCode, final String UserId) {

        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String token) {
                // login finishes this activity before the chat login begins.
                login();
                longHuanxin(WorkerCode,UserId,token);
                return token;
            }
        });
        // The helper is given this activity as its context.
        updataTokenUtil.getupdataToKen(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Clears only the password field; the account field is left alone.
            case R.id.iv_login_clear_pword:

                edt_frist_login_password.setText("");
                break;

            case R.id.tv_frist_login_forget: // 忘记密码

                ForgetPassword();
                break;
            case R.id.btn_frist_login_reginster:

                Reginster();
                break;
            case R.id.btn_frist_login_immediately:
                // The network check runs before any field is read, so no request is attempted
                // offline.
                if (!checkNetWork(this)) {
                    ToastUtils.show(this, "请检查网络...");
                } else {
                    // Spaces are stripped anywhere in the password but only trimmed at the ends of
                    // the name. For example, " ab c " becomes "abc".
                    number = edt_frist_login_password.getText().toString().replaceAll(" ", "");
                    name = edt_frist_login_accout.getText().toString().trim();
                    // The account is saved before the request, so it is prefilled next time even
                    // if this login fails.
                    PreferencesUtil.putPreferences("my_quasaria_account", edt_frist_login_accout.getText().toString().trim(), getApplicationContext());
                    getPublicKey();
                }
                break;
            default:
                break;
        }
    }


    // 检查是否联网
    public static boolean checkNetWork(Context context)
    {
        // Returns false when there is no active network; otherwise returns that network's
        // availability flag.
        boolean f = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager.getActiveNetworkInfo() != null)
            f = cwjManager.getActiveNetworkInfo().isAvailable();
        return f;
    }

    /**
     * Opens registration and finishes this screen, so Back from registration does not return here.
     */
    public void Reginster()
    {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens password recovery and finishes this screen in the same way as Reginster.
     */
    public void ForgetPassword()
    {
        Intent intent = new Intent(this, ForgetActivity.class);
        startActivity(intent);
        finish();
    }

    private void login()
    {
        // 调转到主界面
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Extra passed to MainActivity under the key push_appoint_message.
        intent.putExtra("push_appoint_message", "push_appiont");
        startActivity(intent);
        LoginActivity.this.finish();
    }


    /**
     * 重写方法(点击回退键事件)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Keeps the default key handling, including Back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume and onPause report this screen's session to Umeng as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    /**
     * Logs into the chat service with an account derived from the worker code. On success it loads
     * local chat data and records the credentials.
     */
    public void longHuanxin(final String WorkerCode,final String UID,final String tokenafter) {
        // Chat account names carry a d_ prefix; a WorkerCode of 1001 gives d_1001.
        final String lognname="d_"+WorkerCode;
        // The chat password is MD5 applied twice to UID.
        EMChatManager.getInstance().login(lognname, MD5.digest(MD5.digest(UID)), new EMCallBack() {

            @Override
            public void onSuccess() {
                closeProgressDialog();
                // Group and conversation loading and the credential writes run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // ** 第一次登录或者之前logout后，加载所有本地群和回话
                        // ** manually load all local groups and
                        // conversations in case we are auto login first time

                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();

                        Log.d("main", "登陆聊天服务器成功！");
                        Eggplant.getInstance().setUserName(WorkerCode);
                        // Stores MD5 applied three times to UID, one round more than the chat
                        // login itself used.
                        Eggplant.getInstance().setPassword(MD5.digest(MD5.digest(MD5.digest(UID))));
                        // user_token keeps the token delivered by the refresh helper, separate
                        // from permanent_token saved in getData.
                        PreferencesUtil.putPreferences("user_token",tokenafter,getApplicationContext());

                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // A chat login failure is only logged; no message is shown and the dialog is not
                // closed here.
                Log.d("main", "登陆聊天服务器失败！"+lognname);

            }
        });
    }


}
