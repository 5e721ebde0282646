/*
 * Shows the user's point balance above a two-tab pager, with point history on the first tab and
 * exchange history on the second. The launching Intent gives the balance text and the starting
 * tab. initWidget connects the adapter, the ViewPager and the TabPageIndicator in a set order,
 * then loads the tab titles and selects the starting page. When onResume finds no network, the
 * pager is hidden and an error image is shown instead. Tapping the detail label opens
 * PointRuleActivity.
 */
package com.quasaria.eggplant.my.membership_point.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.my.membership_point.fragment.Fragment_exchange;
import com.quasaria.eggplant.my.membership_point.fragment.fragment_poient;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 * 
 */
public class MyPoient extends BaseActivity {
	private TextView tv_my_poient_detail;
	private ImageView iv_my_poient_false;
	private TextView tv_my_poient_text;
	private TextView tv_my_point;
	public static final String MY_POINT = "my_point";
	/**
	 * The key contains a space after the underscore, so callers must use this constant and not
	 * retype the string.
	 */
	public static final String MY_POINT_CURRENT = "my_point_ current";
	private String my_point;//积分
	/**
	 * Defaults to 0, the point-history tab, when the Intent has no extra.
	 */
	private int my_point_current;//加载fragment的位置
	TabPageIndicatorAdapter adapter;
 
	ViewPager vip_my_poient;
	/**
	 * The two tab titles; their count sets the number of pages through the adapter.
	 */
	List<String> diseaseTypeList = new ArrayList<String>();
	TabPageIndicator my_fragment_indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_poient);
		my_point_current = getIntent().getIntExtra(MY_POINT_CURRENT,0);
		my_point = getIntent().getStringExtra(MY_POINT);
		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (!getNet()) {
			iv_my_poient_false.setVisibility(View.VISIBLE);
			vip_my_poient.setVisibility(View.GONE);
		}
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.my_poient));
		addIMGLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initWidget() {
		diseaseTypeList.add("积分明细");
		diseaseTypeList.add("兑换明细");
		my_fragment_indicator = (TabPageIndicator) findViewById(R.id.my_fragment_indicator);
		tv_my_poient_detail = (TextView) findViewById(R.id.tv_my_poient_detail);
		iv_my_poient_false = (ImageView) findViewById(R.id.iv_my_poient_false);
		tv_my_poient_text = (TextView) findViewById(R.id.tv_my_poient_text);
		tv_my_point=(TextView) findViewById(R.id.tv_my_point_detail);
		vip_my_poient = (ViewPager) findViewById(R.id.vip_my_poient);
		my_fragment_indicator.setVisibility(View.VISIBLE);
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		// The adapter must be attached before setViewPager, and addrst must run after it, because
		// addrst also refreshes the indicator.
		vip_my_poient.setAdapter(adapter);
		my_fragment_indicator.setViewPager(vip_my_poient);
		adapter.addrst(diseaseTypeList);
		tv_my_point.setText(my_point);
		// Selected only after addrst: before that call getCount is 0. For example, an extra of 1
		// selects the exchange tab once the count becomes 2.
		vip_my_poient.setCurrentItem(my_point_current);
		// Html.fromHtml renders the font tag, so only the word between the tags is shown in
		// purple.
		String source = "没有积分记录,赶快去<font color='#9A6EB5'>"+"认证"
				+ "</font>吧";
		tv_my_poient_text.setText(Html.fromHtml(source));
		
	}

	@Override
	public void setWidgetState() {
		tv_my_poient_detail.setOnClickListener(this);
		tv_my_poient_text.setOnClickListener(this);
	}

	// 自定义viewpage的适配器(动态Fragment)
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		List<String> diseaseTypeList = new ArrayList<String>();
		FragmentManager fm;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public void addrst(List<String> diseaseTypeList) {
			// Replaces the titles with a copy, then notifies both the pager and the indicator so
			// the new page count and tab labels appear together.
			this.diseaseTypeList.clear();
			this.diseaseTypeList.addAll(diseaseTypeList);
			notifyDataSetChanged();
			my_fragment_indicator.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new fragment_poient();
				break;
			default:
				fragment = new Fragment_exchange();
				break;
			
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
			Object obj = super.instantiateItem(container, position);

			return obj;
		}

		@Override
		public int getItemPosition(Object object) {
			// Cottoms_Fragment instances report POSITION_NONE, which makes the pager rebuild them
			// on notifyDataSetChanged; all other fragments keep the superclass answer.
			if (object.getClass().getName()
					.equals(Cottoms_Fragment.class.getName())) {

				return POSITION_NONE;

			}

			if (object.getClass().getName()
					.equals(Cottoms_Fragment.class.getName())) {

				return POSITION_NONE;

			}

			return super.getItemPosition(object);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_my_poient_detail:
			intent=new Intent(MyPoient.this,PointRuleActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
