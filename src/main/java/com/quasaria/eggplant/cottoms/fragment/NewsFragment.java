/*
 * Shows a pull-to-refresh news list for one category. When its "isrecommnd" argument is "0", it
 * also shows a carousel of focus pictures above the list that advances on a timer. Online, each
 * fetch first goes through UpdataTokenUtil, whose callback starts the Ion request; results are
 * saved into Eggplant.db and pushed into NewsAdapter or the pager adapter. Offline, the same
 * tables are read back instead. PageIndex is shared by refresh, load-more and the response
 * handler, while a Timer thread and a Handler share currentItem and current to move the carousel
 * on the main thread.
 */
package com.quasaria.eggplant.cottoms.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.NewsAdapter;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonFocusPic;
import com.quasaria.eggplant.cottoms.fragment.entity.APICommonNews;
import com.quasaria.eggplant.cottoms.fragment.entity.FirstType;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the XListView listener in initWidget, so a pull-down calls onRefresh and a
 * pull-up calls onLoadMore.
 */
public class NewsFragment extends BaseFragment implements XListView.IXListViewListener {

    public static final String NEWS_TITLE_ID = "news_title_id";
    private List<String> news = new ArrayList<String>();          //传进来的数据
    public TabPageIndicatorAdapter tabAdapter;
    private NewsAdapter newsAdapter;
    /**
     * 1-based page number sent as PageIndex; it is reset to 1 on refresh and resume, raised by
     * load-more and lowered again when that page fails.
     */
    private int PageIndex = 1;
    /**
     * Holds only the latest page returned by the server, not the accumulated list.
     */
    private List<APICommonNews> NewsList = new ArrayList<APICommonNews>();
    /**
     * Replaced by each successful carousel response; its size sets both the timer interval and the
     * wrap-around of the pager position.
     */
    private List<APICommonFocusPic> focusPicList = new ArrayList<APICommonFocusPic>();
    private XListView lv_news_fragment_detail;
    /**
     * Carousel page index, written by the page-change listener when the user swipes and raised by
     * the handler, so auto-advance continues from the page the user left.
     */
    private int currentItem = 0;
    public static final String ISRECOMMND="isrecommnd";
    /**
     * Position argument kept as a string; "0" marks the list that gets the carousel header, and
     * the value is also saved as the type of cached news rows.
     */
    private String isposition;
    private String newsTitle_id;//新闻id
    private CarouselFragment carouselFragment;
    private ViewPager vp_carousel_figure_image;
    private final Timer timer = new Timer();
    private TimerTask task;
    /**
     * Timer tick counter; it starts at 1 and is only compared modulo the number of carousel
     * images.
     */
    private int current = 1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidget();
        // Offline, the carousel is filled from the focus pictures cached by an earlier successful
        // getCarouselList.
        if (checkNetOK()){
            UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil() ;
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getCarouselList();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }else{
            List<APICommonFocusPic> apiCommonFocusList=Eggplant.db.findAll(APICommonFocusPic.class);
            tabAdapter.addrst(apiCommonFocusList);
        }
         // Ticks every 3000 ms after a 1000 ms delay but posts only when current is a multiple of
         // the image count. With 3 images, current reaches 3 at 4 s and 6 at 13 s, so the carousel
         // moves once every 9 s (3000 ms times the image count). The view is changed through the
         // handler rather than here because run executes on the Timer's own thread.
         task = new TimerTask() {
            @Override
            public void run() {
                current++;
                // Guards the modulo against a zero divisor before any images have loaded.
                if(focusPicList.size()!=0){
                    if(current%focusPicList.size()==0) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        };
        timer.schedule(task ,1000 ,3000);  //开始时间 与 间隔时间单位 毫秒
    }

    @Override
    public void initHeader() {

    }
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only position "0" has the ViewPager header, so every other position ignores the
            // message.
            if(msg.what==1&&Integer.valueOf(isposition)==0){
                currentItem++;
                if(focusPicList.size()!=0){
                    // Wraps around the image count; for example, with 4 images a currentItem of 5
                    // shows page 1.
                    vp_carousel_figure_image.setCurrentItem(currentItem%focusPicList.size());
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initWidget() {
        //获取位置
        isposition=getArguments().getString(ISRECOMMND);
        // Both values come from the arguments Bundle, so the fragment must be created with them
        // set.
        newsTitle_id=getArguments().getString(NEWS_TITLE_ID);
        lv_news_fragment_detail = (XListView) getView().findViewById(R.id.lv_news_fragment_detail);

        // Uses the child fragment manager because each carousel page is a fragment nested inside
        // this one.
        tabAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
        // The carousel header is built only for position "0"; elsewhere vp_carousel_figure_image
        // stays null.
        if(("0").equals(isposition)) {
            View view_newshead = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_head, null);
            vp_carousel_figure_image = (ViewPager) view_newshead.findViewById(R.id.vp_carousel_figure_image);
            vp_carousel_figure_image.setAdapter(tabAdapter);
            lv_news_fragment_detail.addHeaderView(view_newshead);
        }
        // The host is cast to CaseActivity, so this fragment must be attached to that activity or
        // the cast throws.
        newsAdapter = new NewsAdapter((CaseActivity)getActivity());
        lv_news_fragment_detail.setAdapter(newsAdapter);
        lv_news_fragment_detail.setPullLoadEnable(true);
        lv_news_fragment_detail.setPullRefreshEnable(true);
        lv_news_fragment_detail.setXListViewListener(this);
    }

    @Override
    public void setWidgetState() {
        // Keeps currentItem in step with manual swipes so the timer resumes from the visible page.
        vp_carousel_figure_image.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentItem=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onRefresh() {
        // Drops the last page and resets to page 1 before the token check, so the request that
        // follows asks for the first page.
        NewsList.clear();
        PageIndex = 1;
        if (checkNetOK()){
            UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil() ;
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getData();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }else{
            ToastUtils.show(getActivity(), "请检查网络");
        }
    }

    @Override
    public void onLoadMore() {
        if (checkNetOK()){
            // Raised before the token check so the request below asks for the next page; getData
            // lowers it again if that request fails.
            PageIndex++;
            UpdataTokenUtil updataTokenUtil=new UpdataTokenUtil() ;
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getData();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }else{
            ToastUtils.show(getActivity(), "请检查网络");
        }
    }
    /**
     * Requests focus pictures of type 4, caches them by ID and appends them to the carousel
     * adapter.
     */
    private void getCarouselList(){
        initjson();
        // The field goes into map as well as json because the Signature added afterwards is
        // computed from map.
        map.put("FoucsPicType","4");
        json.addProperty("FoucsPicType", "4");
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Ion.with(getActivity())
                .load("https://openapi.example/1.4.2/api/FocusPic/GetFocusPic")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a request or parse failure nothing is cached and the carousel keeps
                        // the images it already has.
                        if (e != null) {
                            closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(),lv_news_fragment_detail);
                        }else{
                            int code = result.get("ErrorCode").getAsInt();
                            // Codes -1 through 4 are handed to RrsultCode.Getcode; any other code
                            // falls through to the calls after the switch.
                            switch (code) {
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    // Parses the whole response into FirstType, which carries the
                                    // focus picture list as a field.
                                    Type type = new TypeToken<FirstType>() {
                                    }.getType();
                                    FirstType Type = gson.fromJson(result, type);
                                    focusPicList = Type.FocusPicList;
                                    // Upserts each picture by ID: an existing row is updated with
                                    // the server copy and a new one is saved, so the offline
                                    // branch of onActivityCreated can read them back.
                                    for (int i=0;i<focusPicList.size();i++){
                                        APICommonFocusPic cp= Eggplant.db.findById(focusPicList.get(i).ID,APICommonFocusPic.class);
                                        if(cp!=null){
                                            cp=focusPicList.get(i);
                                            Eggplant.db.update(cp);
                                        }else{
                                            APICommonFocusPic apicp=new APICommonFocusPic();
                                            apicp=focusPicList.get(i);
                                            Eggplant.db.save(apicp);
                                        }
                                    }
                                    // addrst appends without clearing, so the adapter holds what
                                    // it held before plus this response.
                                    tabAdapter.addrst(focusPicList);
                                    break;
                                case -1:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    RrsultCode.Getcode(code,getActivity(),result);
                                    break;
                            }
                            // Runs after every parsed response, whatever its ErrorCode.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(),lv_news_fragment_detail);
                        }
                    }
                });
    }

    private void getData() {
        // "2" is sent for position "0" and "0" for every other position.
        String AllOrRecommended;
        if (("0").equals(isposition))
            AllOrRecommended = "2";
        else
            AllOrRecommended="0";
        initjson();
        // Each field goes into map as well as json because the Signature is computed from map;
        // PageIndex and PageSize are sent as strings.
        map.put("PageIndex",PageIndex+"");
        map.put("PageSize","20");
        map.put("SearchKeyword","");
        map.put("AllOrRecommended", AllOrRecommended);
        map.put("CategoryID", newsTitle_id);
        json.addProperty("PageIndex", PageIndex + "");
        json.addProperty("PageSize", "20");
        json.addProperty("SearchKeyword", "");
        json.addProperty("AllOrRecommended", AllOrRecommended);
        json.addProperty("CategoryID", newsTitle_id);
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Ion.with(getActivity())
                .load("https://openapi.example/1.4.2/api/News/GetNewsList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            closeProgressDialog();
                            // Rolls back the page raised by onLoadMore so the next pull-up asks
                            // for the same page again; for example, a failed page 3 leaves
                            // PageIndex at 2.
                            if (PageIndex > 1) {
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(),lv_news_fragment_detail);
                        }else{
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<FirstType>() {
                                    }.getType();
                                    FirstType Type = gson.fromJson(result, type);
                                    // Only the returned page is kept here; earlier pages are held
                                    // by the adapter.
                                    NewsList = Type.NewsList;
                                    // Only the first page is cached, with each row tagged with
                                    // isposition as its type so onResume can find it offline. The
                                    // first page goes to upadateData1 and later pages go to
                                    // upadateData.
                                    if (PageIndex == 1) {
                                        for (int i=0;i<NewsList.size();i++) {
                                            APICommonNews commonNews= Eggplant.db.findById(NewsList.get(i).ID, APICommonNews.class);
                                            if (commonNews != null) {
                                                commonNews = NewsList.get(i);
                                                commonNews.setType(isposition);
                                                Eggplant.db.update(commonNews);
                                            } else {
                                                APICommonNews apiCommonNews = new APICommonNews();
                                                apiCommonNews = NewsList.get(i);
                                                apiCommonNews.setType(isposition);
                                                Eggplant.db.save(apiCommonNews);
                                            }
                                        }
                                        newsAdapter.upadateData1(NewsList, isposition);
                                    } else
                                        newsAdapter.upadateData(NewsList, isposition);
                                    break;
                                case -1:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    RrsultCode.Getcode(code,getActivity(),result);
                                    break;
                            }
                            // A non-zero code also undoes the load-more increment; PageIndex is
                            // never lowered below 1.
                            if (code != 0 && PageIndex > 1) {
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(),lv_news_fragment_detail);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        /**umeng数据统计*/
        MobclickAgent.onResume(getActivity());
        // Each resume requests page 1 directly, without the token check used by refresh and
        // load-more.
        if (checkNetOK()){
            PageIndex = 1;
            getData();
        }else{
            // Offline, reads the cached rows whose type column matches this position. The loop
            // below keeps only entries whose type field equals isposition, and nothing is shown
            // when the query returns null or no rows.
            List<APICommonNews> apiCommonNewslist=Eggplant.db.findAll(APICommonNews.class,"type="+isposition);
            List<APICommonNews> newList=new ArrayList<APICommonNews>();
            if(apiCommonNewslist!=null && apiCommonNewslist.size()>0){
                for (int i=0;i<apiCommonNewslist.size();i++){
                    if(apiCommonNewslist.get(i).type.equals(isposition)){
                        APICommonNews ac=apiCommonNewslist.get(i);
                        newList.add(ac);
                    }
                }
                newsAdapter.upadateData1(newList,isposition);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /**umeng数据统计*/
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Pager adapter for the carousel; it keeps its own image list, separate from focusPicList, and
     * that list only grows.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

        FragmentManager fm;
        List<APICommonFocusPic> mImage=new ArrayList<APICommonFocusPic>();
         public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public void addrst(List<APICommonFocusPic> mImage){
            this.mImage.addAll(mImage);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
                // Each call creates a new CarouselFragment and stores it in carouselFragment, so
                // that field refers to the page created last.
                carouselFragment = new CarouselFragment();
                Bundle bundle = new Bundle();
                bundle.putString("fbi_describle", mImage.get(i).Title);
                bundle.putString("fbi_image_url", mImage.get(i).ImageUrl);
               // A missing TargetPage is passed as an empty string, so the page always receives a
               // value under "is_news_video".
               if (mImage.get(i).TargetPage ==null) {
                    bundle.putString("is_news_video", "");
                } else {
                    bundle.putString("is_news_video", mImage.get(i).TargetPage);
                }
                // Position and total are passed as strings and the position is 1-based; for
                // example, index 0 of 5 images gives current_number "1" and count "5".
                bundle.putString("current_number", (i+1)+"");
                bundle.putString("image_id",mImage.get(i).TargetID);
                bundle.putString("count",""+mImage.size());
                carouselFragment.setArguments(bundle);
                return carouselFragment;
            }

        @Override
        public int getCount() {
            return mImage.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment =getItem(position);
            return super.instantiateItem(container, position);
        }

        @Override
        public int getItemPosition(Object object){
            Class<? extends Object> class1 = object.getClass();
            if (class1.getName().equals(NewsFragment.class.getName()) || class1.getName().equals(NewsFragment.class.getName()))
                return POSITION_NONE;
            return super.getItemPosition(object);
        }

        }

        /**
         * Cancels the timer so the carousel task stops ticking once the fragment is destroyed; a
         * cancelled Timer cannot be scheduled again.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (timer!=null){
                timer.cancel();
            }
        }

    }
