/*
 * Shows the user's favorited case shares as a paged list with pull-down refresh and pull-up
 * load-more, using its own endpoint, adapter and cache key. onResume, onRefresh and onLoadMore all
 * reach getData() through an UpdataTokenUtil listener callback. getData() signs the page request,
 * posts it with Ion and routes the response by ErrorCode. On success, page 1 toggles the
 * empty-state image, is cached in Db under "my_case_save" and goes to updaterest, while later
 * pages go to updaterest1. onResume reads that cache back only when the network check fails.
 */
package com.quasaria.eggplant.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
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
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;
import com.quasaria.eggplant.my.adapter.CollectListAdapter;
import com.quasaria.eggplant.util.Db;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own XListView listener and item-click listener; onItemClick has an empty body, so
 * tapping a row does nothing in this class.
 */
public class Coloct_Case_Fragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private CollectListAdapter collectListAdapter;
    /**
     * Screen size in pixels, read once in initWidget and passed to CollectListAdapter.
     */
    private int width;
    private int height;
    /**
     * 1-based page number: reset to 1 by onResume and onRefresh, raised by onLoadMore, and stepped
     * back in getData's callback when a later page fails.
     */
    private int PageIndex = 1;

    private XListView lv_xlistview_collection;
    private ImageView iv_fragment_my_collectcases_false;

    public List<CottomTtile> collectLists = new ArrayList<CottomTtile>();
    /**
     * Holds only the last successful page; getData replaces it with each parsed caseShareList
     * instead of appending.
     */
    public List<CottomTtile> collectListsall = new ArrayList<CottomTtile>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.coloct_case_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initWidget creates the list view that setWidgetState then attaches the
        // click listener to, so swapping them would call a method on a null field.
        initHeader();
        initWidget();
        setWidgetState();

    }

    @Override
    public void onResume() {
        super.onResume();
        PageIndex = 1;
        // Offline, the cached page-1 list is shown and no request is made; online, page 1 is
        // fetched through the token check.
        if (!checkNetOK()) {
            List<CottomTtile> collectListsall1 = (List<CottomTtile>) Db.get("my_case_save");
            collectListAdapter.updaterest(collectListsall1);
        }else {
            UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
            updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
                @Override
                public String UpdataToken(String param) {
                    getData();
                    return param;
                }

            });
            updataTokenUtil.IsTokenEfficacy(getActivity());
        }
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        DisplayMetrics metric = new DisplayMetrics();
        // Reads the default display's metrics into metric; only the pixel width and height are
        // kept.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）
        iv_fragment_my_collectcases_false = (ImageView)getActivity().findViewById(R.id.iv_fragment_my_collectcases_false);
        // The empty-state image is found through the activity, but the list through this
        // fragment's own view, which exists because onCreateView has already returned it.
        lv_xlistview_collection = (XListView) getView().findViewById(R.id.lv_xlistview_collection);
        // The cast requires the host to be a CollectListActivity, or it throws ClassCastException.
        collectListAdapter = new CollectListAdapter((CollectListActivity) getActivity(), width, height);
        lv_xlistview_collection.setAdapter(collectListAdapter);
        lv_xlistview_collection.setPullLoadEnable(true);
        lv_xlistview_collection.setPullRefreshEnable(true);
        lv_xlistview_collection.setXListViewListener(this);

    }

    @Override
    public void setWidgetState() {
        lv_xlistview_collection.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        collectListsall.clear();
        // Refresh and load-more skip the checkNetOK test used in onResume, so the token check and
        // request are started even without a network.
        PageIndex = 1;
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String param) {
                getData();
                return param;
            }

        });
        updataTokenUtil.IsTokenEfficacy(getActivity());
    }

    @Override
    public void onLoadMore() {
        // Raised before the request. If that page fails or returns a non-zero ErrorCode, the
        // callback in getData steps it back: for example, 2 becomes 3 here and returns to 2 on
        // error.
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    public void getData() {
        initjson();//添加基础数据
        // map holds PageIndex as a string for the signature, while json sends it as a JSON number;
        // both come from the same field.
        map.put("PageSize", "20");
        map.put("PageIndex", PageIndex + "");
        json.addProperty("PageSize", "20");
        json.addProperty("PageIndex", PageIndex);
        // Signature is added only after every field it covers is in map.
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://api.example/1.4.2/api/CaseShare/GetFavoriteCaseShareList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject json) {
                        // Exception path: the page counter steps back, and the same
                        // SimpleDataExample pair as at the end of getData runs again.
                        if (e != null) {
                            closeProgressDialog();
                            if (PageIndex > 1) {
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(), lv_xlistview_collection);
                        } else {
                            // 0 is success, 2 signs the user out, and 4, 3, 1 and -1 show the
                            // server's ErrorMessage; any other code shows nothing.
                            int code = json.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<CottomType>() {
                                    }.getType();
                                    CottomType Groupss = gson.fromJson(json, type);
                                    collectListsall = Groupss.caseShareList;
                                    // Only page 1 toggles the empty-state image, so an empty later
                                    // page leaves the list as it was.
                                    if (PageIndex == 1) {
                                        if (collectListsall.size() == 0) {
                                            lv_xlistview_collection.setVisibility(View.GONE);
                                            iv_fragment_my_collectcases_false.setVisibility(View.VISIBLE);
                                        } else {
                                            lv_xlistview_collection.setVisibility(View.VISIBLE);
                                            iv_fragment_my_collectcases_false.setVisibility(View.GONE);
                                        }
                                        // Only page 1 is cached, under "my_case_save", which is
                                        // the key onResume reads when offline.
                                        Db.put("my_case_save", collectListsall);
                                        collectListAdapter.updaterest(collectListsall);
                                    } else {
                                        // Later pages go to updaterest1 instead of updaterest, so
                                        // the adapter can tell a fresh first page from a further
                                        // one.
                                        collectListAdapter.updaterest1(collectListsall);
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
                                    // Code 2 means the account is logged in elsewhere: five stored
                                    // login preferences are set to empty strings, LoginActivity is
                                    // started and the host activity is finished.
                                    ToastUtils.show(getActivity(), "该账号已在别处登录");
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", getActivity());
                                    PreferencesUtil.putPreferences("user_token", "", getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorCode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorName", "", getActivity());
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
                            // A non-zero code on a later page undoes onLoadMore's increment; page
                            // 1 is never decremented.
                            if (code != 0 && PageIndex > 1) {
                                PageIndex--;
                            }
                        }
                    }

                });
        // These calls sit outside the callback, so they run as soon as the request is issued,
        // before any response arrives, once for each getData call.
        SimpleDataExample.setFormat("/Patient/GetPatientList_1_11", getActivity());
        SimpleDataExample.getFormat("/Patient/GetPatientList_1_11", getActivity(), lv_xlistview_collection);
    }
}
