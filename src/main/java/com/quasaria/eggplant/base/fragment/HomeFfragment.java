/*
 * Shows one of three category modes as swipeable tabs: 1 for disease cases, 2 for news and 3 for
 * video. It also offers an expandable grid of the same categories. onActivityCreated reads the
 * mode from the arguments. When offline it rebuilds the tab list from rows stored through
 * Eggplant.db; when online it checks the token and then calls getData, which posts a signed
 * request, stores the returned categories and feeds both the grid adapter and
 * TabPageIndicatorAdapter. The title dialog switches mode by installing a fresh pager adapter and
 * fetching again. home_fragment_type is shared state that the inner adapter reads on every
 * getCount, getItem and getPageTitle call, so it must change before the pager asks for pages.
 */
package com.quasaria.eggplant.base.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.Cottoms_Fragment;
import com.quasaria.eggplant.cottoms.fragment.NewsFragment;
import com.quasaria.eggplant.cottoms.fragment.VideoFragment;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SearchActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.Adapter_Viewpager;
import com.quasaria.eggplant.cottoms.fragment.adapter.adapter_dialog_class_fragment;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.cottoms.fragment.entity.DbCottom;
import com.quasaria.eggplant.cottoms.fragment.entity.NewsVideo;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.UpdataTokenUtil.UpdataToken;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeFfragment extends BaseFragment implements OnClickListener {
	private ImageView iv_home_fragment_all_item;
	private ViewPager vp_home_fragment_detail;// viewpager布局
	private TabPageIndicator home_fragment_indicator;
	/**
	 * getData replaces these three references with the lists parsed from the server reply. The
	 * pager adapter keeps its own copies, filled through addrst, addrstNews and addvideorst.
	 */
	public List<CottomTtile> diseaseTypeList = new ArrayList<CottomTtile>();// 病例
	public List<CottomTtile> NewsCategoryList = new ArrayList<>();// 新闻
	public List<CottomTtile> videoCategoryList = new ArrayList<>();// 视频
	private TabPageIndicatorAdapter pageradapter;
	private GridView grd_vieapager_title;// 展开的gridview
	private ImageView iv_fragment_cottoms_false;// 加载失败的图标
	private TextView tv_fragment_home_title;// 展开的文字title
	private Adapter_Viewpager adapter_viewpager;
	public static final String HOME_FRAGMENT_TYPE = "home_fragment_type";
	public static final String OBJECT_ID = "objectId";
	/**
	 * 1 is cases, 2 is news and 3 is video. It picks the request path, the search type, the tab
	 * source and whether the add-case button shows. It comes from the arguments (default 1) and is
	 * changed by the title dialog.
	 */
	private int home_fragment_type;
	private TextView tv_fragment_home_line;
	public static final int HOME_DETAIL = 1000;
	public static final int HOME_ITEM = 2000;
	/**
	 * Toggles between HOME_DETAIL, where the indicator and pager are visible, and HOME_ITEM, where
	 * the category grid is expanded in their place.
	 */
	private int statue = HOME_DETAIL;// 默认为详细信息界面

	private LinearLayout ll_fragment_home_title;// 展开的最大根布局
	private ImageView iv_fragment_home_new_add_case;// 添加新病例
	private List<String> list = new ArrayList<String>();// 名字
	private NewsFragment newsFragment;
	private VideoFragment videoFragment;
	private Cottoms_Fragment cottoms_fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Screen size in pixels, filled in onActivityCreated. StartDialog uses it to place and size
	 * the mode dialog, so both stay 0 until then.
	 */
	int width;
	int height;
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home,null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The metrics are read once here so the dialog can later be laid out as fractions of the
		// screen.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		// The three dialog rows. Their order must match StartDialog, where row 0, 1 and 2 map to
		// modes 1, 2 and 3.
		addlist.add("病例广场");
		addlist.add("资讯");
		addlist.add("视频");
		// getArguments() must not be null here; a missing key falls back to mode 1.
		home_fragment_type = getArguments().getInt(HOME_FRAGMENT_TYPE, 1);
		home_fragment_indicator = (TabPageIndicator) getView().findViewById(R.id.home_fragment_indicator);
		iv_home_fragment_all_item = (ImageView) getView().findViewById(R.id.iv_home_fragment_all_item);
		vp_home_fragment_detail = (ViewPager) getView().findViewById(R.id.vp_home_fragment_detail);

		home_fragment_indicator.setVisibility(View.VISIBLE);
		iv_fragment_cottoms_false = (ImageView) getView().findViewById(R.id.iv_fragment_cottoms_false);
		grd_vieapager_title = (GridView) getView().findViewById(R.id.grd_vieapager_title);
		tv_fragment_home_title = (TextView) getView().findViewById(R.id.tv_fragment_home_title);
		tv_fragment_home_line = (TextView) getView().findViewById(R.id.tv_fragment_home_line);
		ll_fragment_home_title = (LinearLayout) getView().findViewById(R.id.ll_fragment_home_title);
		iv_fragment_home_new_add_case = (ImageView) getView().findViewById(R.id.iv_fragment_home_new_add_case);
		adapter_viewpager = new Adapter_Viewpager(getActivity());
		grd_vieapager_title.setAdapter(adapter_viewpager);
		// The adapter is attached before any data arrives, so the pager starts with zero pages
		// until one of the add methods fills it.
		pageradapter = new TabPageIndicatorAdapter(getChildFragmentManager());
		vp_home_fragment_detail.setAdapter(pageradapter);
		home_fragment_indicator.setViewPager(vp_home_fragment_detail);
		// The request path follows the mode. A mode outside 1..3 leaves it empty.
		String url = "";
		switch (home_fragment_type) {
		case 1:
			url = "/CaseShare/GetDiseaseTypeList";
			break;
		case 2:
			url = "/News/GetNewsCategoryList";
			break;
		case 3:
			url = "/Video/GetVideoCategoryList";
			break;
		}
		// Offline path: the tabs are rebuilt from rows that getData saved earlier, tagged 1111 for
		// cases and 11112 or 11113 for news or video, so the first offline launch with nothing
		// saved shows no tabs.
		if(!checkNetOK()){
			switch (home_fragment_type) {
			case 1:
				List<DbCottom> cottomslist=Eggplant.db.findAllByWhere(DbCottom.class,"type=1111");
				diseaseTypeList.clear();
				for(int i=0;i<cottomslist.size();i++){
					CottomTtile cottomTtile=new CottomTtile();
					cottomTtile.setId(cottomslist.get(i).Id);
					cottomTtile.setDiseaseCode(cottomslist.get(i).DiseaseCode);
					cottomTtile.setDiseaseName(cottomslist.get(i).DiseaseName);
					cottomTtile.setOrderNumber(cottomslist.get(i).OrderNumber);
					diseaseTypeList.add(cottomTtile);
				}
				adapter_viewpager.addrest(diseaseTypeList);
				pageradapter.addrst(diseaseTypeList);
				break;
			case 2:
				NewsCategoryList.clear();
				List<NewsVideo> newsVideoList=Eggplant.db.findAllByWhere(NewsVideo.class,"type=11112");
				for(int i=0;i<newsVideoList.size();i++){
					CottomTtile cottomTtile=new CottomTtile();
					cottomTtile.setID(newsVideoList.get(i).ID);
					cottomTtile.setCategoryName(newsVideoList.get(i).CategoryName);
					NewsCategoryList.add(cottomTtile);
				}
				// News and video get a placeholder first entry. Real categories therefore start at
				// index 1, and getItem sends an empty id for page 0.
				CottomTtile ct=new CottomTtile();
				ct.setID("news_id");
				ct.setCategoryName("推荐");
				NewsCategoryList.add(0,ct);
				adapter_viewpager.addrest(NewsCategoryList);
				pageradapter.addrstNews(NewsCategoryList);
				break;
			case 3:
				videoCategoryList.clear();
				List<NewsVideo> newsVideoList1=Eggplant.db.findAllByWhere(NewsVideo.class,"type=11113");
				for(int i=0;i<newsVideoList1.size();i++){
					CottomTtile cottomTtile=new CottomTtile();
					cottomTtile.setID(newsVideoList1.get(i).ID);
					cottomTtile.setCategoryName(newsVideoList1.get(i).CategoryName);
					videoCategoryList.add(cottomTtile);
				}
				CottomTtile ct1=new CottomTtile();
				ct1.setID("video_position");
				ct1.setCategoryName("推荐");
				videoCategoryList.add(0,ct1);
				adapter_viewpager.addrest(videoCategoryList);
				pageradapter.addvideorst(videoCategoryList);
				break;
			}
		}else{
			// Online path: the fetch runs inside the token listener, so getData is only called
			// when UpdataTokenUtil invokes UpdataToken. The returned Token is passed back
			// unchanged.
			final String url1=url;
			UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();	
			updataTokenUtil.setUpdataTokeListener(new UpdataToken() {
				
				@Override
				public String UpdataToken(String Token) {
					getData(url1);
					return Token;
				}
			});
			updataTokenUtil.IsTokenEfficacy(getActivity());
		}
		// initHeader casts the host to CaseActivity, so this fragment can only live inside that
		// activity without a ClassCastException.
		initHeader();

		setWidgetState();
		// Hides the add-case button at first. getItem later calls setVisiblePulish with
		// home_fragment_type - 1, which shows the button once case pages are created.
		setVisiblePulish(1);
	}

	/**
	 * Only 0 shows the add-case button. Callers pass either the dialog row (0..2) or
	 * home_fragment_type - 1, and in both cases 0 means case mode.
	 */
	public void setVisiblePulish(int position) {
		switch (position) {
		case 0:
			iv_fragment_home_new_add_case.setVisibility(View.VISIBLE);
			break;
		default:
			iv_fragment_home_new_add_case.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void initHeader() {
		final CaseActivity activity = (CaseActivity) getActivity();
		activity.setTitleListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, on a 1080 by 1920 screen the dialog's top-left corner lands at
				// x=360, y=160.
				StartDialog(width / 3, height / 12);
			}
		});
		activity.addIMGRightBitmapListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays 1 if home_fragment_type is outside 1..3.
				int type = 1;
				switch (home_fragment_type) {
				case 1:
					type = SearchActivity.SEARCH_CASE;// 如果是病例广场，则搜索病例
					break;
				case 2:
					type = SearchActivity.SEARCH_NEWS;// 如果是资讯，则搜索资讯
					break;
				case 3:
					type = SearchActivity.SEARCH_VIDEO;// 如果是视频，则搜索视频
					break;
				}
				Search(type);
			}
		}, R.mipmap.main_search);
	}

	/**
	 * A new Dialog is built on each call and stored in the dialog field, which the item listener
	 * dismisses.
	 */
	public void StartDialog(int wx, int hy) {
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_class_fragment, null);
		ListView dialoglistview = (ListView) view.findViewById(R.id.lv_dialog_class_fragment_listview);
		android.widget.LinearLayout.LayoutParams parama = (android.widget.LinearLayout.LayoutParams) dialoglistview
				.getLayoutParams();
		// Three rows of height/12 each, one per addlist entry. For example, 1920 / 12 * 3 = 480
		// pixels high and 1080 / 3 = 360 wide. Integer division truncates before the
		// multiplication.
		parama.height = height / 12 * 3;
		parama.width = width / 3;
		dialoglistview.setLayoutParams(parama);
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// With LEFT | TOP gravity, lp.x and lp.y act as offsets from the screen's top-left rather
		// than from the centre.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.x = wx; // 新位置X坐标
		lp.y = hy; // 新位置Y坐标
		window.setAttributes(lp);

		dialog.setContentView(view);
		final adapter_dialog_class_fragment adapter = new adapter_dialog_class_fragment(getActivity(), width, height);
		dialoglistview.setAdapter(adapter);
		adapter.resradd(addlist);
		dialog.show();
		dialoglistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// Offline, a tap only closes the dialog; the mode, the tabs and the title stay as
				// they were.
				if (!checkNetOK()) {
					dialog.dismiss();
				} else {
					CaseActivity activity = (CaseActivity) getActivity();
					dialog.dismiss();
					// Each branch sets the new mode and installs a fresh adapter. The new
					// adapter's lists start empty, so the pager shows nothing until getData fills
					// them, and the old child fragments are replaced. The indicator is rebound and
					// reset to the first tab.
					switch (pos) {
					case 0:
						home_fragment_type = 1;
						pageradapter = new TabPageIndicatorAdapter(getChildFragmentManager());
						vp_home_fragment_detail.setAdapter(pageradapter);
						home_fragment_indicator.setViewPager(vp_home_fragment_detail);
						home_fragment_indicator.setCurrentItem(0);
						break;
					case 1:
						home_fragment_type = 2;
						pageradapter = new TabPageIndicatorAdapter(getChildFragmentManager());
						vp_home_fragment_detail.setAdapter(pageradapter);
						home_fragment_indicator.setViewPager(vp_home_fragment_detail);
						home_fragment_indicator.setCurrentItem(0);
						break;
					case 2:
						home_fragment_type = 3;
						pageradapter = new TabPageIndicatorAdapter(getChildFragmentManager());
						vp_home_fragment_detail.setAdapter(pageradapter);
						home_fragment_indicator.setViewPager(vp_home_fragment_detail);
						home_fragment_indicator.setCurrentItem(0);
						break;
					}

					// The path is derived again from the new mode. Unlike the first load, this
					// fetch skips the token check.
					String url = "";
					switch (home_fragment_type) {
					case 1:
						url = "/CaseShare/GetDiseaseTypeList";
						break;
					case 2:
						url = "/News/GetNewsCategoryList";
						break;
					case 3:
						url = "/Video/GetVideoCategoryList";
						break;
					}
					getData(url);
					// The title and the add-case button follow the chosen row: only row 0, case
					// mode, shows the button.
					switch (pos) {
					case 0:
						// 病例广场
						activity.setTitle1(getString(R.string.care_button));
						break;
					case 1:
						activity.setTitle1(getString(R.string.mian_news));
						break;
					case 2:
						activity.setTitle1(getString(R.string.mian_video));
						break;
					}
					setVisiblePulish(pos);
				}
			}
		});
	}

	/**
	 * 搜索按钮跳转
	 */
	public void Search(int type) {
		// SearchActivity receives the search kind chosen in initHeader under SEARCH_TYPE.
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		intent.putExtra(SearchActivity.SEARCH_TYPE, type);
		startActivity(intent);
	}

	@Override
	public void initWidget() {
	}

	@Override
	public void setWidgetState() {
		// Both views route to this fragment's onClick, which switches on the view id.
		iv_home_fragment_all_item.setOnClickListener(this);

		iv_fragment_home_new_add_case.setOnClickListener(this);

		// The listener is empty; tab changes trigger nothing extra here.
		home_fragment_indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The grid and the pager are fed the same list, so a grid position equals a tab index.
		// Picking an item collapses the grid and jumps to that tab.
		grd_vieapager_title.setOnItemClickListener(new OnItemClickListener() {
			// 展开之后点击item的时候gridview关闭
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				statue = HOME_DETAIL;
				home_fragment_indicator.setVisibility(View.VISIBLE);
				vp_home_fragment_detail.setVisibility(View.VISIBLE);
				tv_fragment_home_title.setVisibility(View.GONE);
				grd_vieapager_title.setVisibility(View.GONE);
				tv_fragment_home_line.setVisibility(View.GONE);
				ll_fragment_home_title.setBackgroundColor(Color.WHITE);
				grd_vieapager_title.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animtiao_out));
				home_fragment_indicator.setCurrentItem(position);
				iv_fragment_home_new_add_case.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home_fragment_all_item:
			// The same button toggles both ways. Each branch swaps the icon, flips which views are
			// visible and plays the matching animation.
			if (statue == HOME_DETAIL) {
				statue = HOME_ITEM;
				iv_home_fragment_all_item.setImageResource(R.mipmap.cottoms_close);
				home_fragment_indicator.setVisibility(View.GONE);
				vp_home_fragment_detail.setVisibility(View.GONE);
				iv_fragment_home_new_add_case.setVisibility(View.GONE);
				tv_fragment_home_title.setVisibility(View.VISIBLE);
				grd_vieapager_title.setVisibility(View.VISIBLE);
				tv_fragment_home_line.setVisibility(View.VISIBLE);
				// Grey background while the grid is expanded; collapsing restores white.
				ll_fragment_home_title.setBackgroundColor(Color.parseColor("#f0f0f0"));// f0f0f0
				grd_vieapager_title.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_in));
			} else {
				statue = HOME_DETAIL;
				iv_home_fragment_all_item.setImageResource(R.mipmap.viewpager_item_title_detail);
				home_fragment_indicator.setVisibility(View.VISIBLE);
				vp_home_fragment_detail.setVisibility(View.VISIBLE);
				iv_fragment_home_new_add_case.setVisibility(View.VISIBLE);
				tv_fragment_home_title.setVisibility(View.GONE);
				grd_vieapager_title.setVisibility(View.GONE);
				tv_fragment_home_line.setVisibility(View.GONE);
				ll_fragment_home_title.setBackgroundColor(Color.WHITE);
				grd_vieapager_title.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animtiao_out));
			}
			break;
		// Opens PulishCaseActivity to create a new case.
		case R.id.iv_fragment_home_new_add_case:
			addNew();
			break;
		}
	}

	public void addNew() {
		Intent intent=new Intent(getActivity(),PulishCaseActivity.class);
		startActivity(intent);
		
	}

	private List<String> addlist = new ArrayList<String>();

	// 设置各大模块的名字
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		List<CottomTtile> diseaseTypeList = new ArrayList<CottomTtile>();// 病例
		List<CottomTtile> NewsCategoryList = new ArrayList<>();// 新闻
		List<CottomTtile> videoCategoryList = new ArrayList<>();// 视频
		FragmentManager fm;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Each add method copies the given entries, then notifies both the pager and the indicator
		 * so page count and tab labels rebuild together. addrst and addrstNews follow the same
		 * steps.
		 */
		public void addvideorst(List<CottomTtile> videoCategoryList) {
			this.videoCategoryList.clear();
			this.videoCategoryList.addAll(videoCategoryList);
			notifyDataSetChanged();
			home_fragment_indicator.notifyDataSetChanged();

		}

		public void addrst(List<CottomTtile> diseaseTypeList) {
			this.diseaseTypeList.clear();
			this.diseaseTypeList.addAll(diseaseTypeList);
			notifyDataSetChanged();
			home_fragment_indicator.notifyDataSetChanged();
		}

		public void addrstNews(List<CottomTtile> NewsCategoryList) {
			this.NewsCategoryList.clear();
			this.NewsCategoryList.addAll(NewsCategoryList);
			notifyDataSetChanged();
			home_fragment_indicator.notifyDataSetChanged();
		}

		// 创建fragment
		@Override
		public Fragment getItem(int position) {
			BaseFragment blankFragment;
			// Mode 1 passes 0 and shows the add-case button; modes 2 and 3 hide it.
			setVisiblePulish(home_fragment_type - 1);
			if (home_fragment_type == 1) {
				cottoms_fragment = new Cottoms_Fragment();
				Bundle bundle = new Bundle();
				// A case page gets its disease code, its tab index and its category id.
				bundle.putString("cottoms_code", diseaseTypeList.get(position).DiseaseCode);
				bundle.putInt("cottoms_positon", position);
				bundle.putString("current_id", diseaseTypeList.get(position).Id);
				cottoms_fragment.setArguments(bundle);
				blankFragment = cottoms_fragment;
			} else if (home_fragment_type == 2) {
				newsFragment = new NewsFragment();
				Bundle bundle = new Bundle();
				// For news and video the tab index goes in as a string. Index 0 is the
				// placeholder, so its id is empty and later pages use the real category ID.
				bundle.putString("isrecommnd", String.valueOf(position));
				if (position == 0) {
					bundle.putString("news_title_id","");
				} else {
					bundle.putString("news_title_id", NewsCategoryList.get(position).ID);
				}
				newsFragment.setArguments(bundle);
				blankFragment = newsFragment;
			} else {

				videoFragment = new VideoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("video_position", String.valueOf(position));
				if (position == 0) {
					bundle.putString("video_fragment_id","");
				} else {
					bundle.putString("video_fragment_id", videoCategoryList.get(position).ID);
				}
				videoFragment.setArguments(bundle);
				blankFragment = videoFragment;
			}
			return blankFragment;
		}

		@Override
		public int getCount() {
			// For example, in mode 2 with four stored categories plus the placeholder, this
			// returns 5.
			return home_fragment_type == 1 ? diseaseTypeList.size()
					: home_fragment_type == 2 ? NewsCategoryList.size() : videoCategoryList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A case named "全部" is shown as "推荐". A news or video entry with a null or empty name
			// gets the same label; the placeholders are already named that.
			return home_fragment_type == 1
					? (diseaseTypeList.get(position).DiseaseName.equals("全部") ? "推荐"
							: diseaseTypeList.get(position).DiseaseName)
					: home_fragment_type == 2
							? (NewsCategoryList.get(position).CategoryName == null
									|| "".equals(NewsCategoryList.get(position).CategoryName)
											? "推荐" : NewsCategoryList.get(position).CategoryName)
							: (videoCategoryList.get(position).CategoryName == null
									|| "".equals(videoCategoryList.get(position).CategoryName)
											? "推荐" : videoCategoryList.get(position).CategoryName);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// The return value is dropped; the call only reassigns the last-fragment field and
			// updates the add-case button. The superclass then supplies the fragment the pager
			// actually shows.
			getItem(position);
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Case pages return POSITION_NONE so that notifyDataSetChanged rebuilds them with new
			// arguments; news and video pages keep the default position answer.
			if (object.getClass().getName().equals(Cottoms_Fragment.class.getName())
					|| object.getClass().getName().equals(Cottoms_Fragment.class.getName())) {
				return PagerAdapter.POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}

	}

	/**
	 * The request is signed: initjson runs first, then a signature computed from map by
	 * EncryptUtil.getSign1 is added to json as "Signature". Both json and map are inherited, not
	 * declared here.
	 */
	public void getData(String url) {
		showProgressDialog(getActivity());
		initjson();
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getActivity()).load("https://api.example/1.4.2/api" + url)
				.setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport error only the progress dialog closes. The tabs and the
						// failure icon stay as they were.
						if (e != null) {
							closeProgressDialog();
						} else {
							// A reply without ErrorCode throws here. Codes -1 and 1..4 go to
							// RrsultCode and show the load-failed icon. Any other code only closes
							// the progress dialog.
							int code = result.get("ErrorCode").getAsInt();
							switch (code) {
							case -1:
							case 1:
							case 2:
							case 3:
							case 4:
								RrsultCode.Getcode(code, getActivity(), result);
								SetImage(1);
								closeProgressDialog();
								break;
							// Success: the failure icon is hidden and the whole reply is parsed
							// into CottomType. All three field lists are replaced from it, but
							// only the current mode's list is used below.
							case 0:
								SetImage(3);// 正常显示 无图标
								closeProgressDialog();
								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<CottomType>() {
								}.getType();
								CottomType register = gson.fromJson(result, type);
								diseaseTypeList = register.diseaseTypeList;
								NewsCategoryList = register.NewsCategoryList;
								videoCategoryList = register.VideoCategoryList;
								switch (home_fragment_type) {
								case 1:
									// Each category is upserted by Id: an existing row is updated
									// in place, otherwise a new row tagged 1111 is saved, which is
									// the tag the offline branch reads back.
									for (int i = 0; i < diseaseTypeList.size(); i++) {
										DbCottom dbCottom = Eggplant.db.findById(
												diseaseTypeList.get(i).Id,
												DbCottom.class);
										if(dbCottom!=null)
										{
											dbCottom.setId(diseaseTypeList.get(i).Id);
											dbCottom.setDiseaseCode(diseaseTypeList.get(i).DiseaseCode);
											dbCottom.setDiseaseName(diseaseTypeList.get(i).DiseaseName);
											dbCottom.setOrderNumber(diseaseTypeList.get(i).OrderNumber);
											Eggplant.db.update(dbCottom);
										}else{
											DbCottom cottomTtile=new DbCottom();
											cottomTtile.setId(diseaseTypeList.get(i).Id);
											cottomTtile.setDiseaseCode(diseaseTypeList.get(i).DiseaseCode);
											cottomTtile.setDiseaseName(diseaseTypeList.get(i).DiseaseName);
											cottomTtile.setOrderNumber(diseaseTypeList.get(i).OrderNumber);
											cottomTtile.setType(1111);
											Eggplant.db.save(cottomTtile);
										}
									}
									adapter_viewpager.addrest(diseaseTypeList);
									pageradapter.addrst(diseaseTypeList);

									break;
								case 2:
									// Same upsert keyed by ID, tagged 11112 for news. The
									// placeholder is prepended only after this loop, so it is
									// never stored.
									for (int i = 0; i < NewsCategoryList.size(); i++) {
										NewsVideo dbCottom = Eggplant.db.findById(
												NewsCategoryList.get(i).ID,
												NewsVideo.class);
										if(dbCottom!=null)
										{
											dbCottom.setID(NewsCategoryList.get(i).ID);
											dbCottom.setCategoryName(NewsCategoryList.get(i).CategoryName);
											Eggplant.db.update(dbCottom);
										}else{
											NewsVideo cottomTtile=new NewsVideo();
											cottomTtile.setID(NewsCategoryList.get(i).ID);
											cottomTtile.setCategoryName(NewsCategoryList.get(i).CategoryName);
											cottomTtile.setType(11112);
											Eggplant.db.save(cottomTtile);
										}
									}
									CottomTtile ct = new CottomTtile();
									ct.setID("news_id");
									ct.setCategoryName("推荐");
									NewsCategoryList.add(0, ct);
									adapter_viewpager.addrest(NewsCategoryList);

									pageradapter.addrstNews(NewsCategoryList);
									break;
								case 3:
									// Same upsert for video, tagged 11113. The placeholder is
									// again added after storing and reaches both adapters at index
									// 0.
									for (int i = 0; i < videoCategoryList.size(); i++) {
										NewsVideo dbCottom = Eggplant.db.findById(
												videoCategoryList.get(i).ID,
												NewsVideo.class);
										if(dbCottom!=null)
										{
											dbCottom.setID(videoCategoryList.get(i).ID);
											dbCottom.setCategoryName(videoCategoryList.get(i).CategoryName);
											Eggplant.db.update(dbCottom);
										}else{
											NewsVideo cottomTtile=new NewsVideo();
											cottomTtile.setID(videoCategoryList.get(i).ID);
											cottomTtile.setCategoryName(videoCategoryList.get(i).CategoryName);
											cottomTtile.setType(11113);
											Eggplant.db.save(cottomTtile);
										}
									}
									CottomTtile ct1 = new CottomTtile();
									ct1.setID("video_position");
									ct1.setCategoryName("推荐");
									videoCategoryList.add(0, ct1);
									adapter_viewpager.addrest(videoCategoryList);

									pageradapter.addvideorst(videoCategoryList);
									break;
								}

								break;
							default:
								closeProgressDialog();
								break;
							}
						}
					}
				});
	}

	/**
	 * 1 shows the load-failed image, 2 shows a second image and 3 hides the view; getData uses 1
	 * and 3.
	 */
	private void SetImage(int type) {
		switch (type) {
		case 1:
			iv_fragment_cottoms_false.setVisibility(View.VISIBLE);
			iv_fragment_cottoms_false.setImageResource(R.mipmap.loda_false);
			break;
		case 2:
			iv_fragment_cottoms_false.setVisibility(View.VISIBLE);
			iv_fragment_cottoms_false.setImageResource(R.mipmap.loading_no);
			break;
		case 3:
			iv_fragment_cottoms_false.setVisibility(View.GONE);
			break;
		}

	}

}
