/*
 * Refreshes the user's access token with a signed request and keeps it in one local TokenTime
 * record. getupdataToKen gathers device and login fields, signs a string map of them, and posts
 * the same fields plus the signature as JSON through Ion. On success it decrypts the returned
 * token, stores it with a refresh moment, and passes it to the listener. IsTokenEfficacy reads
 * that same record to check whether the refresh moment has passed. The listener must be set before
 * the response arrives in order to receive the token.
 */
package com.quasaria.eggplant.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.RSA.AESUtil;
import com.quasaria.eggplant.base.setvice.InterService;
import com.quasaria.eggplant.login.activity.entity.TokenTime;
import com.quasaria.eggplant.login.activity.entity.UpDataToken;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.Map;

public class UpdataTokenUtil {
	
	/**
	 * Receives the decrypted token after a successful refresh; the return value is not used here.
	 */
	public interface UpdataToken{
		
		public String UpdataToken(String token);
		
	}
	UpdataToken updataTokenlistener;
	/**
	 * Returns at once, since the result arrives later in the Ion callback; nothing is reported
	 * when the request itself fails.
	 */
	public void getupdataToKen(final Activity context){
		
		// The nonce and timestamp are read once, so the signed map and the JSON body carry
		// identical values.
		String Nonce=EncryptUtil.getNonce();
		String Timestamp=EncryptUtil.getTime();
		
		// Hashtable rejects null values, so each lookup below must return non-null. Values are
		// strings here, while the JSON sends ToKenType, AppType and Type as numbers.
		Map<String, String> map = new Hashtable<String, String>();
		
		map.put("ToKenType", "0");
		map.put("AppType", "1");
		map.put("DeviceType", LoginUtil.getModel());
		map.put("ResolutionSize", LoginUtil.getResolution(context));
		map.put("IP", NetWorkUtils.getLocalIpAddress1());
		map.put("LoginUserName", PreferencesUtil.getPreferences("login_name", "", context));// 当前登录用户
		map.put("UID", PreferencesUtil.getPreferences("user_uid", "", context));// 当前登录用户
		map.put("Nonce", Nonce);// 随机数
		map.put("Timestamp", Timestamp);// 时间戳
		map.put("Type", "0");
		map.put("VersionNumber", LoginUtil.getVersionCode(context));
		map.put("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", context));
		map.put("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", context));
		map.put("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", context));
		
		JsonObject json=new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("AppType", 1);
		json.addProperty("DeviceType", LoginUtil.getModel());
		json.addProperty("ResolutionSize", LoginUtil.getResolution(context));
		json.addProperty("IP", NetWorkUtils.getLocalIpAddress1());
		json.addProperty("LoginUserName", PreferencesUtil.getPreferences("login_name", "", context));// 当前登录用户
		json.addProperty("UID", PreferencesUtil.getPreferences("user_uid", "", context));// 当前登录用户
		json.addProperty("Nonce", Nonce);// 随机数
		json.addProperty("Timestamp", Timestamp);// 时间戳
		json.addProperty("Type", 0);
		json.addProperty("VersionNumber", LoginUtil.getVersionCode(context));
		json.addProperty("HospitalCode", PreferencesUtil.getPreferences("user_hoscode", "", context));
		json.addProperty("WorkerCode", PreferencesUtil.getPreferences("DoctorCode", "", context));
		json.addProperty("WorkerName", PreferencesUtil.getPreferences("DoctorName", "", context));
		// The signature covers only the map entries and is added to the body last.
		json.addProperty("Signature", EncryptUtil.getSign(map));
		
		Log.d("json2", json.toString());
		
		Ion.with(context).load("https://openapi.example/1.4.2/api/USER/UpdateToken")
				.setJsonObjectBody(json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (e == null) {
							Log.d("result", result+"");
							int code = result.get("ErrorCode").getAsInt();
							
							// Code 0 stores the token; codes 2, 3, 4 and -1 show the server's
							// ErrorMessage as a toast; any other code is ignored.
							switch (code) {
							case 0:
								Gson gson=new Gson();
								Type type = new TypeToken<UpDataToken>(){}.getType();
								UpDataToken register = gson.fromJson(result,type);
								
								
								String token=register.AccessToken;
								String tokenafter = null;
								try {
									String token1=PreferencesUtil.getPreferences("permanent_token", "", Eggplant.context);
									
								   // The returned token is decrypted with the stored
								   // "permanent_token"; if that fails, nothing is saved or
								   // passed on.
								   tokenafter = AESUtil.aesDecrypt(token, token1);
								} catch (Exception e1) {
									e1.printStackTrace();
									return;
								};
								
								int Expires=register.Expires;
								
								// Only record id 1 is used, so at most one token is kept; it is
								// updated if present and created otherwise.
								TokenTime tokenTime=Eggplant.db.findById(1,TokenTime.class);
								if (tokenTime != null) {
									// The refresh moment is set halfway through the lifetime.
									// Example: now T and Expires 7200 gives T + 3600. Integer
									// division also maps 7201 to T + 3600.
									int data= (int) (DataUtil.getTime()+ Expires / 2);
									tokenTime.setDate(data);
									tokenTime.setAccessToken(tokenafter);
									tokenTime.setExpires(Expires);
									tokenTime.setId(1);
									Eggplant.db.update(tokenTime);
								}else {
									TokenTime tokenTime1 = new TokenTime();
									int data= (int) (DataUtil.getTime()+ Expires / 2);
									tokenTime1.setAccessToken(tokenafter);
									tokenTime1.setExpires(Expires);
									tokenTime1.setId(1);
									tokenTime1.setDate(data);
									Eggplant.db.save(tokenTime1);
								}
								// Reached only after decryption succeeded, so the listener never
								// receives an undecrypted token.
								if(updataTokenlistener!=null){
									updataTokenlistener.UpdataToken(tokenafter);
								}
								break;
							case 2:
								ToastUtils.show(context, result.get("ErrorMessage").getAsString());
								break;
							case 3:
								ToastUtils.show(context, result.get("ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(context, result.get("ErrorMessage").getAsString());
								break;
							case -1:
								ToastUtils.show(context, result.get("ErrorMessage").getAsString());
								break;
							}
							
						}
					}
				});
		
		
	}
	public void setUpdataTokeListener(UpdataToken listener){
		updataTokenlistener=listener;
		
	}
	
	
	/**
	 * Returns true when record 1 exists and its refresh moment is not after now, and false
	 * otherwise. Example: a stored T + 3600 checked at T gives false, and checked at T + 3600
	 * gives true.
	 */
	public synchronized boolean IsTokenEfficacy(Activity context)
	{
		boolean flag=false;
		TokenTime tokenTime=Eggplant.db.findById(1, TokenTime.class);
		
		if (tokenTime!=null) {
			if (tokenTime.getDate()-DataUtil.getTime()>0) {
				flag=false;
				
			}else {
				flag=true;
			}
		}
		
		
		if(flag==false ){
			if (updataTokenlistener!=null) {
				Log.d("11111", "11111111");
				updataTokenlistener.UpdataToken("");
			}
		}else {
			if (updataTokenlistener!=null) {
				Log.d("11111", "11111111");
				updataTokenlistener.UpdataToken("");
			}
		}
		return flag;
		
	}
	
	/**
	 * Starts InterService with an explicit intent built from the given activity.
	 */
	public void startService(Activity context) {
		Intent intent=new Intent(context, InterService.class);
		context.startService(intent);
	}

}
