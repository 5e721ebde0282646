/*
 * Shows friend validation requests in a paged pull-to-refresh list. onCreate sends no request;
 * onResume calls onRefresh, so page 1 is loaded each time the activity resumes. getnewfriendsData
 * signs PageIndex and a fixed page size of 20 and posts them with Ion. On success it merges the
 * returned validationList into newfriends, which is cleared only for page 1 and otherwise grows
 * across pages, and hands the whole list to the adapter. Failed requests and nonzero codes step
 * PageIndex back so the next load-more retries the same page.
 */
package com.quasaria.eggplant.messageinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.messageinfo.adapter.NewFriendAdapter;
import com.quasaria.eggplant.messageinfo.entity.APICommonDoctor;
import com.quasaria.eggplant.messageinfo.entity.Message_Task;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友
 */
public class NewFriendActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView lv_newfriend_listview;
    private NewFriendAdapter newFriendAdapter;
    private int PageIndex = 1;
    /**
     * Accumulates every page loaded since the last page-1 success; e.g. a full page 1 of 20 and a
     * page 2 of 5 leave 25 entries.
     */
    private List<APICommonDoctor> newfriends = new ArrayList<APICommonDoctor>();
    private String beforeActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);
        initHeader();
        initWidget();

    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle("新朋友");
        addIMGLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    @Override
    public void initWidget() {
        lv_newfriend_listview = (XListView) findViewById(R.id.lv_newfriend_listview);
        newFriendAdapter = new NewFriendAdapter(this);
        lv_newfriend_listview.setAdapter(newFriendAdapter);
        lv_newfriend_listview.setPullLoadEnable(true);
        lv_newfriend_listview.setPullRefreshEnable(true); // 设置你能不能下载刷新
        lv_newfriend_listview.setXListViewListener(this);
    }

    @Override
    public void setWidgetState() {

    }

    @Override
    public void onClick(View v) {

    }

    // 获取数据
    private void getnewfriendsData() {
        // The map carries string forms used only to compute the Signature, while the JSON body
        // sends PageIndex and PageSize as numbers.
        initjson();
        map.put("PageIndex", "" + PageIndex);
        map.put("PageSize", "20");
        json.addProperty("PageIndex", PageIndex);
        json.addProperty("PageSize", 20);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        ((Builders.Any.F) ((Builders.Any.B) Ion
                .with(this)
                .load("https://openapi.example/1.4.2/api/DoctorFriends/GetValidationList")).setJsonObjectBody(json))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // A failed request undoes the load-more increment, e.g. PageIndex 2 goes back to
                // 1, so the next pull asks for page 2 again.
                if (e != null) {
                    closeProgressDialog();
                    if (PageIndex > 1) {
                        PageIndex--;
                    }
                    SimpleDataExample.setFormat(
                            "/Patient/GetPatientList_1_1",
                            NewFriendActivity.this);
                    SimpleDataExample.getFormat(
                            "/Patient/GetPatientList_1_1",
                            NewFriendActivity.this, lv_newfriend_listview);
                    return;
                }
                // ErrorCode selects the branch: 0 merges data and 2 forces a new login, while -1,
                // 1, 3 and 4 toast the server's ErrorMessage.
                int code = result.get("ErrorCode").getAsInt();
                Log.d("ewq", "" + result);
                switch (code) {
                    case 0:
                        closeProgressDialog();
                        Gson gson = new Gson();
                        Type type = new TypeToken<Message_Task>() {
                        }.getType();
                        Message_Task msg_task = (Message_Task) gson.fromJson(
                                result, type);
                        // Clearing only on page 1 lets refresh replace the list while load-more
                        // appends to it.
                        if (PageIndex == 1) {
                            newfriends.clear();
                        }
                        newfriends.addAll(msg_task.validationList);
                        Log.d("qwe", "" + newfriends.size());

                        // The adapter always receives the full accumulated list, not just the new
                        // page.
                        newFriendAdapter.updata(newfriends);
                        break;
                    case -1:
                        closeProgressDialog();
                        ToastUtils.show(NewFriendActivity.this,
                                result.get("ErrorMessage").getAsString());
                        break;

                    case 1:
                        closeProgressDialog();
                        ToastUtils.show(NewFriendActivity.this,
                                result.get("ErrorMessage").getAsString());
                        break;
                    // Account used elsewhere: the five stored login values are blanked, the login
                    // screen opens and this activity finishes; the shared code after the switch
                    // still runs.
                    case 2:
                        closeProgressDialog();
                        ToastUtils.show(NewFriendActivity.this, "该账号已在别处登录");
                        Intent intent1 = new Intent(NewFriendActivity.this,
                                LoginActivity.class);
                        PreferencesUtil.putPreferences("user_uid", "",
                                NewFriendActivity.this);
                        PreferencesUtil.putPreferences("user_token", "",
                                NewFriendActivity.this);
                        PreferencesUtil.putPreferences("user_hoscode", "",
                                NewFriendActivity.this);
                        PreferencesUtil.putPreferences("DoctorCode", "",
                                NewFriendActivity.this);
                        PreferencesUtil.putPreferences("DoctorName", "",
                                NewFriendActivity.this);
                        startActivity(intent1);
                        NewFriendActivity.this.finish();
                        break;
                    case 3:
                        closeProgressDialog();
                        ToastUtils.show(NewFriendActivity.this, result
                                .get("ErrorMessage").getAsString());
                        break;

                    case 4:
                        closeProgressDialog();
                        ToastUtils.show(NewFriendActivity.this, result
                                .get("ErrorMessage").getAsString());
                        break;
                    default:
                        break;

                }
                // Nonzero codes roll back the page advanced by onLoadMore; page 1 stays at 1.
                if (code != 0 && PageIndex > 1) {
                    PageIndex--;
                }
                // Runs after every response, with the list view, matching the call on the failure
                // path above.
                SimpleDataExample.setFormat(
                        "/Patient/GetPatientList_1_1",
                        NewFriendActivity.this);
                SimpleDataExample.getFormat(
                        "/Patient/GetPatientList_1_1",
                        NewFriendActivity.this, lv_newfriend_listview);
            }
        });
    }

    @Override
    public void onRefresh() {
        PageIndex = 1;
        getnewfriendsData();
    }

    @Override
    public void onLoadMore() {
        // Advances before the request; the callback steps it back if the request fails or the
        // server returns a nonzero code.
        PageIndex++;
        getnewfriendsData();
    }

    public static final String BEFORE_ACTIVITY = "beforeActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the first load happens here. Each return to the
        // screen reloads page 1, which replaces the accumulated list on success.
        onRefresh();
    }
}
