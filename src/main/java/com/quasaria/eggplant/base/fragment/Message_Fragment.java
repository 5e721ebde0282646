/*
 * Shows the user's conversations in three tabs, each backed by rows of the local Chater table with
 * statue 111, 222 or 333. The tab buttons, onResume and the broadcast receiver all rebuild a tab
 * the same way: getTimeList reads the rows, keeps one statue, and the result replaces the shared
 * chaters field before it goes to adapter_message.addrest. The middle tab also puts an unsaved
 * placeholder row first, then asks the server for a validation list, which reaches the adapter
 * only on a successful reply. getData asks the server whether a user has a patient code and then
 * upserts that user's row into the 111 or 333 group. initWidget must run after the view exists,
 * because every widget lookup goes through getView.
 */
package com.quasaria.eggplant.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomType;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.message.activity.FragmentCallBack;
import com.quasaria.eggplant.message.adapter.Adapter_Message;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.message.entity.ChaterList;
import com.quasaria.eggplant.messageinfo.entity.APICommonDoctor;
import com.quasaria.eggplant.messageinfo.entity.Message_Task;
import com.quasaria.eggplant.util.DataUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click listener for all three tab buttons and as the list's item
 * listener, so onClick and onItemClick receive those events.
 */
public class Message_Fragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 控件
     */
    private ListView lv_fragment_message;
    private Button btn_fragment_message_patient;
    private Button btn_fragment_message_doctor;
    private Button btn_fragment_message_news;
    /**
     * Empty-state image: shown when the list just built for the selected tab has no rows, hidden
     * otherwise.
     */
    private ImageView iv_fragment_appoient_false;

    /**
     * 数据
     */
    public static final int DOCTOR = 1;
    /**
     * These getTimeList arguments pick a statue: DOCTOR keeps 222, NEWS keeps 333 and PATIENT
     * keeps 111. They differ from the tab numbers in current_type: tab 1 asks for PATIENT, tab 2
     * for DOCTOR and tab 3 for NEWS.
     */
    public static final int NEWS = 2;
    public static final int PATIENT = 3;
    /**
     * The list last handed to the adapter; each refresh points this field at a new list from
     * getTimeList or a query instead of editing the old one, except for the placeholder insert.
     */
    private List<Chater> chaters = new ArrayList<>();
    private List<ChaterList> chaterLists = new ArrayList<>();
    private Adapter_Message adapter_message;
    /**
     * Selected tab, 1, 2 or 3. onResume, onHiddenChanged, getData and the receiver all switch on
     * it to decide what to redraw.
     */
    private int current_type;//当前位置

    /**
     * getData writes the message text into a row's context only when this equals 1.
     */
    private int message_type;


    /**
     * The one registered receiver instance; onResume replaces it and onDestroy unregisters it.
     */
    MyReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the root means the layout's root attributes are not resolved against
        // container, and the view is returned unattached for the fragment to place.
        return inflater.inflate(R.layout.fragment_message, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initWidget fills the widget fields and the adapter, and setWidgetState
        // then attaches listeners to those fields.
        initWidget();
        setWidgetState();
        // Starts on tab 1; setSelect also sets current_type to 1.
        setSelect(1);
        try {
            // If the contact query throws, the trace is printed and usernames stays null.
            usernames = EMContactManager.getInstance().getContactUserNames();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible again does it restore the title bar for the selected tab;
        // hiding changes nothing.
        if (!hidden) {
            MainActivity activity = (MainActivity) getActivity();
            // The case labels are compared by value, so current_type 1 meets the DOCTOR label (1),
            // 2 meets NEWS (2) and 3 meets PATIENT (3). Only tab 2 gets the right-side add icon;
            // tabs 1 and 3 use title mode 9.
            switch (current_type){
                case DOCTOR:
                    activity.setTitleVisible(9);
                    break;
                case NEWS:
                    activity.setTitleVisible(MainActivity.BA_RIGHT_IMAGE);
                    activity.setRightIMGbitmap(R.mipmap.patient_icon_add);
                    break;
                case PATIENT:
                    activity.setTitleVisible(9);
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistering the previous instance first keeps at most one receiver registered, even
        // when onResume runs many times before onDestroy.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("course_receiver_action");
        // From Android 13 the export flag can be given explicitly; RECEIVER_NOT_EXPORTED keeps
        // other apps from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
        MainActivity activity = (MainActivity) getActivity();
        // Rebuilds the selected tab from the database on every resume, so rows written while
        // paused appear. Unlike onClick, it leaves the empty-state image as it was.
        switch (current_type) {
            case 1:
                activity.setTitleVisible(9);
                // is_patient_doctor records 0 for tab 1 and 1 for tab 2; tab 3 leaves the stored
                // value unchanged.
                PreferencesUtil.putPreferences("is_patient_doctor", "0", getActivity());
                chaters = getTimeList(PATIENT);
                adapter_message.addrest(chaters, null);
                break;
            case 2:
                activity.setTitleVisible(MainActivity.BA_RIGHT_IMAGE);
                activity.setRightIMGbitmap(R.mipmap.patient_icon_add);
                PreferencesUtil.putPreferences("is_patient_doctor", "1", getActivity());
                try {
                    // Any exception from the query, the insert or the adapter is swallowed, and
                    // the adapter keeps its previous contents.
                    chaters = getTimeList(DOCTOR);

                    // Placeholder with statue 222 put at index 0 but never saved, so it exists
                    // only in this in-memory list. Here the adapter receives null in place of the
                    // validation list.
                    Chater chater = new Chater();
                    chater.setUserName("新朋友");
                    chater.setContext("快去结识新的朋友，开拓你的交际圈");
                    chater.setStatue(222);
                    chaters.add(0, chater);
                    adapter_message.addrest(chaters, null);
                } catch (Exception e) {
                }
                break;
            case 3:
                activity.setTitleVisible(9);
                chaters = getTimeList(NEWS);
                adapter_message.addrest(chaters, null);
                break;
        }

    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {
        // getView is non-null only after onCreateView has returned the layout, and
        // onActivityCreated calls this only after that point.
        lv_fragment_message = (ListView) getView().findViewById(R.id.lv_fragment_message);
        btn_fragment_message_patient = (Button) getView().findViewById(R.id.btn_fragment_message_patient);
        btn_fragment_message_doctor = (Button) getView().findViewById(R.id.btn_fragment_message_doctor);
        btn_fragment_message_news = (Button) getView().findViewById(R.id.btn_fragment_message_news);
        iv_fragment_appoient_false = (ImageView) getView().findViewById(R.id.iv_fragment_appoient_false);


        adapter_message = new Adapter_Message((MainActivity) getActivity());
        lv_fragment_message.setAdapter(adapter_message);

        // Initial contents are every 111 row, fetched by a where clause without the lasetime
        // ordering that getTimeList uses.
        chaters = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
        adapter_message.addrest(chaters, null);

    }


    @Override
    public void setWidgetState() {
        // All three buttons share onClick, which tells them apart by view id.
        btn_fragment_message_patient.setOnClickListener(this);
        btn_fragment_message_doctor.setOnClickListener(this);
        btn_fragment_message_news.setOnClickListener(this);
        lv_fragment_message.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.btn_fragment_message_patient:
                activity.setTitleVisible(9);
                PreferencesUtil.putPreferences("is_patient_doctor", "0", getActivity());
                // current_type is set here and then set again to the same value inside setSelect.
                current_type = 1;
                setSelect(current_type);
                // Clearing empties the old list object before the field is pointed at the new list
                // from getTimeList.
                chaters.clear();
                chaters = getTimeList(PATIENT);
                if (chaters.size() > 0) {
                    iv_fragment_appoient_false.setVisibility(View.GONE);
                } else {
                    iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                }
                adapter_message.addrest(chaters, null);
                break;
            case R.id.btn_fragment_message_doctor:
                activity.setTitleVisible(MainActivity.BA_RIGHT_IMAGE);
                activity.setRightIMGbitmap(R.mipmap.patient_icon_add);
                current_type = 2;
                setSelect(current_type);
                PreferencesUtil.putPreferences("is_patient_doctor", "1", getActivity());
                chaters.clear();
                chaters = getTimeList(DOCTOR);

                Chater chater = new Chater();
                chater.setUserName("新朋友");
                chater.setContext("快去结识新的朋友，开拓你的交际圈");
                chater.setStatue(222);
                // With the placeholder at index 0 the size is at least 1, so on this tab the
                // empty-state image is always hidden.
                chaters.add(0, chater);

                if (chaters.size() > 0) {
                    iv_fragment_appoient_false.setVisibility(View.GONE);
                } else {
                    iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                }
                // The adapter is not refreshed here; it gets chaters together with the validation
                // list only when getnewfriendsData receives ErrorCode 0.
                getnewfriendsData();
                break;
            case R.id.btn_fragment_message_news:
                activity.setTitleVisible(9);
                current_type = 3;
                setSelect(current_type);
                chaters.clear();
                // Tab 3 does not write is_patient_doctor, so the value from the last patient or
                // doctor click remains.
                chaters = getTimeList(NEWS);
                if (chaters.size() > 0) {
                    iv_fragment_appoient_false.setVisibility(View.GONE);
                } else {
                    iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                }
                adapter_message.addrest(chaters, null);
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Marks one tab button as selected and stores the tab in current_type. A value other than 1, 2
     * or 3 matches no case, so the buttons and current_type stay as they were.
     */
    public void setSelect(int type) {
        switch (type) {
            case 1:
                btn_fragment_message_patient.setSelected(true);
                btn_fragment_message_doctor.setSelected(false);
                btn_fragment_message_news.setSelected(false);
                current_type = 1;

                break;
            case 2:
                btn_fragment_message_patient.setSelected(false);
                btn_fragment_message_doctor.setSelected(true);
                btn_fragment_message_news.setSelected(false);
                current_type = 2;

                break;
            case 3:
                btn_fragment_message_patient.setSelected(false);
                btn_fragment_message_doctor.setSelected(false);
                btn_fragment_message_news.setSelected(true);
                current_type = 3;

                break;
        }
    }

    /**
     * 按最后时间排序获取指定类型的会话列表
     */
    public List<Chater> getTimeList(int type) {
        // Example: if the rows come back with statues 111, 333, 111 and type is PATIENT, the
        // result holds the first and third rows in that order. A type other than PATIENT, DOCTOR
        // or NEWS matches no case and returns an empty list.
        List<Chater> chaterlist = new ArrayList<>();
        // The header comment and the lasetime argument give the ordering; filtering keeps the rows
        // in that order.
        List<Chater> chaterss = Eggplant.db.findAll(Chater.class, "lasetime");
        for (int i = 0; i < chaterss.size(); i++) {
            // Each row is tested against the one statue that belongs to type; rows with any other
            // statue are skipped.
            switch (type) {
                case PATIENT:
                    if (chaterss.get(i).getStatue() == 111) {
                        chaterlist.add(chaterss.get(i));
                    }
                    break;
                case DOCTOR:
                    if (chaterss.get(i).getStatue() == 222) {
                        chaterlist.add(chaterss.get(i));
                    }
                    break;
                case NEWS:
                    if (chaterss.get(i).getStatue() == 333) {
                        chaterlist.add(chaterss.get(i));
                    }
                    break;
            }
        }
        return chaterlist;
    }


    /**
     * Looks up the user named by username on the server and records contexts against that user's
     * local row. The reply picks the group: with no PatientCode the row has statue 333, otherwise
     * 111, and a new 111 row stores the code.
     */
    public void getData(final String username, final String contexts) {

        // initjson prepares the shared map and json that the fields below are added to.
        initjson();
        map.put("WXPatientUserOpenId", username);
        json.addProperty("WXPatientUserOpenId", username);
        // getSign1 signs map, which holds the same field as json; the Signature goes in last,
        // after map holds every field.
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Ion.with(getActivity())
                .load("https://api.clinic-service.example/1.4.2/api/WXPatientUser/FindCorrelation")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A request or parse failure only closes the progress dialog; no row is
                        // written and the list is not redrawn.
                        if (e != null) {

                            closeProgressDialog();
                        } else {
                            // ErrorCode picks the outcome: 0 writes the row, 2 forces a new login,
                            // and -1, 1, 3 and 4 show the server's ErrorMessage.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<CottomType>() {
                                    }.getType();
                                    CottomType register = gson.fromJson(result, type);
                                    String PatientCode = register.PatientCode;
                                    // A JSON null and the literal text null both count as having
                                    // no patient code.
                                    if (PatientCode == null || PatientCode.equals("null")) {
                                        Log.d("111111", "333333333");
                                        boolean flag = true;
                                        // Upsert: every 333 row with this username gets its time
                                        // refreshed and its number increased by one. flag stays
                                        // true only when none matched; then a new row is saved
                                        // with number 1.
                                        List<Chater> patient = Eggplant.db.findAllByWhere(Chater.class, "statue=333");
                                        for (int i = 0; i < patient.size(); i++) {
                                            Chater chater = patient.get(i);
                                            if (chater.getUserName().equals(username)) {
                                                chater.setLasetime(DataUtil.getTimeMillis());
                                                if (message_type == 1) {
                                                    chater.setContext("" + contexts);
                                                }
                                                chater.setNumber(chater.getNumber() + 1);
                                                Eggplant.db.update(chater);
                                                flag = false;
                                            }
                                        }
                                        if (flag) {
                                            Chater chater = new Chater();
                                            chater.setUserName(username);
                                            chater.setStatue(333);
                                            chater.setLasetime(DataUtil.getTimeMillis());
                                            if (message_type == 1) {
                                                chater.setContext("" + contexts);
                                            }
                                            chater.setNumber(1);
                                            Eggplant.db.save(chater);
                                        }
                                        // Stores the marker hh under the username key; the other
                                        // branch stores the PatientCode under the same key.
                                        PreferencesUtil.putPreferences(username, "hh", getActivity());
                                        // Only the news tab is redrawn, and from a where query
                                        // rather than getTimeList, so this refresh is not ordered
                                        // by lasetime.
                                        if (current_type == 3) {
                                            chaters = Eggplant.db.findAllByWhere(Chater.class, "statue=333");
                                            adapter_message.addrest(chaters, null);
                                        }
                                    } else {
                                        boolean flag = true;
                                        // Same upsert as above, but over 111 rows.
                                        List<Chater> news = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
                                        for (int i = 0; i < news.size(); i++) {
                                            Chater chater = news.get(i);
                                            if (chater.getUserName().equals(username)) {
                                                chater.setLasetime(DataUtil.getTimeMillis());
                                                if (message_type == 1) {
                                                    chater.setContext("" + contexts);
                                                }
                                                chater.setNumber(chater.getNumber() + 1);
                                                Eggplant.db.update(chater);
                                                flag = false;
                                            }
                                        }
                                        if (flag) {
                                            Chater chater = new Chater();
                                            chater.setUserName(username);
                                            chater.setStatue(111);
                                            chater.setLasetime(DataUtil.getTimeMillis());
                                            if (message_type == 1) {
                                                chater.setContext("" + contexts);
                                            }
                                            chater.setNumber(1);
                                            // Only a newly created row gets the PatientCode; an
                                            // existing row keeps whatever code it already had.
                                            chater.setPatientCode(PatientCode);
                                            Eggplant.db.save(chater);
                                        }
                                        // Only the patient tab is redrawn, again from an unordered
                                        // where query.
                                        if (current_type == 1) {
                                            chaters = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
                                            adapter_message.addrest(chaters, null);
                                        }
                                        PreferencesUtil.putPreferences(username, PatientCode, getActivity());

                                    }

                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    // Clears the stored login fields, opens LoginActivity and
                                    // finishes the hosting activity, so the user has to sign in
                                    // again.
                                    ToastUtils.show(getActivity(), "该账号已在别处登录");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", getActivity());
                                    PreferencesUtil.putPreferences("user_token", "", getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorCode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorName", "", getActivity());
                                    startActivity(intent);
                                    getActivity().finish();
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
                        }
                    }
                });
    }


    /**
     * Handles course_receiver_action broadcasts. The statue extra names the group that changed,
     * and the list is rebuilt only when that group's tab is showing. A missing extra reads as 0
     * and matches no case.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra(MESSAGE_STATUE, 0);
            switch (type) {
                case 111:
                    if (current_type == 1) {
                        chaters = getTimeList(PATIENT);
                        if (chaters.size() > 0) {
                            iv_fragment_appoient_false.setVisibility(View.GONE);
                        } else {
                            iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                        }
                        adapter_message.addrest(chaters, null);
                    }
                    break;
                case 222:
                    if (current_type == 2) {
                        // Marks tab 2 as selected again before rebuilding, as the tab click does.
                        setSelect(2);
                        chaters = getTimeList(DOCTOR);
                        // Same unsaved placeholder as the tab click, but the adapter gets null
                        // where the network path passes the validation list.
                        Chater chater = new Chater();
                        chater.setUserName("新朋友");
                        chater.setContext("快去结识新的朋友，开拓你的交际圈");
                        chater.setStatue(222);
                        chaters.add(0, chater);
                        adapter_message.addrest(chaters, null);
                    }
                    break;
                case 333:
                    if (current_type == 3) {
                        chaters = getTimeList(NEWS);
                        if (chaters.size() > 0) {
                            iv_fragment_appoient_false.setVisibility(View.GONE);
                        } else {
                            iv_fragment_appoient_false.setVisibility(View.VISIBLE);
                        }
                        adapter_message.addrest(chaters, null);
                    }
                    break;
            }

        }
    }

    FragmentCallBack fragmentCallBack = null;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume. After this the receiver can no longer touch
        // widgets that belong to a destroyed fragment.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    List<String> usernames;


    private int PageIndex = 1;
    /**
     * Validation list from the last successful reply, passed to the adapter next to chaters.
     */
    private List<APICommonDoctor> newfriends = new ArrayList<>();

    /**
     * Requests page PageIndex, with 20 items per page, of the validation list. map carries the
     * values as strings for signing, while json sends them as numbers.
     */
    private void getnewfriendsData() {
        initjson();

        map.put("PageIndex", PageIndex + "");
        map.put("PageSize", "20");

        json.addProperty("PageIndex", PageIndex);
        json.addProperty("PageSize", 20);
        json.addProperty("Signature", EncryptUtil.getSign1(map));

        Ion.with(getActivity())
                .load("https://api.clinic-service.example/1.4.2/api/DoctorFriends/GetValidationList")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure the progress dialog closes and the SimpleDataExample calls
                        // run with the GetPatientList_1_1 key; the adapter is not touched.
                        if (e != null) {
                            closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), new XListView(getActivity()));

                        } else {
                            int code = result.get("ErrorCode").getAsInt();
                            Log.d("ewq", "" + result);
                            switch (code) {
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<Message_Task>() {
                                    }.getType();
                                    Message_Task msg_task = gson.fromJson(result, type);
                                    // validationList replaces newfriends. chaters is read when the
                                    // reply arrives, so the adapter gets whatever list the field
                                    // holds at that moment.
                                    newfriends = msg_task.validationList;

                                    adapter_message.addrest(chaters, newfriends);
                                    Log.d("qwe111", "" + newfriends.size());

                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    ToastUtils.show(getActivity(), "该账号已在别处登录");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", getActivity());
                                    PreferencesUtil.putPreferences("user_token", "", getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorCode", "", getActivity());
                                    PreferencesUtil.putPreferences("DoctorName", "", getActivity());
                                    startActivity(intent);
                                    getActivity().finish();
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
                            // These SimpleDataExample calls run after every ErrorCode outcome,
                            // including codes that match no case, the same as in the failure
                            // branch.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), new XListView(getActivity()));
                        }
                    }
                });
    }


    public final static String MESSAGE_CONTEXT = "message_context";
    public final static String MESSAGE_USERNAME = "message_username";
    /**
     * Intent extra key that MyReceiver reads to learn which statue group changed.
     */
    public final static String MESSAGE_STATUE = "message_statue";
    public final static String MESSAGE_TYPE = "message_type";


}
