package com.quasaria.eggplant;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.quasaria.eggplant.controller.DemoHXSDKHelper;

import net.tsz.afinal.FinalDb;

import java.io.File;

/**
 * Static handles set in onCreate. They stay null until the application object has been created.
 */
public class Eggplant extends Application {

	public static Context context;
	public static FinalDb db;
	// Background of the name tile drawn when there is no head photo
	public static final int BACK_COLOCK = Color.rgb(0x5b, 0xb7, 0xe5);
	public static String PUSH_TITLE = "";

	// PreferencesUtil keys of the case-model selection screens
	public static final String CONTEXT = "model_context";
	public static final String CATEGORY_ID = "model_category_id";
	public static final String CATEGORY_TYPE = "model_category_type";
	public static final String DETAIL_ID = "model_detail_id";
	public static final String PATIENT_ID = "model_patient_id";
	public static final String MODEL_TYPE = "model_type";
	public static final String CACE_FLAG = "model_case_flag";
	public static final String CASE_SELECT_POSITION = "model_case_select_position";

	private static Eggplant instance;
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		// The shared afinal database that the cached entities are saved to, reached elsewhere as
		// Eggplant.db.
		db = FinalDb.create(this);
		new DemoHXSDKHelper().onInit(this);
	}

	public static Eggplant getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public static File getBaseDir() {
		// The "Eggplant" folder at the root of external storage. mkdirs runs on every call and
		// returns false when the folder already exists, so its result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "Eggplant");
		dir.mkdirs();
		return dir;
	}

	// Image folder on external storage; it exists when returned
	public static File getImgDir() {
		File dir = new File(getBaseDir(), "img");
		dir.mkdirs();
		return dir;
	}

	// Where a downloaded video is kept, named after the last part of its url; null without a url
	public static File getDownVideoFile(String url) {
		if (url == null) {
			return null;
		}
		File dir = new File(getBaseDir(), "video");
		dir.mkdirs();
		return new File(dir, url.substring(url.lastIndexOf('/') + 1));
	}
}
