/*
 * Shows the home screen: a header with an auto-advancing image carousel and three shortcut rows,
 * above a pull-to-refresh list of case, news and video items that loads page by page.
 * onActivityCreated sets up the views, then getAllData and getCarouselList post signed JSON
 * requests. Their callbacks fill the list adapter and the carousel pager, and store page one and
 * the carousel pictures in Eggplant.db. A Timer ticks on its own thread and posts to a Handler,
 * which moves the pager on the main thread. With no network, onResume rebuilds both from the
 * stored rows. PageIndex is shared: refresh paths set it to 1, load-more raises it, and the
 * response handler uses it to choose between replacing and appending.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.base.entity.APICommonCaseShareAttachment;
import com.quasaria.eggplant.base.entity.CaseShareEntity;
import com.quasaria.eggplant.base.entity.NewHomeData;
import com.quasaria.eggplant.base.entity.NewsEntity;
import com.quasaria.eggplant.base.entity.VideoEntity;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.NewHomeAdapter;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonFocusPic;
import com.quasaria.eggplant.cottoms.fragment.entity.FirstType;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener, NewHomeAdapter.RefreshListData {

    public static final String NEWS_TITLE_ID = "news_title_id";
    public static final String ISRECOMMND = "isrecommnd";
    public static final String OBJECT_ID = "objectId";

    /**
     * Pager adapter for the carousel. getCarouselList fills it through addrst, and onResume fills
     * it from the cached pictures when offline.
     */
    private TabPageIndicatorAdapter Adapter;
    private ViewPager first_viewpager_title;
    //header
    private View view_newhome_header;
    /**
     * The three shortcut rows in the header. Each is routed through onClick to CaseActivity with
     * its own case_type.
     */
    private LinearLayout ll_newhome_header_bl, ll_newhome_header_tt, ll_newhome_header_video;
    /**
     * Screen size in pixels, read once in initWidget and passed to NewHomeAdapter.
     */
    private int width, heigh;
    private int position;
    //首页轮播的底部图片名称
    private TextView viewpagerBottomTitle = null;
    //首页轮播的底部图片索引
    private TextView viewpagerBottomPotion = null;
    /**
     * Pull-to-refresh list. The carousel header is added to it as its first row, so the adapter's
     * rows come after the header.
     */
    private XListView lv_newhome_fragment_detail;
    /**
     * Carousel pictures from the last successful request. The page listener, TimerTask and Handler
     * all read it, and the TimerTask dereferences it without a null check.
     */
    private List<APICommonFocusPic> focusPicList;

    private NewHomeAdapter newHomeAdapter = null;
    /**
     * The three feed lists hold everything shown so far. On page 1 they are replaced by the
     * response lists; on later pages the response is appended to them.
     */
    public List<CaseShareEntity> CaseShareList = new ArrayList<>();
    public List<NewsEntity> NewsList = new ArrayList<>();
    public List<VideoEntity> VideoList = new ArrayList<>();
    private NewHomeViewPagerFragment carouselFragment;
    /**
     * type is the case_type sent to CaseActivity. PageIndex is the page requested next by
     * getAllData and starts at 1.
     */
    private int type = 1, PageIndex = 1;
    private String viewpagerbottomTitle = null, viewpagerbottomCount = null,
            viewpagerbottomCurrentPosition = null;
    private NewHomeVideoGridViewAdapter homePageVideoGridViewAdapter;
    /**
     * The four cache lists hold the rows read back from Eggplant.db in onResume when there is no
     * network.
     */
    List<APICommonFocusPic> vPagerCacheList = new ArrayList<>();

    List<NewsEntity> newsCacheLists = new ArrayList<>();

    List<CaseShareEntity> patientCacheLists = new ArrayList<>();

    List<VideoEntity> videoCacheList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the list lives in this layout. The header view is inflated separately in
        // initWidget.
        View rootView = inflater.inflate(R.layout.fragment_new_home, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters. initWidget creates the adapters and looks up the views that
        // getAllData's callback and initHeader use. getView() only works here because onCreateView
        // has already returned the root view.
        initWidget();
        getAllData();

        // initHeader starts the carousel request. The request's callback schedules task, which
        // setWidgetState assigns on the next line; the callback arrives later, so task is set by
        // then.
        initHeader();
        setWidgetState();
    }

    @Override
    public void initHeader() {

        getCarouselList();

        // Drawable alpha runs from 0 to 255, so 200 leaves the title strip's background about 78%
        // opaque over the image.
        viewpagerBottomTitle.getBackground().setAlpha(200);

        first_viewpager_title.setAdapter(Adapter);
        // The header is added before the adapter is set, so it becomes list row 0.
        lv_newhome_fragment_detail.addHeaderView(view_newhome_header);
        lv_newhome_fragment_detail.setAdapter(newHomeAdapter);
        // Keeps up to five carousel pages on each side of the current one alive, so short
        // carousels are not rebuilt while they cycle.
        first_viewpager_title.setOffscreenPageLimit(5);
    }

    @Override
    public void initWidget() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;  // 屏幕宽度（像素）
        heigh = metric.heightPixels;

        // The adapter gets the host as MainActivity, so this fragment must only be attached to a
        // MainActivity or the cast fails.
        newHomeAdapter = new NewHomeAdapter((MainActivity) getActivity(), width, heigh);

        Adapter = new TabPageIndicatorAdapter(getChildFragmentManager());

        // The header is inflated with no parent; it gets one when initHeader adds it to the list.
        view_newhome_header = LayoutInflater.from(getActivity()).inflate(R.layout.fragmengt_newhome_header, null);

        ll_newhome_header_bl = (LinearLayout) view_newhome_header.findViewById(R.id.ll_newhome_header_bl);
        ll_newhome_header_tt = (LinearLayout) view_newhome_header.findViewById(R.id.ll_newhome_header_tt);
        ll_newhome_header_video = (LinearLayout) view_newhome_header.findViewById(R.id.ll_newhome_header_video);

        viewpagerBottomTitle = (TextView) view_newhome_header.findViewById(R.id.tv_fragment_carousel_title);
        viewpagerBottomPotion = (TextView) view_newhome_header.findViewById(R.id.tv_fragment_carousel_count);


        lv_newhome_fragment_detail = (XListView) getView().findViewById(R.id.lv_newhome_fragment_detail);

        first_viewpager_title = (ViewPager) view_newhome_header.findViewById(R.id.vp_newhome_carousel_figure_image);

        lv_newhome_fragment_detail.setPullLoadEnable(true);
        lv_newhome_fragment_detail.setPullRefreshEnable(true);
        lv_newhome_fragment_detail.setXListViewListener(this);

        lv_newhome_fragment_detail.setOnItemClickListener(this);

        ll_newhome_header_bl.setOnClickListener(this);
        ll_newhome_header_tt.setOnClickListener(this);
        ll_newhome_header_video.setOnClickListener(this);

        // Passes this fragment to the feed adapter as its click listener, so clicks it forwards
        // reach onClick.
        newHomeAdapter.setOnClickListener(this);

    }

    @Override
    public void setWidgetState() {


        //设置viewpager的帖子
        first_viewpager_title.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Skips the caption update until the carousel request has filled focusPicList.
                if (focusPicList == null || "".equals(focusPicList)) {
                    return;
                }

                //用来显示viewpager的索引
                viewpagerBottomPotion.setText((position + 1) + "/" + focusPicList.size());

                viewpagerBottomTitle.setText(focusPicList.get(position).Title);

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page the user landed on, so the next automatic step starts from the
                // page the user left, not from where the timer last put it.
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //设置页面的刷新时间
        DateFormat dfFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String strTime = dfFormat.format(date);
        lv_newhome_fragment_detail.setRefreshTime(strTime);

        // Runs on the Timer thread every 2 seconds after a 3 second delay, once scheduled by
        // getCarouselList. current starts at 1 and a move is posted only when it reaches a
        // multiple of the picture count. With three pictures, ticks 2 and 3 make current 3, the
        // first move; after that the pager advances once every three ticks, every 6 seconds.
        task = new TimerTask() {
            @Override
            public void run() {
                current++;
                if (focusPicList.size() == 0) {
                    return;
                }
                if (current % (focusPicList.size()) == 0) {
                    Message message = new Message();
                    message.what = 1;
                    // Does not touch the ViewPager here, because this runs on the Timer thread;
                    // the Handler applies the move on the main thread.
                    handler.sendMessage(message);
                    return;
                }
            }
        };

    }

    private TimerTask task;

    private int current = 1;
    private int currentItem = 0;
    private final Timer timer = new Timer();
    /**
     * Created while the fragment is constructed, so it is bound to that thread's looper (the main
     * thread) and can change the pager.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                currentItem++;
                if (focusPicList.size() != 0) {
                    if (first_viewpager_title == null || "".equals(first_viewpager_title)) {
                        return;
                    }
                    // The modulo wraps back to the first picture. With three pictures, currentItem
                    // 3 becomes page 0.
                    first_viewpager_title.setCurrentItem(currentItem % (focusPicList.size()));
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {

        // The dialog is shown and then closed again right after the lists are cleared. The reload
        // itself starts only after the token check calls back.
        showProgressDialog(getActivity());
        CaseShareList.clear();
        NewsList.clear();
        VideoList.clear();
        DialogUtil.closeProgressDialog();
        // Resetting to 1 makes getAllData's callback replace the lists instead of appending.
        PageIndex = 1;
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String token) {
                getAllData();
                return token;
            }
        });
        // getAllData runs only from the listener, after UpdataTokenUtil has handled the token. The
        // same pattern is used in onLoadMore and onResume.
        updataTokenUtil.IsTokenEfficacy(getActivity());
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request. getAllData's callback then sees PageIndex above 1
        // and appends the new rows.
        PageIndex = PageIndex + 1;

        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String token) {
                getAllData();
                return token;
            }
        });
        updataTokenUtil.IsTokenEfficacy(getActivity());
    }

    @Override
    public void RefreshListDataToAdapter() {
        // Callback from NewHomeAdapter. It reloads page 1 at once, without the token check that
        // onRefresh does.
        NewsList.clear();
        VideoList.clear();
        CaseShareList.clear();
        PageIndex = 1;
        getAllData();
    }


    private void getCarouselList() {


        // The signature is computed from map, so each field sent in json is also put into map
        // before getSign1 runs.
        initjson();
        map.put("FoucsPicType", "2");
        json.addProperty("FoucsPicType", "2");
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity())
                .load("https://openapi.example/1.4.2/api/FocusPic/GetFocusPic")
                .setJsonObjectBody(json)
                .asJsonObject()//解析请求数据
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On a network or parse failure, the dialog is closed and the same
                        // SimpleDataExample calls as the normal path run. The carousel and timer
                        // are left as they were.
                        if (e != null) {
                            closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(),lv_newhome_fragment_detail);
                            return;
                        } else {
                            Log.d("2result", result.toString());
                            switch (result.get("ErrorCode").getAsInt()) {
                                case 0:
                                    closeProgressDialog();
                                    // 成功。
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<FirstType>() {
                                    }.getType();
                                    FirstType firstType = gson.fromJson(result, type);

                                    // Replaces the shared list that the page listener, TimerTask
                                    // and Handler read.
                                    focusPicList = firstType.FocusPicList;

                                    // Syncs each picture into Eggplant.db by ID. An existing row
                                    // gets the new field values; a new row is also tagged with
                                    // type 21112, the value onResume queries when offline. Updated
                                    // rows keep whatever type they already had.
                                    for (int i = 0; i < focusPicList.size(); i++) {
                                        APICommonFocusPic pic = Eggplant.db.findById(focusPicList.get(i).ID, APICommonFocusPic.class);
                                        if (pic != null) {
                                            pic.setDescription(focusPicList.get(i).getDescription());
                                            pic.setID(focusPicList.get(i).getID());
                                            pic.setImageUrl(focusPicList.get(i).getImageUrl());
                                            pic.setTargetID(focusPicList.get(i).getTargetID());
                                            pic.setTargetPage(focusPicList.get(i).getTargetPage());
                                            pic.setTitle(focusPicList.get(i).getTitle());
                                            Eggplant.db.update(pic);
                                        }else {
                                            APICommonFocusPic ppic = new APICommonFocusPic();
                                            ppic.setDescription(focusPicList.get(i).getDescription());
                                            ppic.setID(focusPicList.get(i).getID());
                                            ppic.setImageUrl(focusPicList.get(i).getImageUrl());
                                            ppic.setTargetID(focusPicList.get(i).getTargetID());
                                            ppic.setTargetPage(focusPicList.get(i).getTargetPage());
                                            ppic.setTitle(focusPicList.get(i).getTitle());
                                            ppic.setType(21112);
                                            Eggplant.db.save(ppic);
                                        }
                                    }

                                    Adapter.addrst(focusPicList);
                                    // Starts the auto-advance: first tick after 3 seconds, then
                                    // every 2 seconds. It runs only after a successful response.
                                    timer.schedule(task, 3000, 2000);
                                    break;
                                case -1:
                                case 1:
                                case 3:
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    // On these error codes the server message is shown and the
                                    // timer is stopped for good, because a cancelled Timer cannot
                                    // be scheduled again.
                                    timer.cancel();
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), "\u8be5\u8d26\u53f7\u5df2\u5728\u522b\u5904\u767b\u5f55");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    // Blanks the stored uid, token, hospital code and doctor
                                    // fields before sending the user to LoginActivity and closing
                                    // the host activity.
                                    PreferencesUtil.putPreferences("user_uid", "", getActivity());
                                    PreferencesUtil.putPreferences("user_token", "", getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorCode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorName", "", getActivity());
                                    startActivity(intent);
                                    getActivity().finish();
                                    timer.cancel();
                                    break;
                                default:
                                    break;
                            }

                            // These two calls run after every handled error code, and also after
                            // success.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), lv_newhome_fragment_detail);

                        }
                    }

                });

    }

    /**
     * Builds one NewHomeViewPagerFragment per picture in mImage, passing its fields as string
     * arguments.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        List<APICommonFocusPic> mImage = new ArrayList<APICommonFocusPic>();

        FragmentManager fm = null;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Copies the list into mImage instead of keeping the caller's list, then tells the pager
         * to rebuild its pages.
         */
        public void addrst(List<APICommonFocusPic> focusPicList) {

            mImage.clear();
            mImage.addAll(focusPicList);
            notifyDataSetChanged();
        }


        @Override
        public Fragment getItem(int position) {
            // The outer fragment's carouselFragment, viewpagerbottomTitle and viewpagerbottomCount
            // fields are overwritten on every call, so they reflect the page built last.
            carouselFragment = new NewHomeViewPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("fbi_image_url", mImage.get(position).ImageUrl);
            bundle.putString("id", mImage.get(position).ID);
            bundle.putString("image_id", mImage.get(position).TargetID);
            bundle.putString("is_news_video", mImage.get(position).TargetPage);
            // current_number is 1-based, matching the "n/total" caption.
            bundle.putString("current_number", (position + 1) + "");
            bundle.putString("title", mImage.get(position).Title);
            //描述可能会为空
            if (mImage.get(position).Description == null) {
                bundle.putString("description", "");
            } else {
                bundle.putString("description", mImage.get(position).Description);
            }
            viewpagerbottomTitle = mImage.get(position).Title;
            viewpagerbottomCount = String.valueOf(mImage.size());

            carouselFragment.setArguments(bundle);
            return carouselFragment;
        }

        @Override
        public int getCount() {
            return mImage.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Calls getItem before the superclass does its own page creation, so the page fragment
            // is built here first.
            getItem(position);
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The page fragments are NewHomeViewPagerFragment instances. Only an object whose
            // class name is NewHomeFragment gets POSITION_NONE; everything else falls through to
            // the superclass answer.
            if (object.getClass().getName().equals(NewHomeFragment.class.getName()) ||
                    object.getClass().getName().equals(NewHomeFragment.class.getName())) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }


    }

    @Override
    public void onClick(View v) {

        // Header rows set type to 1, 2 or 3 before opening CaseActivity. Clicks on other views do
        // nothing here.
        switch (v.getId()) {

            case R.id.ll_newhome_header_bl:
                type = 1;
                StartCase();
                break;
            case R.id.ll_newhome_header_tt:
                type = 2;
                StartCase();
                break;
            case R.id.ll_newhome_header_video:
                type = 3;
                StartCase();
                break;
        }
    }

    /**
     * Sends whatever type was last set by onClick as the case_type extra.
     */
    public void StartCase() {

        Intent intent = new Intent(getActivity(), CaseActivity.class);
        intent.putExtra("case_type", type);
        startActivity(intent);
    }


    private void getAllData() {

        initjson();
        // PageIndex is read when the request is built. The callback reads it again, so a later
        // change before the response arrives affects how the rows are merged.
        map.put("PageIndex", "" + PageIndex);
        json.addProperty("PageIndex", "" + PageIndex);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity())
                .load("https://openapi.example/1.4.2/api/HomePage/GetHomeRecommend")
                .setJsonObjectBody(json)
                .asJsonObject()//解析请求数据
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e != null) {
                            closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), lv_newhome_fragment_detail);
                            return;
                        } else {
                            Log.d("result", result.toString());
                            switch (result.get("ErrorCode").getAsInt()) {
                                case 0:
                                    closeProgressDialog();
                                    //联网成功。
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<NewHomeData>() {
                                    }.getType();
                                    NewHomeData newHomeData = gson.fromJson(result, type);

                                    // A later page is added after the rows already shown.
                                    if (PageIndex == 1) {
                                        // On page 1 the fields point at the response's own lists.
                                        // Later pages then append into those lists.
                                        CaseShareList = newHomeData.CaseShareList;
                                        VideoList = newHomeData.VideoList;
                                        NewsList = newHomeData.NewsList;
                                    } else {
                                        CaseShareList.addAll(newHomeData.CaseShareList);
                                        VideoList.addAll(newHomeData.VideoList);
                                        NewsList.addAll(newHomeData.NewsList);
                                    }

                                    //首页数据第一页---添加到数据库
                                    if (PageIndex == 1) {
                                        cacheDataToLocal(CaseShareList, VideoList, NewsList);
                                    }

                                    //刷新适配器
                                    newHomeAdapter.upadateData(CaseShareList, NewsList, VideoList);

                                    break;

                                case -1:
                                    // Error codes -1 through 4 are all handed to RrsultCode with
                                    // their own code; any other code is ignored. The list is not
                                    // updated in any of these cases.
                                    RrsultCode.Getcode(-1, getActivity(), result);

                                    break;
                                case 1:
                                    RrsultCode.Getcode(1, getActivity(), result);
                                    break;
                                case 2:
                                    RrsultCode.Getcode(2, getActivity(), result);
                                    break;
                                case 3:

                                    RrsultCode.Getcode(3, getActivity(), result);
                                    break;
                                case 4:
                                    RrsultCode.Getcode(4, getActivity(), result);

                                    break;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), lv_newhome_fragment_detail);
                        }
                    }
                });
    }

    /**
     * Type tags written on insert in cacheDataToLocal and used as filters in onResume. The
     * carousel uses its own tag, 21112, set in getCarouselList.
     */
    private final String CASE_TYPE = "12212";
    private final String NEWS_TYPE = "12121";
    private final String VIDEO_TYPE = "22112";
    private final String GRID_PIC = "11112";
    private Thread cacheThread = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel ticks so the Timer thread stops posting moves to the pager.
        if (timer != null) {
            timer.cancel();
        }
        cacheThread = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume with a network connection reloads page 1, after the token check.
        if (checkNetOK()) {
            PageIndex = 1;
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getAllData();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());

        } else {
            // Offline path: the carousel is rebuilt from the pictures that getCarouselList saved
            // with type 21112.
            vPagerCacheList = Eggplant.db.findAllByWhere(APICommonFocusPic.class, "type=21112");
            Log.d("vPagerCacheList", vPagerCacheList.size() + "");
            Adapter.addrst(vPagerCacheList);

            patientCacheLists = Eggplant.db.findAll(CaseShareEntity.class, "type=" + CASE_TYPE);
            videoCacheList = Eggplant.db.findAll(VideoEntity.class, "type=" + VIDEO_TYPE);
            newsCacheLists = Eggplant.db.findAll(NewsEntity.class, "type=" + NEWS_TYPE);

            // Attachments are matched to cases by the position stored when they were cached, which
            // was the case's index in the page-1 list. With two cached cases, attachments with
            // position 0 go to the first case's list, position 1 to the second, and any other
            // position is dropped. The scan checks each attachment once per case.
            List<APICommonCaseShareAttachment> listTotal = Eggplant.db.findAll(APICommonCaseShareAttachment.class);
            List<List<APICommonCaseShareAttachment>> listFinal = new ArrayList<>();
            for (int i = 0; i < patientCacheLists.size(); i++) {
                List<APICommonCaseShareAttachment> list = new ArrayList<>();
                for (int j = 0; j < listTotal.size(); j++) {
                    if (i == listTotal.get(j).getPosition()) {
                        list.add(listTotal.get(j));
                    }
                }
                listFinal.add(list);
            }
            // listFinal has exactly one entry per cached case, in the same order, and an entry can
            // be an empty list.
            newHomeAdapter.upadateData1(patientCacheLists, newsCacheLists, videoCacheList, listFinal);
        }
    }

    /**
     * 缓存数据到本地
     */
    public void cacheDataToLocal(final List<CaseShareEntity> caseList, final List<VideoEntity> videoList, final List<NewsEntity> newsList) {

        // Each entity is upserted by ID. An existing row is updated from the incoming object; a
        // new one is first tagged with its type constant so onResume can find it.
        cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {

                //案例
                for (int i = 0; i < caseList.size(); i++) {

                    CaseShareEntity caseEntity = Eggplant.db.findById(caseList.get(i).Id, CaseShareEntity.class);
                    if (caseEntity != null) {
                        Eggplant.db.update(caseList.get(i));
                        for (int j = 0; j < caseList.get(i).getAttachmentList().size(); j++) {
                            // Stores the case's index in the page-1 list on each attachment.
                            // onResume uses this position to give each case its attachments back.
                            caseList.get(i).getAttachmentList().get(j).setPosition(i);
                            Eggplant.db.update(caseList.get(i).getAttachmentList().get(j));
                        }
                    } else {
                        caseList.get(i).setType(CASE_TYPE);
                        Eggplant.db.save(caseList.get(i));
                        List<APICommonCaseShareAttachment> list = caseList.get(i).getAttachmentList();
                        for (int j = 0; j < list.size(); j++) {
                            list.get(j).setPosition(i);
                            Eggplant.db.save(list.get(j));
                        }
                    }
                }

                // 视频
                for (int i = 0; i < videoList.size(); i++) {

                    VideoEntity videoEntity = Eggplant.db.findById(videoList.get(i).ID, VideoEntity.class);
                    if (videoEntity != null) {
                        Eggplant.db.update(videoList.get(i));
                    } else {
                        videoList.get(i).setType(VIDEO_TYPE);
                        Eggplant.db.save(videoList.get(i));
                    }


                }

                //新闻
                for (int i = 0; i < newsList.size(); i++) {

                    NewsEntity newsEntity = Eggplant.db.findById(newsList.get(i).ID, NewsEntity.class);
                    if (newsEntity != null) {
                        Eggplant.db.update(newsList.get(i));
                    } else {
                        newsList.get(i).setType(NEWS_TYPE);
                        Eggplant.db.save(newsList.get(i));
                    }
                }
            }
        });
        // run() executes the Runnable on the calling thread; no new thread is started. So the
        // writes finish before the callback goes on to update the adapter.
        cacheThread.run();
    }

}
