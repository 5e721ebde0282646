/*
 * Shows the user's point change records as a paged list with pull-to-refresh and load-more. A
 * token-check listener triggers the first getData. onRefresh restarts at page 1 and onLoadMore
 * asks for the next page. Each request sends the page number, a page size of 20 and a signature
 * over those values. On success the reply's records are merged into all, which is passed whole to
 * the adapter. PageIndex steps back after any failed later page so that page is retried.
 */
package com.quasaria.eggplant.my.membership_point.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.my.membership_point.adapter.Adapter_Mypoient;
import com.quasaria.eggplant.my.membership_point.entity.MyPointObject;
import com.quasaria.eggplant.my.membership_point.entity.PointChangeRecordList;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class fragment_poient extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Records from the latest successful page only.
     */
    private List<PointChangeRecordList> pointChangeRecordList;
    /**
     * A page counter starting at 1, shared by refresh, load-more and the response callback.
     */
    private int PageIndex = 1;
    private XListView lv_fragment_poient;
    private Adapter_Mypoient adapter_mypoient;
    /**
     * Records accumulated since the last refresh, handed whole to the adapter on each success.
     */
    List<PointChangeRecordList> all = new ArrayList<PointChangeRecordList>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poient, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_fragment_poient = (XListView) getView().findViewById(R.id.lv_fragment_poient);
        adapter_mypoient = new Adapter_Mypoient(getActivity());
        lv_fragment_poient.setAdapter(adapter_mypoient);
        // Both gestures are enabled and this fragment is the listener, so pulls go to onRefresh
        // and onLoadMore.
        lv_fragment_poient.setPullLoadEnable(true);
        lv_fragment_poient.setPullRefreshEnable(true);
        lv_fragment_poient.setXListViewListener(this);
        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        // Nothing loads until IsTokenEfficacy's check calls this listener. It then fetches the
        // first page and returns the token as received.
        updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
            @Override
            public String UpdataToken(String token) {
                getData();
                return token;
            }
        });
        updataTokenUtil.IsTokenEfficacy(getActivity());
    }

    /**
     * initjson prepares the base-class map and json. PageIndex and PageSize are written to both,
     * so the signature computed from map matches the body it is added to.
     */
    private void getData() {
        initjson();
        map.put("PageIndex", PageIndex + "");
        map.put("PageSize", "20");
        json.addProperty("PageIndex", PageIndex);
        json.addProperty("PageSize", 20);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity()).load("https://openapi.points.example/1.4.2/api/Point/GetPointChangeRecord").setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    closeProgressDialog();
                    // On a network failure the counter steps back, for example from page 4 to 3,
                    // so the next load-more requests page 4 again. Page 1 is left alone.
                    if (PageIndex > 1) PageIndex--;
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_12", getActivity(), lv_fragment_poient);
                } else {
                    // Code 0 parses the records, while -1 and 1 to 4 close the dialog and toast
                    // the server's ErrorMessage. Other codes fall outside the switch.
                    int code = result.get("ErrorCode").getAsInt();
                        Log.d("result", result+"");
                    switch (code) {
                        case -1:
                            closeProgressDialog();
                            ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            closeProgressDialog();
                            Gson gson = new Gson();
                            Type type = new TypeToken<MyPointObject>() {
                            }.getType();
                            MyPointObject register = gson.fromJson(result, type);
                            pointChangeRecordList = register.pointChangeRecordList;
                            // A first-page reply replaces the list and later pages append. For
                            // example, 20 rows plus a 7-row page 2 gives 27.
                            if (PageIndex == 1 && all.size() > 0) {
                                all.clear();
                            }
                            all.addAll(pointChangeRecordList);
                            // No empty-state view is switched here, whatever the size of all.
                            adapter_mypoient.addrest(all);

                            break;
                        case 1:
                            closeProgressDialog();
                            ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                            break;
                        case 2:
                            closeProgressDialog();
                            ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                            break;
                        case 3:
                            closeProgressDialog();
                            ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            closeProgressDialog();
                            ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                            break;
                    }
                    // A non-zero code after page 1 rewinds the counter the same way a network
                    // error does.
                    if (code != 0 && PageIndex > 1) PageIndex--;
                    // Runs after every reply with the list view as target, whichever branch was
                    // taken.
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_12", getActivity(), lv_fragment_poient);
                }
            }
        });

    }


    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onRefresh() {
        // Resetting the page and emptying all first means the page 1 reply starts from an empty
        // list.
        PageIndex = 1;
        all.clear();
        getData();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request; a failed request steps it back so the page is
        // retried next time.
        PageIndex++;
        getData();
    }
}
