/*
 * Shows a paged, pull-to-refresh video list for one category, and adds an auto-advancing banner
 * pager as a list header only when the fragment's position argument is "0". Requests to the
 * focus-picture and video-list endpoints start from token-check callbacks. Each request is signed
 * from map, and its JSON reply is parsed with Gson into CottomType. A TimerTask ticks on a
 * background thread and posts to the Handler, which moves the pager, while pager swipes feed back
 * through currentItem. The first page of each category is cached in Db and shown again in onResume
 * when the network check fails.
 */
package com.quasaria.eggplant.cottoms.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.FragmentVideoLVAdapter;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonFocusPic;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonVideoComment;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.util.Db;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoFragment extends BaseFragment implements XListView.IXListViewListener {

	public static final String VIDEO_FRAGMENT = "video_fragment";
	/**
	 * Argument key for the category id that is sent as CategoryID and used in the Db cache key.
	 */
	public static final String VIDEO_ID = "video_fragment_id";
	/**
	 * Argument key for the category position; the value "0" turns on the banner header and the
	 * recommended list mode.
	 */
	public static final String VIDEO_POSITION = "video_position";
	public static final String FBI_IMAGE_URL = "viewpager_title_img";

	private XListView videoListview;
	private View headview;
	private ViewPager video_recommended;
	private FragmentVideoLVAdapter videoLVAdapter;
	private String video_fragment_id;//视频类型id
	private String video_fragment_position;//视频类型position
	private TabPageIndicatorAdapter tabPageIndicatorAdapter;
	/**
	 * Replaced by the server list on each successful banner reply; its size drives both the timer
	 * and the Handler modulo.
	 */
	private List<APICommonFocusPic> videoViewpagerImg = new ArrayList<>();//轮播图数据源
	public  List<CottomTtile> VideoList = new ArrayList<>();//视频列表数据源
	/**
	 * One-based page number sent as PageIndex; onRefresh resets it to 1, and failed loads roll it
	 * back but never below 1.
	 */
	private int PageIndex = 1;
	private APICommonVideoComment videoComment = new APICommonVideoComment();
	/**
	 * Counts timer ticks; a banner message is sent only when it reaches a multiple of the image
	 * count.
	 */
	private int current = 1;
	private CarouselFragment carouselFragment;
	private TimerTask task;
	/**
	 * Banner index that the Handler increments; the page-change listener overwrites it when the
	 * user swipes, so auto-advance continues from the visible page.
	 */
	private int currentItem = 0;
	private final Timer timer = new Timer();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		// initWidget has already requested the list through its own token check, so this callback
		// adds the banner request and a further list request.
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
				@Override
				public String UpdataToken(String result) {
					getVideoVPImgList();
					getVideoListData();
					return result;
				}
			});
		updataTokenUtil.IsTokenEfficacy(getActivity());


	}

	@Override
	public void initWidget() {
		// getArguments() must hold both keys before this runs, because the position string decides
		// the layout below.
		video_fragment_id = getArguments().getString(VIDEO_ID);
		video_fragment_position = getArguments().getString(VIDEO_POSITION);
		videoListview = (XListView) getView().findViewById(R.id.video_listview);
		tabPageIndicatorAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
		if ("0".equals(video_fragment_position)) {
			headview = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video_viewpager, null);
			video_recommended = (ViewPager) headview.findViewById(R.id.video_recommended);
			video_recommended.setAdapter(tabPageIndicatorAdapter);
			videoListview.addHeaderView(headview);
			// The task runs on the Timer thread, so it only posts a message and leaves the view
			// work to the Handler on the main thread. With 3 images and current starting at 1, the
			// ticks reach 3, 6, 9…, so the banner advances every 3 ticks, which is every 6
			// seconds.
			task = new TimerTask() {
				@Override
				public void run() {
					current++;
					if (videoViewpagerImg.size() != 0 && current % videoViewpagerImg.size() == 0) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			};
			// The task first runs after 2 seconds and then repeats every 2 seconds until onDestroy
			// cancels the timer.
			timer.schedule(task, 2 * 1000, 2 * 1000);
		}
		// The cast requires this fragment to be hosted by a CaseActivity.
		videoLVAdapter = new FragmentVideoLVAdapter((CaseActivity) getActivity());
		videoListview.setAdapter(videoLVAdapter);

		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String result) {
				getVideoListData();
				return result;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());

		videoListview.setPullLoadEnable(true);
		videoListview.setPullRefreshEnable(true);
		videoListview.setXListViewListener(this);
	}

	@Override
	public void initHeader() {

	}

	@Override
	public void onRefresh() {
		// The list field is emptied and the paging restarts at 1, so the next reply is treated as
		// page one and written to the cache.
		VideoList.clear();
		PageIndex = 1;
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String result) {
				getVideoListData();
				return result;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());
	}


	@Override
	public void onLoadMore() {
		// The page number advances before the request and is rolled back if the request fails,
		// so a failed page is retried on the next load.
		PageIndex++;
		UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String result) {
				getVideoListData();
				return result;
			}
		});
		updataTokenUtil.IsTokenEfficacy(getActivity());

	}

	@Override
	public void setWidgetState() {
		// video_recommended is only created when the position is "0", so this listener can only be
		// set up in that layout.
		video_recommended.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 轮播图只在推荐位(position为0)存在
					if (Integer.valueOf(video_fragment_position) == 0) {
						currentItem++;
						if (videoViewpagerImg.size() != 0) {
							// The modulo wraps the index back to 0. With 3 images, currentItem 3
							// shows page 0.
							video_recommended.setCurrentItem(currentItem % videoViewpagerImg.size());
						}
					}
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 视频列表轮播图
	 */
	private void getVideoVPImgList() {
		// map and json are filled in parallel. The signature is computed from the map entries and
		// then added to the JSON body.
		initjson();
		/**
		 * 焦点图类型,此处取视频集(3)
		 */
		map.put("FoucsPicType", "3");
		json.addProperty("FoucsPicType", "3");
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getActivity())
				.load("https://api.example/1.4.2/api/FocusPic/GetFocusPic")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport error the banner adapter is left as it was, and only the
						// dialog and SimpleDataExample calls run.
						if (null != e) {
							closeProgressDialog();
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), videoListview);
						} else {
							int errorCode = result.get("ErrorCode").getAsInt();
							switch (errorCode) {
								case 0:
									closeProgressDialog();
									Gson gson = new Gson();
									Type type = new TypeToken<CottomType>() {
									}.getType();
									CottomType cottomType = gson.fromJson(result, type);
									videoViewpagerImg = cottomType.FocusPicList;
									// addrst appends rather than replaces, so the pager grows with
									// each successful reply.
									tabPageIndicatorAdapter.addrst(videoViewpagerImg);
									break;
								// Error codes -1 to 4 go to RrsultCode.Getcode; any other non-zero
								// code falls through with no handling beyond the SimpleDataExample
								// calls below.
								case -1:
								case 1:
								case 2:
								case 3:
								case 4:
									RrsultCode.Getcode(errorCode, getActivity(), result);
									break;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), videoListview);
						}
					}
				});
	}

	/**
	 * 获取视频列表
	 */
	private void getVideoListData() {
		// The same five fields go into map for signing and into json for the body, so a field
		// added to one must also be added to the other, or the signature will not match the body.
		initjson();
		/**
		 * 推荐位(position为0)传2,其余传0
		 */
		if ("0".equals(video_fragment_position)) {
			map.put("AllOrRecommended", "2");
		} else {
			map.put("AllOrRecommended", "0");
		}
		/**
		 * 	int,分页页码，从1开始， 第一页为1
		 */
		map.put("PageIndex", PageIndex + "");
		/**int,每页记录数
		 */
		map.put("PageSize", "20");
		/**
		 *
		 *标题关键词
		 */
		map.put("SearchKeyword", "");
		/**
		 * 类型ID
		 */
		map.put("CategoryID", video_fragment_id);

		/**
		 * 推荐位(position为0)传2,其余传0
		 */
		if ("0".equals(video_fragment_position)) {
			json.addProperty("AllOrRecommended", "2");
		} else {
			json.addProperty("AllOrRecommended", "0");
		}
		/**
		 * 	int,分页页码，从1开始， 第一页为1
		 */
		json.addProperty("PageIndex", PageIndex + "");
		/**int,每页记录数
		 */
		json.addProperty("PageSize", "20");
		/**
		 *
		 *标题关键词
		 */
		json.addProperty("SearchKeyword", "");
		/**
		 * 类型ID
		 */
		json.addProperty("CategoryID", video_fragment_id);
		json.addProperty("Signature", EncryptUtil.getSign1(map));
		Ion.with(getActivity())
				.load("https://api.example/1.4.2/api/Video/GetVideoList")
				.setJsonObjectBody(json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						if (null != e) {
							closeProgressDialog();
							// Page one is never decremented, so PageIndex stays at or above 1.
							if (PageIndex > 1) {
								PageIndex--;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), videoListview);
						} else {
							int errorCode = result.get("ErrorCode").getAsInt();
							switch (errorCode) {
								case 0:
									closeProgressDialog();
									Gson gson = new Gson();
									Type type = new TypeToken<CottomType>() {
									}.getType();
									CottomType cottomType = gson.fromJson(result, type);
									// The field takes the server's page as a whole. Page one goes
									// to upadateData1 and is cached under "find_case_video" plus
									// the category id, while later pages go to upadateData.
									VideoList = cottomType.VideoList;
									if (PageIndex == 1) {
										Db.put("find_case_video" + video_fragment_id, VideoList);
										videoLVAdapter.upadateData1(VideoList, video_fragment_position);
									} else {
										videoLVAdapter.upadateData(VideoList, video_fragment_position);
									}
									break;
								case -1:
								case 1:
								case 2:
								case 3:
								case 4:
									RrsultCode.Getcode(errorCode, getActivity(), result);
									break;
							}
							// Any non-zero error code, including ones not listed in the switch,
							// rolls the page back just as a transport error does.
							if (errorCode != 0 && PageIndex > 1) {
								PageIndex--;
							}
							SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
							SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), videoListview);
						}
					}
				});
	}

	/**
	 * Builds one CarouselFragment per focus picture and passes the picture's fields to it as
	 * string arguments.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		FragmentManager fm;
		List<APICommonFocusPic> mImage;


		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			mImage = new ArrayList<>();

		}

		public void addrst(List<APICommonFocusPic> data) {
			mImage.addAll(data);
			notifyDataSetChanged();
		}
		@Override
		public Fragment getItem(int position) {// 在每次更换内容的时候调用此方法
			carouselFragment = new CarouselFragment();
			Bundle bundle = new Bundle();
			bundle.putString("fbi_describle", mImage.get(position).Title);
			bundle.putString("fbi_image_url", mImage.get(position).ImageUrl);
			// current_number is one-based and count is the list size, so the third of five images
			// gets "3" and "5".
			bundle.putString("current_number", (position + 1) + "");
			bundle.putString("image_id", mImage.get(position).TargetID);
			// A missing TargetPage is passed as an empty string, so the fragment always receives a
			// value.
			if (mImage.get(position).TargetPage == null) {
				bundle.putString("is_news_video", "");
			} else {
				bundle.putString("is_news_video", mImage.get(position).TargetPage);
			}
			bundle.putString("count", mImage.size() + "");

			carouselFragment.setArguments(bundle);
			return carouselFragment;
		}

		@Override
		public int getCount() {
			return mImage.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			getItem(position);
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages that are NewsFragment instances report POSITION_NONE, so the pager recreates
			// them after notifyDataSetChanged. All other pages use the default position.
			if (!object.getClass().getName().equals(NewsFragment.class.getName()) && !object.getClass().getName()
					.equals(NewsFragment.class.getName())) {
				return super.getItemPosition(object);
			}
			return POSITION_NONE;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so analytics sees each visible session.
		MobclickAgent.onResume(getActivity());
		// Online, the first page is fetched again on resume while no later page is loaded; offline,
		// the cached first page for this category is shown if one exists.
		if (checkNetOK()) {
			if (PageIndex == 1) {
				getVideoListData();
			}
		} else {
			List<CottomTtile> cottomTtiles = (List<CottomTtile>) Db.get("find_case_video" + video_fragment_id);
			if (cottomTtiles != null) {
				videoLVAdapter.upadateData1(cottomTtiles, video_fragment_position);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the banner ticks, so no more messages are posted to the
		// Handler after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
