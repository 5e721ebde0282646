/*
 * Shows the signed-in user's favourite videos in a paged, pull-to-refresh list. onResume,
 * onRefresh and onLoadMore each set PageIndex and then run a token validity check, and that
 * check's callback calls getData to post a signed page request. A successful first page decides
 * whether the list or the empty-state image shows, saves each video into Eggplant.db, caches the
 * list in Db under "my_case_video" and passes it to the adapter. Later pages go only to the
 * adapter. When the network check fails on resume, the cached list is shown instead.
 */
package com.quasaria.eggplant.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;
import com.quasaria.eggplant.my.adapter.CollectVideoAdapter;
import com.quasaria.eggplant.my.entity.CollectVideo;
import com.quasaria.eggplant.my.entity.FirstType;
import com.quasaria.eggplant.util.Db;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 视频
 */
public class Coloct_VideoFragment extends BaseFragment implements XListView.IXListViewListener{
    /**
     * Empty-state image, looked up in the hosting activity's views rather than this fragment's,
     * and shown only when the first page comes back empty.
     */
    private ImageView iv_fragment_my_collectVideos_false;
    private XListView lv_video_fragment_my_collect_listview;   //列表
    /**
     * Replaced wholesale by each successful reply's VideoList, so it holds only the page fetched
     * last.
     */
    public List<CollectVideo> videoList = new ArrayList<>();             //视频列表
    private CollectVideoAdapter videoAdapter;                                                //适配器
    /**
     * 1-based page number sent as PageIndex. It is reset to 1 on resume and refresh, raised by
     * load-more, and lowered again by a failed request while above 1.
     */
    private int PageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views inside are looked up later in initWidget, once
        // onActivityCreated runs.
        View view = inflater.inflate(R.layout.my_coloct_video_fragment,null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before onResume, so videoAdapter already exists when onResume's offline branch or a
        // reply uses it.
        initWidget();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // Every resume reloads from the first page, so the reply rewrites the cache and goes
        // through upadateData1.
        PageIndex = 1;
        if(checkNetOK()){
            // getData is called only from this callback, after the token check; the callback
            // returns the token it received unchanged.
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getData();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }else {
            // Offline fallback: the list the last successful first-page load stored under
            // "my_case_video". This local variable shadows the videoList field, which is left
            // untouched.
            List<CollectVideo> videoList = (List<CollectVideo>)Db.get("my_case_video");
            videoAdapter.upadateData1(videoList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        iv_fragment_my_collectVideos_false = (ImageView)getActivity().findViewById(R.id.iv_fragment_my_collectVideos_false);
        lv_video_fragment_my_collect_listview = (XListView)getView().findViewById(R.id.lv_video_fragment_my_collect_listview);
        // The adapter is built from the host activity cast to CollectListActivity, so this
        // fragment must be hosted by that activity.
        videoAdapter = new CollectVideoAdapter((CollectListActivity)getActivity());
        lv_video_fragment_my_collect_listview.setAdapter(videoAdapter);
        // Both pull gestures are on: pulling down reaches onRefresh and pulling up reaches
        // onLoadMore through the listener set below.
        lv_video_fragment_my_collect_listview.setPullLoadEnable(true);
        lv_video_fragment_my_collect_listview.setPullRefreshEnable(true);
        lv_video_fragment_my_collect_listview.setXListViewListener(this);
        lv_video_fragment_my_collect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    @Override
    public void setWidgetState() {

    }


    @Override
    public void onRefresh() {
        // Cleared before the request; the reply replaces the field anyway, and with PageIndex back
        // at 1 it takes the first-page path.
        videoList.clear();
        PageIndex = 1;
        if(checkNetOK()){
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getData();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }
    }

    @Override
    public void onLoadMore() {
        // The page is advanced only when the request goes out; a failed request steps it back.
        if(checkNetOK()){
            // For example, after page 2 this asks for page 3; if that reply carries code 1,
            // PageIndex returns to 2 and the next pull asks for page 3 again.
            PageIndex = PageIndex + 1;
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String token) {
                    getData();
                    return token;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }
    }

    // 获取数据
    public void getData(){
        // initjson prepares the shared map and json. The same three paging fields go into both
        // because the Signature is computed from map and must match the body.
        initjson();
        map.put("PageIndex",PageIndex+"");
        map.put("PageSize","20");
        map.put("SearchKeyword","");
        json.addProperty("PageIndex",PageIndex+"");
        json.addProperty("PageSize","20");
        json.addProperty("SearchKeyword","");
        // Added last so the signature covers all three map entries put above.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity())
                .load("https://api.example/1.4.2/api/Video/GetFavoriteVideoList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Transport failure: there is no reply to read, so the page step-back
                        // happens here instead of in the check after the switch.
                        if(e!=null){
                            closeProgressDialog();
                            if(PageIndex > 1){
                                PageIndex--;
                            }
                            // Called after every reply, failed or not, with the list view and the
                            // same key in both branches.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11",getActivity(),lv_video_fragment_my_collect_listview);
                        }else{
                            // Every branch reads the reply's ErrorCode as an integer.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code){
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<FirstType>(){}.getType();
                                    // The whole reply is parsed into FirstType, and its VideoList
                                    // becomes the new videoList.
                                    FirstType cottomType = gson.fromJson(result, type);
                                    //视频列表
                                    videoList = cottomType.VideoList;

                                    // Only the first page drives the empty-state toggle and local
                                    // storage. For example, a first page with 0 items hides the
                                    // list and shows the image.
                                    if(PageIndex == 1){
                                        if(videoList.size() == 0){
                                            lv_video_fragment_my_collect_listview.setVisibility(View.GONE);
                                            iv_fragment_my_collectVideos_false.setVisibility(View.VISIBLE);
                                        }else {
                                            iv_fragment_my_collectVideos_false.setVisibility(View.GONE);
                                            lv_video_fragment_my_collect_listview.setVisibility(View.VISIBLE);
                                        }
                                        for (int i = 0;i < videoList.size();i++){
                                            // Upsert by ID: an existing row is updated and a new
                                            // one is saved, each tagged with type "video".
                                            CollectVideo collectVideo = Eggplant.db.findById(videoList.get(i).ID,CollectVideo.class);
                                            if(collectVideo != null){
                                                CollectVideo case1 = videoList.get(i);
                                                case1.setType("video");
                                                Eggplant.db.update(case1);
                                            }else {
                                                CollectVideo case1 = new CollectVideo();
                                                case1 = videoList.get(i);
                                                case1.setType("video");
                                                Eggplant.db.save(case1);
                                            }
                                        }
                                        // Written here for the offline branch of onResume to read
                                        // back.
                                        com.quasaria.eggplant.util.Db.put("my_case_video",videoList);
                                        videoAdapter.upadateData1(videoList);
                                    }else {
                                        // Later pages skip storage and the empty-state check and
                                        // reach the adapter through upadateData.
                                        videoAdapter.upadateData(videoList);
                                    }
                                    break;
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(),result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(),result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                                // The account is signed in elsewhere, as the toast says: the five
                                // stored login values are blanked, the login screen is opened and
                                // the host activity is finished.
                                case 2:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(),"该账号已在别处登录");//显示错误信息
                                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid","",getActivity());
                                    PreferencesUtil.putPreferences("user_token","",getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode","",getActivity());
                                    PreferencesUtil.putPreferences("DoctorCode","",getActivity());
                                    PreferencesUtil.putPreferences("DoctorName","",getActivity());
                                    startActivity(intent);
                                    getActivity().finish();
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(),result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(),result.get("ErrorMessage").getAsString());//显示错误信息
                                    break;
                            }
                            // Shared step-back for any nonzero code. For example, a load-more for
                            // page 3 answered with code 3 returns PageIndex to 2.
                            if(code != 0 && PageIndex > 1){
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11",getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11",getActivity(),lv_video_fragment_my_collect_listview);
                        }
                    }
                });
    }
}
