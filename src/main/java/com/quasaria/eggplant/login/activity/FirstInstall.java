/*
 * Shows a full-screen pager of welcome images in one of two modes, chosen by the "first" extra.
 * When that extra parses to 1, the pager shows four bundled images; the enter button stays visible
 * until the last page, where an animated button replaces it. In any other mode, the pager shows
 * images from the static imagelist, downloaded with Ion, hides the enter button, may start at a
 * given position, and closes when an image is tapped. Both buttons, and a long leftward drag on
 * the last first-install page, call Mmediately, which clears the stored first-install flag and
 * opens LoginActivity. setImageBackground keeps the row of dot views in tips matched to the page.
 */
package com.quasaria.eggplant.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class FirstInstall extends BaseActivity {
	private int[] imageid;

	private ViewPager viewpager;

	private ImageView iv_button;
	private Button btn_feel_right_now;

	/**
	 * Compared with the parsed "first" extra; only the value 1 selects the bundled-image mode.
	 */
	public static final int FIRST_INSTAL = 0x01;
	public static final int SHOW_DIALOG = 2;

	private String first_type;
	private String first_current_position;
	public static final String FIRST = "first";
	public static final String FIRST_TYPE = "first_type";

	public static final String FIRST_CURRENT_POSITION = "first_current_position";
	private ImageView[] mimageviews;
	private ImageView[] tips;
	/**
	 * Static and filled from outside this class before the activity starts in image-viewer mode.
	 * If it is empty, both arrays have length 0 and the pager shows no pages.
	 */
	public static List<String> imagelist = new ArrayList<String>();
	LinearLayout lv;
	/**
	 * The page count, set in either branch. The dot loop reads it to build one indicator per page.
	 */
	private int size = 0;
	/**
	 * The x position at the last ACTION_DOWN, kept for the drag check in onTouchEvent.
	 */
	float lastX;
	/**
	 * Updated only in first-install mode, so in image-viewer mode it stays 0.
	 */
	int currentIndex;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.firstinstall);
		// 集成第三方统计模块*******************************************************************
		MobclickAgent.updateOnlineConfig(getApplicationContext());

		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());

		mPushAgent.onAppStart();
		// *****************************************************************************
		// window宽，高
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int widthPixels = metric.widthPixels;
		int heightPixels = metric.heightPixels;
		// Integer.valueOf below parses this extra, so it is expected to hold a number such as "1".
		first_type = getIntent().getStringExtra(FIRST);
		// 图片id
		imageid = new int[] { R.mipmap.welcome_1,
				R.mipmap.welcome_2, R.mipmap.welcome_3,
				R.mipmap.welcome_4 };

		lv = (LinearLayout) findViewById(R.id.ll_firstinstall_img);

		viewpager = (ViewPager) findViewById(R.id.vp_fisrtinstall_install_id);

		iv_button = (ImageView) findViewById(R.id.btn_firstinstall_intent);
		btn_feel_right_now = (Button) findViewById(R.id.btn_feel_right_now);
		// Visible by default; the image-viewer branch hides it again.
		iv_button.setVisibility(View.VISIBLE);

		if (Integer.valueOf(first_type) == FIRST_INSTAL) {
			mimageviews = new ImageView[imageid.length];
			tips = new ImageView[imageid.length];
			for (int i = 0; i < imageid.length; i++) {
				ImageView imageView = new ImageView(this);
				mimageviews[i] = imageView;
				imageView.setImageResource(imageid[i]);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			size = imageid.length;

		} else {
			iv_button.setVisibility(View.GONE);
			first_current_position = getIntent().getStringExtra(
					FIRST_CURRENT_POSITION);
			// Both arrays are sized from imagelist, so the pager count and the dot count match the
			// URL count.
			mimageviews = new ImageView[imagelist.size()];
			tips = new ImageView[imagelist.size()];
			for (int i = 0; i < imagelist.size(); i++) {
				ImageView imageView = new ImageView(this);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						-1, -1);
				imageView.setLayoutParams(layoutParams);
				mimageviews[i] = imageView;	
				// Each bitmap arrives asynchronously and is set on its own ImageView, so pages may
				// appear empty until their download completes.
				Ion.with(getApplicationContext())
						.load(imagelist.get(i)).asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});
				// The tap goes to this activity's onClick, which finishes it.
				imageView.setOnClickListener(this);
			}
			size = imagelist.size();
		}
		for (int j = 0; j < size; j++) {
			ImageView imageview = new ImageView(this);
			ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(10, 10);
			imageview.setLayoutParams(p1);
			tips[j] = imageview;
			if (j == 0) {
				tips[j]
						.setBackgroundResource(R.mipmap.activity_item_select);
			} else {
				tips[j]
						.setBackgroundResource(R.mipmap.activity_item_no_select);
			}
			// addView applies these wrap-content params with 10 px side margins to each dot, and
			// the LinearLayout lays the dots out.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lv.addView(imageview,lp);
		}

		ViewPagetAdapter vpadapter = new ViewPagetAdapter();
		viewpager.setAdapter(vpadapter);
		// The start position is applied before the page listener is attached, so onPageSelected
		// does not run for it. setImageBackground is called directly to move the highlighted dot.
		if (first_current_position != null && !first_current_position.equals("")) {
			viewpager.setCurrentItem(Integer.valueOf(first_current_position));
			setImageBackground(Integer.valueOf(first_current_position));
		}
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) { 

				// The button swapping applies only to the four bundled pages.
				if (Integer.valueOf(first_type) == FIRST_INSTAL) {
					currentIndex = position;
					iv_button.setVisibility(View.VISIBLE); 
					// Index 3 is the last of the four bundled images. The button slides up from
					// 1.4 times its own height below its place over 500 ms, and it takes the enter
					// button's place.
					if(position==3){
						TranslateAnimation entryanima = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0.0f,
								Animation.RELATIVE_TO_SELF, 0.0f,
										Animation.RELATIVE_TO_SELF, 1.4f,
											Animation.RELATIVE_TO_SELF, 0.0f);
								entryanima.setDuration(500);
								btn_feel_right_now.setAnimation(entryanima);
								iv_button.setVisibility(View.GONE); 
								btn_feel_right_now.setVisibility(View.VISIBLE);	 	
					}else{
						iv_button.setVisibility(View.VISIBLE); 
						btn_feel_right_now.setVisibility(View.GONE);
					} 
				}
				
				
				// 设置背景
				setImageBackground(position % mimageviews.length);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		// Both buttons run the same exit path.
		iv_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mmediately();
			}
		});
		
		btn_feel_right_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mmediately();
			}
		});
	}

	/**
	 * 立即体验
	 */
	public void Mmediately() {
		// 标记为不第一次安装
		PreferencesUtil.putPreferences("first_install_app", false,
				getApplicationContext());
		Intent intent = new Intent(FirstInstall.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Only the downloaded images register this activity as their click listener, so tapping one
	 * closes the viewer.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void initWidget() {
	}

	@Override
	public void setWidgetState() {

	}

	// viewpager适配器
	class ViewPagetAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count equals the number of image views, so every position from 0 to length minus
			// 1 maps to its own view.
			return mimageviews.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mimageviews[position
					% mimageviews.length], 0);
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return mimageviews[position % mimageviews.length];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mimageviews[position
					% mimageviews.length]);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives only touches that no child view handled.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The cast drops the fractional part of the down position.
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float xs = (lastX - event.getX());
			// A drag more than 100 px to the left counts only on the last page. For example, a
			// press at x=500 that moves to x=380 gives xs=120, so Mmediately runs.
			if (xs > 100 && currentIndex == mimageviews.length - 1) {
				Mmediately();
			}

			break;
		}
		// Returning true marks every touch that reaches the activity as handled.
		return true;
	}

	// 设置背景
	private void setImageBackground(int selectItems) {
		// Exactly one dot gets the selected image; an index outside the array leaves all dots
		// unselected.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.mipmap.activity_item_select);
			} else {
				tips[i]
						.setBackgroundResource(R.mipmap.activity_item_no_select);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below for per-page analytics sessions.
		MobclickAgent.onResume(this);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
