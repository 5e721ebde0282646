/*
 * Shows the user's point-redemption orders as a paged list with pull-to-refresh and load-more. The
 * first request starts from a token-check listener. After that, onRefresh resets to page 1 and
 * onLoadMore moves to the next page, and both go through getData. getData posts the page number, a
 * page size of 20 and a signature built from the same values. On success its callback appends the
 * page to all, shows either the list or an empty image, and hands all to the adapter. A tapped row
 * opens the order detail with that order's ID.
 */
package com.quasaria.eggplant.my.membership_point.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.quasaria.eggplant.my.membership_point.activity.OrderInfoActivity;
import com.quasaria.eggplant.my.membership_point.adapter.Adapter_Exchange;
import com.quasaria.eggplant.my.membership_point.entity.MyPointObject;
import com.quasaria.eggplant.my.membership_point.entity.MyRule;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.URLH5Utile;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Fragment_exchange extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * The page last requested, counted from 1. Failed requests step it back, never below 1, so the
     * same page is fetched again.
     */
    private int PageIndex = 1;
    private XListView lv_fragment_exchange;
    private Adapter_Exchange adapter_mypoient;
    private ImageView iv_fragment_exchange_false;


    /**
     * Holds only the most recent page parsed from a reply, and is replaced on each successful
     * call.
     */
    List<MyRule> orderModelList = new ArrayList<MyRule>();
    /**
     * Every row loaded since the last refresh, in page order. Row clicks index into this list, so
     * it must match what the adapter shows.
     */
    List<MyRule> all = new ArrayList<MyRule>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv_fragment_exchange = (XListView) getView().findViewById(R.id.lv_fragment_exchange);
        iv_fragment_exchange_false = (ImageView) getActivity().findViewById(R.id.iv_fragment_exchange_false);
        adapter_mypoient = new Adapter_Exchange(getActivity());
        lv_fragment_exchange.setAdapter(adapter_mypoient);
        lv_fragment_exchange.setOnItemClickListener(this);
        // Both gestures are enabled and this fragment is the listener, so pulls call onRefresh and
        // onLoadMore.
        lv_fragment_exchange.setPullLoadEnable(true);
        lv_fragment_exchange.setPullRefreshEnable(true);
        lv_fragment_exchange.setXListViewListener(this);

        UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
        // Loading the first page waits for this listener, which IsTokenEfficacy below may call.
        // The token is returned unchanged.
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
     * map and json are base-class fields prepared by initjson. The page values go into both, and
     * the signature is computed from map and added last so it covers them.
     */
    private void getData() {
        initjson();
        map.put("PageIndex", PageIndex + "");
        map.put("PageSize", "20");
        json.addProperty("PageIndex", PageIndex);
        json.addProperty("PageSize", 20);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity()).load(URLH5Utile.getUrl("https://vip.points.example/api/OpenApi_Order/GetOrderList")).setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e != null) {
                    closeProgressDialog();
                    // On a network error the counter goes back, for example from 3 to 2, so the
                    // next load-more asks for page 3 again.
                    if (PageIndex > 1) PageIndex--;
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_12", getActivity(), lv_fragment_exchange);
                } else {
                        Log.d("result", result+"");
                    // ErrorCode picks the branch. 0 is success, while -1 and 1 to 4 close the
                    // dialog and toast the server's ErrorMessage. Any other code matches no case.
                    int code = result.get("ErrorCode").getAsInt();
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
                            orderModelList = register.orderModelList;
                            // Page 1 replaces the rows and later pages append to them. For
                            // example, page 1 with 20 rows followed by page 2 with 5 rows leaves
                            // 25 rows in all.
                            if (PageIndex == 1 && all.size() > 0) {
                                all.clear();
                            }
                            all.addAll(orderModelList);
                            // When no rows exist at all, the empty image is shown in place of the
                            // list.
                            if (all.size() == 0) {
                                iv_fragment_exchange_false.setVisibility(View.VISIBLE);
                                lv_fragment_exchange.setVisibility(View.GONE);
                            } else {
                                iv_fragment_exchange_false.setVisibility(View.GONE);
                                lv_fragment_exchange.setVisibility(View.VISIBLE);
                            }
                            // The adapter always receives the whole accumulated list, not just the
                            // new page.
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
                    // Any non-success code on a later page steps PageIndex back, just as a network
                    // error does. Page 1 stays at 1.
                    if (code != 0 && PageIndex > 1) PageIndex--;
                    // These two calls run after every reply, whether it succeeded or not, with the
                    // list as target.
                    SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getActivity());
                    SimpleDataExample.getFormat("/Patient/GetPatientList_1_12", getActivity(), lv_fragment_exchange);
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
        // Clearing here empties the rows before the reply arrives, and the page 1 reply then
        // refills them.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
        // Click positions are offset by one, so position 1 opens all.get(0).
        intent.putExtra("order_id", all.get(position - 1).ID);
        startActivity(intent);
    }
}
