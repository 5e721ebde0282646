/*
 * Shows the signed-in user's favorited news as a paged list that reloads on pull-down, loads the
 * next page on pull-up and fetches page 1 again on every resume. Each entry point sets an
 * UpdataTokenUtil listener whose callback calls getData(). getData() signs the page request, posts
 * it with Ion and routes the response by ErrorCode. On success, page 1 toggles the empty-state
 * image, is written row by row to Eggplant.db, is cached in Db under "my_case_news" and goes to
 * upadateData1, while later pages go to upadateData. PageIndex is the one paging value, shared by
 * all entry points and the response callback.
 */
package com.quasaria.eggplant.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quasaria.eggplant.my.adapter.NewsCollectAdapter;
import com.quasaria.eggplant.my.entity.CollectNews;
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
 * Registered as its own XListView listener in initWidget, so the pull-down and pull-up gestures
 * arrive at onRefresh and onLoadMore below.
 */
public class Colloct_NewsFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView lv_news_fragment_collect;
    /**
     * Holds only the most recent page: getData reassigns it to the parsed response list instead of
     * appending, so it never accumulates across pages.
     */
    private List<CollectNews> NewsList = new ArrayList<CollectNews>();
    private NewsCollectAdapter newsAdapter;
    /**
     * 1-based page number sent to the server. onRefresh and onResume reset it to 1, onLoadMore
     * increments it, and a failed later-page load steps it back, never below 1.
     */
    private int PageIndex = 1;

    /**
     * Empty-state image shown in place of the list when page 1 comes back with no items.
     */
    private ImageView iv_fragment_my_collectnews_false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against
        // container.
        return inflater.inflate(R.layout.coloct_news_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in initWidget through getActivity().findViewById, which only finds
        // them once this fragment's layout is part of the activity's hierarchy.
        initWidget();
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

        lv_news_fragment_collect = (XListView) getActivity().findViewById(R.id.lv_news_fragment_collect);
        iv_fragment_my_collectnews_false = (ImageView)getActivity().findViewById(R.id.iv_fragment_my_collectnews_false);
        // The cast requires the host to be a CollectListActivity; any other host throws
        // ClassCastException here.
        newsAdapter = new NewsCollectAdapter((CollectListActivity) getActivity());

        lv_news_fragment_collect.setAdapter(newsAdapter);
        // With both enabled, pull-down calls onRefresh and pull-up calls onLoadMore through the
        // listener set below.
        lv_news_fragment_collect.setPullLoadEnable(true);
        lv_news_fragment_collect.setPullRefreshEnable(true);

        lv_news_fragment_collect.setXListViewListener(this);
    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onRefresh() {
        NewsList.clear();
        // Starting again from page 1 makes the next success take the PageIndex == 1 branch, which
        // replaces the adapter data and rewrites the cache.
        PageIndex = 1;
        if (checkNetOK()) {
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            // getData() is not called directly here; it runs only when UpdataTokenUtil invokes
            // this callback, and the parameter is returned unchanged.
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String param) {
                    getData();
                    return param;
                }

            });
            // The listener is attached before this call, so any callback it triggers reaches
            // getData().
            updataTokenUtil.IsTokenEfficacy(getActivity());
        } else {
            // Offline, no request is made and the list keeps what it shows; the toast asks the
            // user to check the network.
            ToastUtils.show(getActivity(), "请检查网络");
        }
    }

    @Override
    public void onLoadMore() {
        // PageIndex is incremented only when the request goes out; a failed request steps it back.
        if (checkNetOK()) {
            PageIndex++;
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String param) {
                    getData();
                    return param;
                }

            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        } else {
            ToastUtils.show(getActivity(), "请检查网络");
        }
    }

    public void getData() {
        // map.put and addProperty replace an existing key, so the paging values from an earlier
        // call are overwritten rather than duplicated.
        initjson();//添加基础数据
        // The same three fields go into map and json; map only feeds EncryptUtil.getSign1, so it
        // must hold the same values as the request body.
        map.put("PageIndex", PageIndex + "");
        map.put("PageSize", "20");
        map.put("SearchKeyword", "");
        json.addProperty("PageIndex", PageIndex + "");
        json.addProperty("PageSize", "20");
        json.addProperty("SearchKeyword", "");
        // Signature is computed last, after every field it covers is already in map.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity())
                .load("https://api.example/1.4.2/api/News/GetFavoriteNewsList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject json) {
                        // Transport or parse failure. Stepping back means the next pull-up asks
                        // for the same page again: loading page 3 fails, PageIndex goes from 3 to
                        // 2, and the next onLoadMore requests 3 again.
                        if (e != null) {
                            closeProgressDialog();
                            if (PageIndex > 1) {
                                PageIndex--;
                            }
                            // This pair of SimpleDataExample calls on the list view also runs
                            // after every parsed response, whatever its ErrorCode.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(),lv_news_fragment_collect);
                        } else {
                            // ErrorCode decides the outcome: 0 is success, 2 signs the user out,
                            // and 4, 3, 1 and -1 only show the server's ErrorMessage; any other
                            // code shows nothing.
                            int code = json.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<FirstType>() {
                                    }.getType();
                                    // Gson maps the whole response object onto FirstType, and this
                                    // page's items are read from its NewsList field.
                                    FirstType Groupss = gson.fromJson(json, type);
                                    NewsList = Groupss.NewsList;
                                    // Only page 1 toggles the empty-state image, so an empty later
                                    // page leaves the current list visible.
                                    if (PageIndex == 1){
                                        if (NewsList.size() == 0){
                                            iv_fragment_my_collectnews_false.setVisibility(View.VISIBLE);
                                            lv_news_fragment_collect.setVisibility(View.GONE);
                                        }else {
                                            iv_fragment_my_collectnews_false.setVisibility(View.GONE);
                                            lv_news_fragment_collect.setVisibility(View.VISIBLE);
                                        }
                                        // Each page-1 item is written to Eggplant.db by ID:
                                        // findById decides between update and save, and both paths
                                        // store the response item tagged "collect_news".
                                        for (int i = 0;i<NewsList.size();i++){
                                            CollectNews ANews = Eggplant.db.findById(NewsList.get(i).ID,CollectNews.class);
                                            if (ANews != null){
                                                CollectNews ANews1 = NewsList.get(i);
                                                ANews1.setType("collect_news");
                                                Eggplant.db.update(ANews1);
                                            }else {
                                                ANews = new CollectNews();
                                                ANews = NewsList.get(i);
                                                ANews.setType("collect_news");
                                                Eggplant.db.save(ANews);
                                            }
                                        }
                                        // onResume reads this key back when the network check
                                        // fails.
                                        Db.put("my_case_news",NewsList);
                                        // Page 1 goes to upadateData1 and later pages to
                                        // upadateData, so the adapter is told which kind of page
                                        // it received.
                                        newsAdapter.upadateData1(NewsList);
                                    }else {
                                        newsAdapter.upadateData(NewsList);
                                    }
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), json.get("ErrorMessage").getAsString());
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), json.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    // Code 2 means the account is logged in elsewhere: the five
                                    // stored login preferences are set to empty strings,
                                    // LoginActivity is started and the host activity is finished.
                                    ToastUtils.show(getActivity(), "该账号已在别处登录");
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "",getActivity());
                                    PreferencesUtil.putPreferences("user_token", "",getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode", "",getActivity());
                                    PreferencesUtil.putPreferences("DoctorCode", "",getActivity());
                                    PreferencesUtil.putPreferences("DoctorName", "",getActivity());
                                    startActivity(i);
                                    getActivity().finish();
                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), json.get("ErrorMessage").getAsString());
                                    break;
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), json.get("ErrorMessage").getAsString());
                                    break;
                            }
                            // Any non-zero code on a later page undoes onLoadMore's increment, as
                            // the exception path does; page 1 is never decremented.
                            if (code != 0 && PageIndex > 1) {
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(),lv_news_fragment_collect);
                        }
                    }

                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can track this
        // screen's visits.
        MobclickAgent.onResume(getActivity());
        // Every resume restarts at page 1, so returning to the screen requests the first page
        // again.
        PageIndex = 1;
        if (checkNetOK()) {
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String param) {
                    getData();
                    return param;
                }
            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        } else {
            // Offline fallback: shows the page-1 list last cached by getData. This local variable
            // shadows the NewsList field, which is left untouched.
            List<CollectNews> NewsList = (List<CollectNews>) Db.get("my_case_news");
            newsAdapter.upadateData1(NewsList);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
