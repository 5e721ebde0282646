/*
 * Hosts three collection tabs, for cases, news and videos, in a ViewPager driven by a
 * TabPageIndicator. initHeader must run before initWidget because it fills diseaseTypeList, which
 * initWidget passes to the adapter through addrst. A page-change listener keeps
 * home_fragment_type, a one-based tab index, which chooses the SearchActivity type when the search
 * icon is tapped. The header back button and the back key both go through main(), which reopens
 * MainActivity with "main_current" set to "3".
 */
package com.quasaria.eggplant.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.cottoms.fragment.activity.SearchActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.my.fragment.Colloct_NewsFragment;
import com.quasaria.eggplant.my.fragment.Coloct_Case_Fragment;
import com.quasaria.eggplant.my.fragment.Coloct_VideoFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectListActivity extends BaseActivity {

	private int width;
	private int height;

	TabPageIndicator my_fragment_indicator;
	ViewPager vip_my_poient;
	List<String> diseaseTypeList = new ArrayList<String>();
	TabPageIndicatorAdapter adapter;
	/**
	 * One-based tab index, starting at 1 to match the first page (cases).
	 */
	private int home_fragment_type = 1;
	public String cottoms_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collectionlist);
		MobclickAgent.updateOnlineConfig(getApplicationContext());

		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_collect_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				main();
			}
		});
		addIMGRightBitmapListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If home_fragment_type is outside 1 to 3, this default of 1 is what reaches
				// Search.
				int search_type = 1;
				switch (home_fragment_type) {
				case 1:
					search_type = SearchActivity.SEARCH_COLOCT_CASE;
					break;
				case 2:
					search_type = SearchActivity.SEARCH_COLOVT_NEWS;
					break;
				case 3:
					search_type = SearchActivity.SEARCH_COLOCT_VIDEO;
					break;
				
				}
				Search(search_type);
			}
		}, R.mipmap.main_search);
		// The title order must match the positions in getItem: 0 is cases, 1 is news, 2 is videos.
		diseaseTypeList.add("病例");
		diseaseTypeList.add("资讯");
		diseaseTypeList.add("视频");
	}

	public void Search(int search_type) {
		Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
		intent.putExtra(SearchActivity.SEARCH_TYPE, search_type);
		startActivity(intent);
	}

	@Override
	public void initWidget() {

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		my_fragment_indicator = (TabPageIndicator) findViewById(R.id.my_fragment_indicator_colloct);

		vip_my_poient = (ViewPager) findViewById(R.id.vip_my_poient_coloct);
		my_fragment_indicator.setVisibility(View.VISIBLE);
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		vip_my_poient.setAdapter(adapter);
		my_fragment_indicator.setViewPager(vip_my_poient);
		adapter.addrst(diseaseTypeList);
		// With three pages and a limit of 3, every tab's fragment stays alive while switching.
		vip_my_poient.setOffscreenPageLimit(3);
		// The listener is registered on the indicator, which is bound to the pager just above.
		my_fragment_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int type) {
				// Converts the zero-based page into the tab index. For example, selecting page 2
				// (videos) stores 3, and the search icon then sends SEARCH_COLOCT_VIDEO.
				home_fragment_type = type + 1;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}

	@Override
	public void setWidgetState() {

	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is the back key: main() opens MainActivity, and the event is still passed to super.
		if (keyCode == 4) {
			main();
		}
		return super.onKeyDown(keyCode, event);
	}

	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		/**
		 * The adapter's own copy of the tab titles, separate from the activity's field of the same
		 * name. getCount and getPageTitle read only this copy.
		 */
		List<String> diseaseTypeList = new ArrayList<String>();

		FragmentManager fm;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Replaces the titles, then notifies both the pager adapter and the indicator so that the
		 * page count and the tab labels update together.
		 */
		public void addrst(List<String> diseaseTypeList) {
			this.diseaseTypeList.clear();
			this.diseaseTypeList.addAll(diseaseTypeList);
			notifyDataSetChanged();
			my_fragment_indicator.notifyDataSetChanged();

		}

		@Override
		public Fragment getItem(int pos) {
			// Every position from 2 upward gets a video fragment.
			BaseFragment fragment = null;
			if (pos == 0) {
				fragment = new Coloct_Case_Fragment();
			} else if (pos == 1) {
				fragment = new Colloct_NewsFragment();
			} else {
				fragment = new Coloct_VideoFragment();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return diseaseTypeList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return diseaseTypeList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			getItem(position);
			return super.instantiateItem(container, position);
		}

		/**
		 * Fragments of class Cottoms_Fragment report POSITION_NONE, so a data change rebuilds
		 * them. All other fragments keep the superclass answer.
		 */
		@Override
		public int getItemPosition(Object object) {
			if ((object.getClass().getName().equals(Cottoms_Fragment.class.getName()) || (object.getClass().getName().equals(Cottoms_Fragment.class.getName())))) {
				return POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}
	}
	/**
	 * Unlike CaseListActivity's main(), this one starts MainActivity with "main_current" "3"
	 * before finishing.
	 */
	private void main() {
		Intent mainintent = new Intent(CollectListActivity.this, MainActivity.class);
		mainintent.putExtra("main_current", "3");
		startActivity(mainintent);
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
