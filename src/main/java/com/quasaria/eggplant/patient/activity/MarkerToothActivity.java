/*
 * Lets the user mark tooth positions on two pager pages, one for permanent teeth and one for
 * primary teeth, and sends the choice back by broadcast. onCreate reads a ToothPositionEntity and
 * a list position from the starting intent, then builds the header, the pager and the page
 * listener in that order. The adapter gives the same entity to an AdultFragment on page 0 and a
 * ChildrenFragment on page 1, and keeps fields pointing at both. Saving reads the selected circles
 * from the current page's fragment, writes their titles and a jaw label into the entity,
 * broadcasts it with the position and closes.
 */
package com.quasaria.eggplant.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.patient.entity.ToothPositionEntity;
import com.quasaria.eggplant.patient.fragment.AdultFragment;
import com.quasaria.eggplant.patient.fragment.ChildrenFragment;
import com.quasaria.eggplant.view.circke.Circle;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MarkerToothActivity extends BaseActivity {
	private TabPageIndicator marker_tooth_indicator;
	private ViewPager vip_marker_poient;
	TabPageIndicatorAdapter adapter;
	List<String> diseaseTypeList = new ArrayList<String>();
	private int position1;
	AdultFragment fragment_poient;
	ChildrenFragment fragment_poient1;
	ToothPositionEntity toothPositionEntity;
	/**
	 * Same key that onCreate uses to read the entity extra from the starting intent.
	 */
	public static final String MARKER = "marker";// 牙位标记
	String name = "";
	int tooth = 0;
	private String type = "";
	int position;
	/**
	 * Replaced by the current fragment's select1 list when saving; each Circle title is read as a
	 * tooth number.
	 */
	public List<Circle> select = new ArrayList<Circle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marker);
		toothPositionEntity = (ToothPositionEntity) this.getIntent()
				.getSerializableExtra("marker");
		  // Defaults to 100 when the caller sends no position; it is returned unchanged in the
		  // result broadcast.
		  position=this.getIntent().getIntExtra("position", 100);
		Log.d("adulttooth1", "==" + toothPositionEntity.getToothPlace());

		initHeader();
		initWidget();
		setWidgetState();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		setTitle(getString(R.string.marks_title));
		addIMGLeftListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addBtnRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Page 0 holds permanent teeth and page 1 primary teeth, so the current item
				// decides which fragment's selection is saved.
				if (vip_marker_poient.getCurrentItem() == 0) {
					select = fragment_poient.select1;
				} else {
					select = fragment_poient1.select1;
				}
				// With an empty selection max stays 11, no count matches and type becomes empty;
				// every title must parse as an integer or Integer.valueOf throws.
				int max = 11;
				for (int i = 0; i < select.size(); i++) {
					if (i == select.size() - 1) {
						name = name + select.get(i).getTitle();
					} else {
						name = name + select.get(i).getTitle() + ",";
					}
					if (max < Integer.valueOf(select.get(i).getTitle())) {
						max = Integer.valueOf(select.get(i).getTitle());
					}
				}
				// && binds tighter than ||, so each side pairs a range for the highest number with
				// a count. For example, 16 teeth with highest 28 give 上颌, 16 with highest 48 give
				// 下颌, 32 with highest 48 give 全口, and 10 with highest 65 give 上颌.
				if (max > 0 && max <= 28 && select.size() == 16 || max > 0
						&& max <= 65 && select.size() == 10) {
					type = "上颌";
				} else if (max > 28 && max <= 48 && select.size() == 16 || max > 65
						&& max <= 85 && select.size() == 10) {
					type = "下颌";
				} else if (max == 48 && select.size() == 32 || max == 85
						&& select.size() == 20) {
					type = "全口";
				} else{
					type = "";
				}
					// Id and case code are blanked before the entity goes out under the
					// MYTOOTHPOSITION.SELECT.SENDBROADCAST action together with the caller's
					// position.
					toothPositionEntity.setCaseCode("");
					toothPositionEntity.setId("");
					toothPositionEntity.setTeethStyle(type);
					toothPositionEntity.setToothPlace(name);
					Intent intent = new Intent();
					intent.putExtra("patient", toothPositionEntity);
					intent.putExtra("position", position);
					intent.setAction("MYTOOTHPOSITION.SELECT.SENDBROADCAST");
					MarkerToothActivity.this.sendBroadcast(intent);
					finish();

			}
		}, "保存");
	}

	@Override
	public void initWidget() {
		diseaseTypeList.add("恒牙");
		diseaseTypeList.add("乳牙");
		marker_tooth_indicator = (TabPageIndicator) this
				.findViewById(R.id.marker_tooth_indicator);
		vip_marker_poient = (ViewPager) this
				.findViewById(R.id.vip_marker_poient);
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		vip_marker_poient.setAdapter(adapter);
		marker_tooth_indicator.setViewPager(vip_marker_poient);
		marker_tooth_indicator.setVisibility(View.VISIBLE);
		// Must run after marker_tooth_indicator is assigned, because addrst also refreshes the
		// indicator's tabs.
		adapter.addrst(diseaseTypeList);

		// An existing selection opens the page it belongs to. For example, "11,21,51" has highest
		// 51, which is above 48, so page 1 is shown. Every entry must be numeric.
		if (toothPositionEntity.getToothPlace() != null
				&& toothPositionEntity.getToothPlace().length() > 0) {
			String[] adulttooth = toothPositionEntity.getToothPlace()
					.split(",");
			int maxa = 0;
			for (int i = 0; i < adulttooth.length; i++) {
				if (maxa < Integer.valueOf(adulttooth[i])) {
					maxa = Integer.valueOf(adulttooth[i]);
				}
			}
			if (maxa <= 48) {
				vip_marker_poient.setCurrentItem(0);
			} else {
				vip_marker_poient.setCurrentItem(1);
			}
		}
	}

	@Override
	public void setWidgetState() {
		marker_tooth_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				position1 = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		List<String> diseaseTypeList = new ArrayList<String>();
		FragmentManager fm;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Replaces the tab titles and refreshes both pager and indicator; getCount follows this
		 * list, so no pages exist until it runs.
		 */
		public void addrst(List<String> diseaseTypeList) {
			this.diseaseTypeList.clear();
			this.diseaseTypeList.addAll(diseaseTypeList);
			this.notifyDataSetChanged();
			marker_tooth_indicator.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int index) {
			// Both pages receive the same entity instance in their arguments, under different
			// keys.
			BaseFragment fragment = null;
			switch (index) {
			case 0:
				fragment_poient = new AdultFragment();
				Bundle data = new Bundle();// 封装
				data.putSerializable("adult", toothPositionEntity);
				fragment_poient.setArguments(data);
				fragment = fragment_poient;
				break;

			default:
				fragment_poient1 = new ChildrenFragment();
				Bundle data1 = new Bundle();// 封装
				data1.putSerializable("children", toothPositionEntity);
				fragment_poient1.setArguments(data1);
				fragment = fragment_poient1;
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
			// keeps the fragment fields pointing at the fragments actually shown
			Object item = super.instantiateItem(container, position);
			// The casts rely on getItem creating an AdultFragment only at index 0 and a
			// ChildrenFragment for every other index.
			if (position == 0) {
				fragment_poient = (AdultFragment) item;
			} else {
				fragment_poient1 = (ChildrenFragment) item;
			}
			return item;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages whose class is Cottoms_Fragment report POSITION_NONE, so the pager rebuilds
			// them on notifyDataSetChanged; other pages get the default answer.
			if (object.getClass().getName()
					.equals(Cottoms_Fragment.class.getName())) {
				return POSITION_NONE;
			} else if (object.getClass().getName()
					.equals(Cottoms_Fragment.class.getName())) {
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	}
}
