/*
 * Runs a background service that keeps an access token fresh: it checks a locally stored expiry
 * every two seconds and calls the token endpoint once that expiry has passed. onStartCommand
 * copies the user's identity fields from preferences into static fields, then starts a Timer whose
 * task calls IsTokenEfficacy. That method reads the TokenTime row with id 1 and, once its date is
 * no longer in the future, calls getupdataToKen. The response callback decrypts the new token,
 * saves it under user_token and writes the next check time back to the same row, which closes the
 * loop. geturl and getHtml separately request three page templates and record their URLs in
 * Constant.
 */
package com.quasaria.eggplant.base.setvice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.RSA.AESUtil;
import com.quasaria.eggplant.login.activity.entity.TokenTime;
import com.quasaria.eggplant.login.activity.entity.UpDataToken;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DataUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.LoginUtil;
import com.quasaria.eggplant.util.NetWorkUtils;
import com.quasaria.eggplant.util.PreferencesUtil;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InterService extends Service {

    private int tokentime=0;
    public static final String INTERSERVICE_TOKEN = "interservice_token";
    private Timer mTimer;
    /**
     * These static identity fields hold empty strings until onStartCommand fills them from
     * preferences; getupdataToKen reads them into both the request body and the signed map.
     */
    public static String login_name = "";
    public static String uid = "";
    public static String HospitalCode = "";
    public static String WorkerCode = "";
    public static String WorkerName = "";
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives bindService callers no binder, so the service works only when
        // started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String s = PreferencesUtil.getPreferences("permanent_token","",this.getApplicationContext());
        // A repeated start cancels the running timer before replacing it, so each service instance
        // runs at most one polling task even when onStartCommand is called several times.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer=new Timer();
        // The task is scheduled before the identity fields below are read, but its first run is
        // 2000 ms later, so the fields are set by the time it needs them.
        setTimerTask();
        login_name = PreferencesUtil.getPreferences("login_name", "", Eggplant.context);
        uid = PreferencesUtil.getPreferences("user_uid", "", Eggplant.context);
        HospitalCode = PreferencesUtil.getPreferences("user_hoscode", "", Eggplant.context);
        WorkerCode =  PreferencesUtil.getPreferences("DoctorCode", "", Eggplant.context);
        WorkerName = PreferencesUtil.getPreferences("DoctorName", "", Eggplant.context);
        // If the stored login name is null, the timer just scheduled is cancelled, so no refresh
        // is attempted without a login name.
        if (login_name==null){
            mTimer.cancel();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and restarts polling.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {

        // Cancelling the timer here lets stopService end the token refresh loop.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void setTimerTask(){
        // A delay of 2000 and a period of 2*1000 make the check run two seconds after start and
        // then every two seconds, on the Timer's own thread rather than the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                IsTokenEfficacy();

            }
        }, 2000, 2*1000);
    }

    /**
     * 判断保存的Token是否失效
     * */
    public synchronized boolean IsTokenEfficacy(){
        // Returns true when the token had expired and a refresh was requested, and false
        // otherwise. synchronized only serializes the check and the start of the request; the
        // response arrives later on its own callback.
        boolean isTokenEfficacy = false;
        Eggplant.db.findAll(TokenTime.class);
        // Id 1 is the only TokenTime row this service reads or writes. When the row is absent the
        // block is skipped and false is returned, so polling never creates the first row itself.
        TokenTime tokenTime =Eggplant.db.findById(1, TokenTime.class);

            if (tokenTime != null) {
                if (tokenTime != null) {
                    //有存储的Token，看Token是否失效了
                    long time = tokenTime.getDate() - DataUtil.getTime();
                    if (time > 0) {
                        //Token有效
                        isTokenEfficacy = false;
                    } else {
                        //Token已经失效
                        isTokenEfficacy = true;
                    }
                } else {
                    //系统没有存储的token需要重新获取
                    isTokenEfficacy = true;
                }
                //Token已经失效进行重新验证
                if (isTokenEfficacy) {

                    // The request is asynchronous and the stored date changes only in its
                    // callback, so ticks that fire before the response arrives still see the
                    // expired date and send further requests.
                    getupdataToKen();

                }

        }
        return isTokenEfficacy;
    }
    public String getResolution() {
        // Joins the screen size last stored in MainActivity's static fields, e.g. 1080 and 1920
        // give "1080*1920".
        return MainActivity.width+"*"+MainActivity.height;
    }

    /**
     * 定时器定时刷新Token
     */
    public void getupdataToKen() {

        String Nonce = EncryptUtil.getNonce();
        String Timestamp = EncryptUtil.getTime();
        // The map feeds only the signature, so it must carry the same fields and values as the
        // JSON body below. Hashtable throws NullPointerException on a null value, so each getter
        // used here must return non-null.
        Map<String, String> map = new Hashtable<>();
        map.put("ToKenType", "0");
        map.put("AppType", "1");
        map.put("DeviceType", LoginUtil.getModel());
        map.put("ResolutionSize", getResolution());
        map.put("IP", NetWorkUtils.getLocalIpAddress1());
        map.put("LoginUserName",login_name);
        map.put("UID", uid);
        map.put("Nonce", Nonce);
        map.put("Timestamp", Timestamp);
        map.put("Type", "0");
        map.put("VersionNumber", LoginUtil.getVersionCode(Eggplant.context));
        map.put("HospitalCode", HospitalCode);
        map.put("WorkerCode", WorkerCode);
        map.put("WorkerName", WorkerName);
        // Numeric fields go into the body as JSON numbers, while the map holds the same values as
        // strings, e.g. ToKenType 0 in the body and "0" in the map.
        JsonObject json = new JsonObject();
        json.addProperty("ToKenType", 0);
        json.addProperty("AppType", 1);
        json.addProperty("DeviceType", LoginUtil.getModel());
        json.addProperty("ResolutionSize", getResolution());
        json.addProperty("IP", NetWorkUtils.getLocalIpAddress1());
        json.addProperty("LoginUserName",login_name);
        json.addProperty("UID", uid);
        json.addProperty("Nonce", Nonce);
        json.addProperty("Timestamp", Timestamp);
        json.addProperty("Type", 0);
        json.addProperty("VersionNumber", LoginUtil.getVersionCode(Eggplant.context));
        json.addProperty("HospitalCode", HospitalCode);
        json.addProperty("WorkerCode", WorkerCode);
        json.addProperty("WorkerName", WorkerName);
        // Signature is added last and is computed over the map, which does not itself contain a
        // Signature entry.
        json.addProperty("Signature", EncryptUtil.getSign(map));
        Log.d("json3", json.toString());
        Ion.with(Eggplant.context)
                .load("https://openapi.example/1.4.2/api/USER/UpdateToken")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // When the request fails, e is set and nothing is stored, so the date
                        // stays expired and the next two-second tick retries.
                        if (e==null){

                            Log.d("result5",result+"");
                            // ErrorCode picks the branch: 0 stores a new token, 1 and -1 set the
                            // next check to 20 past the current time, and any other code leaves
                            // everything unchanged.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<UpDataToken>() {
                                    }.getType();
                                    UpDataToken register = gson.fromJson(result, type);
                                    String token =register.AccessToken;
                                    //由服务端进行加密的Token
                                    String tokenafter = null;
                                    try {
                                        String token1 = PreferencesUtil.getPreferences("permanent_token", "",Eggplant.context);
                                        // The server encrypts the token with the permanent token
                                        // as the key. If decryption throws, nothing is saved and
                                        // the next tick tries again.
                                        tokenafter = AESUtil.aesDecrypt(token,token1);

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                        return;
                                    }
                                    int Expires = register.Expires;
                                    Log.d("tokenafter", "token updated");
                                    PreferencesUtil.putPreferences("user_token", tokenafter,Eggplant.context);
                                    TokenTime tokenTime = Eggplant.db.findById(1, TokenTime.class);
                                    //从数据库查找出1的主键,如果没有找到就返回空
                                    if (tokenTime!=null) {
                                            //更新
                                        int date = (int) (DataUtil.getTime() + Expires/2);
                                        tokenTime.setDate(date);
                                        tokenTime.setAccessToken(tokenafter);
                                        tokenTime.setExpires(Expires);
                                        // setId(1) keeps every write on the single row that
                                        // IsTokenEfficacy reads.
                                        tokenTime.setId(1);
                                        Eggplant.db.update(tokenTime);
                                    }else {
                                        //把时间跟token保存到数据库
                                        TokenTime tokenTimes= new TokenTime();
                                        int date = (int) (DataUtil.getTime() + Expires/2);
                                        tokenTimes.setAccessToken(tokenafter);
                                        tokenTimes.setExpires(Expires);
                                        tokenTimes.setId(1);
                                        tokenTimes.setDate(date);
                                        Eggplant.db.save(tokenTimes);
                                    }
                                    break;
                                case 1:
                                    TokenTime tokenTime2 = Eggplant.db.findById(1, TokenTime.class);
                                    if (tokenTime2!=null) {
                                        //更新
                                        int date = (int) (DataUtil.getTime() + 20);
                                        tokenTime2.setDate(date);
                                        tokenTime2.setId(1);
                                        Eggplant.db.update(tokenTime2);
                                    }
                                    mTimer.cancel();
                                    break;
                                case -1:
                                    // Code -1 only postpones the check: the timer keeps running,
                                    // and IsTokenEfficacy requests again once the 20 has elapsed.
                                    TokenTime tokenTime3 = Eggplant.db.findById(1, TokenTime.class);
                                    if (tokenTime3!=null) {
                                        //更新
                                        int date = (int) (DataUtil.getTime() + 20);
                                        tokenTime3.setDate(date);
                                        tokenTime3.setId(1);
                                        Eggplant.db.update(tokenTime3);
                                    }
                                    break;
                            }
                        }
                    }
                });




    }


    /**
     * 获取页面的url
     **/
    public void geturl(){
        String url = null;
        // Requests the three templates as indexes 0, 1 and 2, passing each index along so getHtml
        // can store its URL in the matching Constant field.
        for(int i=0;i<3;i++) {
            switch (i){
                case 0:
                    url = "http://192.168.1.38:8091/Static/Template/Cost.html";
                    break;
                case 1:
                    url = "http://192.168.1.38:8091/Static/Template/Case.html";
                    break;
                case 2:
                    url = "http://192.168.1.38:8091/Static/Template/Book.html";
                    break;
            }
            // Requests start without waiting for one another, so responses can complete in any
            // order; the index, not the order of arrival, decides which field is set.
            getHtml(url,i);
        }

    }

    public void getHtml(String url,int i){
        Ion.with(Eggplant.context)
                .load(url)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        Log.d("html",result);
                        // The callback runs whether or not e is set. It stores the requested URL,
                        // not the response body, in the Constant field for index i; the body is
                        // only logged.
                        switch (i){
                            case 0:
                                Constant.POST_COST_URL = url;
                                break;
                            case 1:
                                Constant.POST_CASE_URL = url;
                                break;
                            case 2:
                                Constant.POST_BOOK_URL = url;
                                break;
                        }
                    }
                });
    }

}
