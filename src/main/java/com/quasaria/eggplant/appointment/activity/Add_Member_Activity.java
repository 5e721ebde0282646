/*
 * Lets the user pick patients for a grouping screen and shows the picks in a horizontal strip.
 * Patients come from the server with Ion as a signed, paged list. Three lists share the state:
 * commonPatientAll holds every page loaded so far, listpa holds the latest reply or search result,
 * and select holds the picks, seeded from the commonPatients intent extra. Each reply goes through
 * SortThread, which orders rows by pinyin initial, reapplies selection marks and posts a message
 * to handler to refresh the list adapter. isselect decides whether the list and taps work on
 * commonPatientAll or on listpa, and saving copies select into commonPatients for the grouping
 * activity chosen by the code extra.
 */
package com.quasaria.eggplant.appointment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.appointment.adapter.Adapter_Add_Member;
import com.quasaria.eggplant.appointment.adapter.Adapter_Horizontal;
import com.quasaria.eggplant.appointment.entity.CommonPatient;
import com.quasaria.eggplant.appointment.entity.Patient;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.patient.activity.EditGroupingActivity;
import com.quasaria.eggplant.patient.activity.NewGroppingActivity;
import com.quasaria.eggplant.patient.contact.CharacterParser;
import com.quasaria.eggplant.util.CnToSpell;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;
import com.quasaria.eggplant.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 添加成员
 * 
 * 
 */
public class Add_Member_Activity extends BaseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener {
    /**
     * Values for isselect. SELECT means the list shows commonPatientAll and taps index into it.
     * SEARCH means it shows listpa from a search.
     */
    public static final int SELECT=0;
    public static final int SEARCH=1;
    /**
     * Search term sent as SearchComon. Being static, it keeps its value across instances, so
     * onCreate clears it. An empty term is what lets onRefresh and onLoadMore make requests.
     */
    public static String text="";
    private HorizontalListView lv_add_member;
    private XListView lv_add_menber_select_list;
    Adapter_Add_Member adapter_add_member;
    Adapter_Horizontal adapter_horizontal;
    private CharacterParser characterParser;
    private String code;
    /**
     * Pre-selected patients passed in through the intent. On save it is overwritten with select
     * and handed to the grouping activity, and SortThread uses it to re-mark matching rows.
     */
    List<CommonPatient> commonPatients;
    /**
     * Patients from the latest reply. After a search it becomes the sorted result list that the
     * view shows and that taps index into.
     */
    List<CommonPatient> listpa=new ArrayList<>();
    /**
     * Every page loaded in SELECT mode, kept sorted by SortThread and emptied by onRefresh before
     * page 1 is reloaded.
     */
    List<CommonPatient> commonPatientAll=new ArrayList<>();
    /**
     * Chosen patients shown in the strip. Entries picked from the list are the same objects as in
     * commonPatientAll, but entries seeded from commonPatients are not, so lists are matched by
     * patient code throughout.
     */
    List<CommonPatient> select=new ArrayList<>();
    /**
     * 1-based page number sent to the server. onLoadMore raises it, and a failed SELECT load past
     * page 1 lowers it again.
     */
    private int PageIndex=1;
    private int isselect=SELECT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);
        text="";
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        // When this equals "edit", saving goes to EditGroupingActivity; any other value goes to
        // NewGroppingActivity.
        code= getIntent().getStringExtra("code");
        // Must be non-null: initWidget iterates it and the save click clears and refills it.
        commonPatients= (List<CommonPatient>) getIntent().getSerializableExtra("commonPatients");
        // initWidget must run after commonPatients is read, because it seeds select from it. It
        // must also run before getData, whose callback fills the adapters that initWidget creates.
        initHeader();
        initWidget();
         getData();
    }
    @Override
    public void initHeader() {
        inittHeaderWidget();
        setTitle("添加成员");
        addIMGLeftListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // On save, commonPatients is cleared and refilled with the select entries, then passed to
        // the static BeforeSelectPatient of the chosen grouping screen. With nothing selected, a
        // toast is shown and the screen stays open.
        addBtnRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(select.size()>0) {
                    commonPatients.clear();
                    commonPatients.addAll(select);
                    if (code.equals("edit")) {
                        EditGroupingActivity.BeforeSelectPatient(commonPatients);
                        finish();
                    } else {
                        NewGroppingActivity.BeforeSelectPatient(commonPatients);
                        finish();
                    }
                }else{
                    ToastUtils.show(getApplicationContext(),"请选择患者");
                }

            }
        }, "保存");
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    public void initWidget() {
        lv_add_member= (HorizontalListView) findViewById(R.id.lv_add_member);
        lv_add_menber_select_list= (XListView)findViewById(R.id.lv_add_menber_select_list);
        adapter_add_member=new Adapter_Add_Member(getApplicationContext());
        lv_add_menber_select_list.setAdapter(adapter_add_member);
        adapter_horizontal=new Adapter_Horizontal(this);
        lv_add_member.setAdapter(adapter_horizontal);
        lv_add_menber_select_list.setOnItemClickListener(this);
        characterParser= CharacterParser.getInstance();
        // Pull-to-refresh and load-more are both enabled and are routed to onRefresh and
        // onLoadMore through the listener set below.
        lv_add_menber_select_list.setPullLoadEnable(true);
        lv_add_menber_select_list.setPullRefreshEnable(true);
        lv_add_menber_select_list.setXListViewListener(this);
        // Each pre-selected patient is marked SELECET and put in select, so the strip shows them
        // before any page has loaded.
        for(int i=0;i<commonPatients.size();i++){
            commonPatients.get(i).setSelect_Statue(CommonPatient.SELECET);
            select.add(commonPatients.get(i));
        }
        adapter_horizontal.addrest(select);

    }

    //标签点击事件
    @Override
    public void setOnclick(int position) {
        // Receives the strip position of a tapped tag. The patient's row in commonPatientAll is
        // found by code and unmarked, and only then is the entry removed from select. The lookup
        // must read select.get(position) before the removal.
        super.setOnclick(position);
        for(int i=0;i<commonPatientAll.size();i++){
            if(commonPatientAll.get(i).getPatientCode().equals(select.get(position).getPatientCode())){
                commonPatientAll.get(i).setSelect_Statue(CommonPatient.NOT_sELECT);
            }
        }
        adapter_add_member.addrest(commonPatientAll);
        select.remove(position);
        adapter_horizontal.addrest(select);
    }
    //搜索过后的点击事件
    @Override
    public void setWidgetState(){
        // Switches to SEARCH mode and reloads with the current text. PageIndex is not reset, so
        // the search asks for the page last reached.
        isselect=SEARCH;
        getData();

    }

    @Override
    public void onClick(View v) {

    }

    private void getData(){
        // map gets string forms of the same four fields that json gets as numbers and text.
        // EncryptUtil.getSign1 is computed over map, and its result is added to json as Signature
        // after the other fields.
        showProgressDialog(this);
        initjson();
        map.put("PageIndex", PageIndex+"");
        map.put("SearchType", "2");
        map.put("PageSize", "20");
        map.put("SearchComon",text);
        json.addProperty("PageIndex",PageIndex);
        json.addProperty("SearchType", 2);
        json.addProperty("PageSize",  20);
        json.addProperty("SearchComon",text);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        // Captures the term this request was made for; the callback compares it with text, which
        // may have changed by the time the reply arrives.
        final String sent = text;


        Ion.with(getApplicationContext())
                .load("https://api.example/1.4.2/api/Patient/GetPatientList_1_1")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()

                {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On failure, a SELECT load past page 1 steps PageIndex back so the next
                        // load-more asks for the same page again. For example, a failed page 3
                        // leaves PageIndex at 2, and load-more asks for 3 again.
                        if(e!=null) {
                            closeProgressDialog();
                            if (isselect == SELECT && PageIndex > 1) {
                                PageIndex--;
                            }
                            // Every outcome ends with this pair of SimpleDataExample calls on the
                            // list view. onRefresh and onLoadMore make the same calls when they
                            // skip a request.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getApplicationContext());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_12",
                                    getApplicationContext(),
                                    lv_add_menber_select_list
                            );
                        }else {
                            // A reply for text no longer in the search box is ignored.
                            if (!sent.equals(text)) {
                                return;
                            }
                            Log.d("resultmember", result + "==" + text);
                            // This local code shadows the field of the same name that chooses the
                            // save target.
                            int code = result.get("ErrorCode").getAsInt();
                            switch (code) {
                                // Gson maps the whole reply onto Patient, and only its patientList
                                // is used. In SELECT mode the page is appended to commonPatientAll
                                // and the whole list is re-sorted; in SEARCH mode only the reply
                                // is sorted.
                                case 0:
                                    closeProgressDialog();
                                    Gson gson = new Gson();
                                    java.lang.reflect.Type type = new TypeToken<Patient>() {
                                    }.getType();
                                    Patient register = gson.fromJson(result, type);
                                        listpa = register.patientList;
                                    if(isselect==SELECT) {
                                        commonPatientAll.addAll(listpa);
                                        SortThread sortThread = new SortThread(commonPatientAll);
                                        sortThread.run();
                                    }else{
                                        SortThread sortThread = new SortThread(listpa);
                                        sortThread.run();
                                    }
                                    break;
                                // Codes -1 to 4 each close the dialog and show the server's
                                // ErrorMessage. Any other nonzero code reaches the lines below
                                // with no toast.
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(), result.get("ErrorMessage").getAsString());
                                    break;
                            }
                            // Any nonzero code undoes the page step in the same way as a network
                            // failure.
                            if (code != 0 && isselect == SELECT && PageIndex > 1) {
                                PageIndex--;
                            }
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getApplicationContext());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_12",
                                    getApplicationContext(),
                                    lv_add_menber_select_list
                            );
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are used as position - 1, one ahead of the data list index. For example,
        // tapping position 3 works on element 2.
        switch (parent.getId()) {
            case R.id.lv_add_menber_select_list:
                // A row that is not selected is marked and appended to select. A selected row is
                // removed from select by patient code and unmarked.
                if(isselect==SELECT) {
                    if (commonPatientAll.get(position - 1).getSelect_Statue() == CommonPatient.NOT_sELECT) {
                        commonPatientAll.get(position - 1).setSelect_Statue(CommonPatient.SELECET);
                        adapter_add_member.addrest(commonPatientAll);
                        select.add(commonPatientAll.get(position - 1));
                        adapter_horizontal.addrest(select);
                    } else {
                        // Matched by patient code because the select entry may be a separate
                        // object seeded from commonPatients.
                        for (int i = 0; i < select.size(); i++) {
                            if (select.get(i).getPatientCode().equals(commonPatientAll.get(position - 1).getPatientCode())) {
                                select.remove(i);
                                adapter_horizontal.addrest(select);
                                commonPatientAll.get(position - 1).setSelect_Statue(CommonPatient.NOT_sELECT);
                                adapter_add_member.addrest(commonPatientAll);
                            }
                        }
                    }
                }else{
                    // A tap on a search result returns to SELECT mode and clears text. The final
                    // addrest at the end of this branch then switches the list back to
                    // commonPatientAll.
                    isselect=SELECT;
                    text="";
                    Log.d("afterresult",listpa.get(position-1).getSelect_Statue()+"=="+22);
                    // If the row is not selected, the same patient in commonPatientAll is marked
                    // and that object is added to select. A patient found on no loaded page is not
                    // added.
                    if (listpa.get(position - 1).getSelect_Statue() == CommonPatient.NOT_sELECT) {
                        for (int i = 0; i < commonPatientAll.size(); i++) {
                            if (listpa.get(position - 1).getPatientCode().equals(commonPatientAll.get(i).getPatientCode())) {
                                commonPatientAll.get(i).setSelect_Statue(CommonPatient.SELECET);
                                adapter_add_member.addrest(commonPatientAll);
                                select.add(commonPatientAll.get(i));
                                adapter_horizontal.addrest(select);
                            }
                        }
                    }else{
                        // If the row is selected, the patient is unmarked in commonPatientAll and
                        // removed from select. The listpa row's own mark is left unchanged.
                        for (int i = 0; i < select.size(); i++) {
                            Log.d("afterresult1",select.get(i).getPatientCode()+"=="+listpa.get(position-1).getPatientCode());
                            // Marks only the tapped patient's row in the full list as NOT_sELECT.
                            for(int j=0;j<commonPatientAll.size();j++){
                                Log.d("afterresult2",select.get(i).getPatientCode()+"=="+commonPatientAll.get(j).getPatientCode());
                                if (select.get(i).getPatientCode().equals(commonPatientAll.get(j).getPatientCode())
                                        && select.get(i).getPatientCode().equals(listpa.get(position-1).getPatientCode())){
                                    commonPatientAll.get(j).setSelect_Statue(CommonPatient.NOT_sELECT);
                                    adapter_add_member.addrest(commonPatientAll);
                                }
                            }
                            if (select.get(i).getPatientCode().equals(listpa.get(position-1).getPatientCode())) {
                                select.remove(i);
                                adapter_horizontal.addrest(select);
                            }
                        }
                    }
                    adapter_add_member.addrest(commonPatientAll);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh requests only with an empty search term. It returns to page 1 and empties
        // commonPatientAll first, so the reload does not append rows to the old ones. With a term
        // set, no request is made.
        if(text.equals("")) {
            PageIndex = 1;
            text = "";
            commonPatientAll.clear();
            getData();
        }else{
            SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getApplicationContext());
            SimpleDataExample.getFormat("/Patient/GetPatientList_1_12",
                    getApplicationContext(),
                    lv_add_menber_select_list
            );
        }
    }

    @Override
    public void onLoadMore() {
            // Load-more also requires an empty term. It asks for the next page, which the callback
            // appends to commonPatientAll before re-sorting the whole list.
            if(text.equals("")) {
                PageIndex++;
                text="";
                getData();
            }else{
                SimpleDataExample.setFormat("/Patient/GetPatientList_1_12", getApplicationContext());
                SimpleDataExample.getFormat("/Patient/GetPatientList_1_12",
                        getApplicationContext(),
                        lv_add_menber_select_list
                );
            }
    }
    /**
     * 排序list搜索用此方法
     */
    class SortThread extends Thread {

        /**
         * The list to sort: commonPatientAll in SELECT mode, listpa in SEARCH mode. run empties
         * and refills that same field list, which is safe only because the map is built from it
         * first.
         */
        List<CommonPatient> sort;

        public SortThread(List<CommonPatient> sort) {
            this.sort = sort;
        }

        @Override
        public void run() {
            // The load callback calls run(), not start(), so the sort changes commonPatientAll and
            // listpa on the UI thread, never while a tap reads them; the handler message at the
            // end then refreshes the adapter.
            super.run();
            // Keys are the full pinyin followed by the row index, so two patients with the same
            // pinyin p at indexes 0 and 5 get the distinct keys p0 and p5.
            Map<String, CommonPatient> map = new Hashtable<String, CommonPatient>();
            for (int i = 0; i < sort.size(); i++) {
                // Every row is first reset to NOT_sELECT. Marks are put back after sorting from
                // commonPatients and from select or commonPatientAll.
                sort.get(i).setSelect_Statue(CommonPatient.NOT_sELECT);
                String pinyin = CnToSpell.getPingYin(sort.get(i).getPatientName());
                // The upper-cased first pinyin letter becomes the section letter. Anything outside
                // A to Z becomes #.
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    if (sort.size() > i) {
                        sort.get(i).setAcronym(sortString);//字母
                    }
                    if (sort.size() > i) {
                        map.put(pinyin + i, sort.get(i));
                    }
                } else {
                    if (sort.size() > i) {
                        sort.get(i).setAcronym("#");//字母
                    }
                    if (sort.size() > i) {
                        map.put(pinyin + i, sort.get(i));
                    }
                }
            }
            // An empty map means the list had no patients. In that case SELECT mode posts nothing,
            // while SEARCH mode still posts 2 so the empty result replaces what the list showed.
            if (map.size() != 0) {
                if(isselect==SELECT){
                    commonPatientAll.clear();
                    // The iteration order of the sorted map sets the display order of the rebuilt
                    // list.
                    Map<String, CommonPatient> mapafter = EncryptUtil.sortMapByKeyObj(map);
                    Iterator<Map.Entry<String, CommonPatient>> iter = mapafter.entrySet().iterator();

                    while (iter.hasNext()) {
                        Map.Entry entry = iter.next();

                        CommonPatient val = (CommonPatient) entry.getValue();

                        // The letter is taken again from the map key, which starts with the
                        // pinyin, so it matches the one set in the loop above.
                        String key = entry.getKey().toString().substring(0, 1).toUpperCase();
                        if (key.matches("[A-Z]")) {
                            val.setAcronym(key);//字母
                        } else {
                            val.setAcronym("#");//字母
                        }
                        commonPatientAll.add(val);
                    }
                    // Rows whose patient code appears in commonPatients or in select are marked
                    // again, restoring marks the reset cleared.
                    for (int i = 0; i < commonPatientAll.size(); i++) {
                        for (int j = 0; j < commonPatients.size(); j++) {
                            if (commonPatientAll.get(i).getPatientCode()
                                    .equals(commonPatients.get(j).getPatientCode())) {
                                commonPatientAll.get(i).setSelect_Statue(CommonPatient.SELECET);
                            }
                        }
                    }
                    for (int i = 0; i < commonPatientAll.size(); i++) {
                        for (int j = 0; j < select.size(); j++) {
                            if (commonPatientAll.get(i).getPatientCode()
                                    .equals(select.get(j).getPatientCode())) {
                                commonPatientAll.get(i).setSelect_Statue(CommonPatient.SELECET);
                            }
                        }
                    }
                    Log.d("listresut",commonPatientAll.toString());
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }else{
                    listpa.clear();
                    Map<String, CommonPatient> mapafter = EncryptUtil.sortMapByKeyObj(map);
                    Iterator<Map.Entry<String, CommonPatient>> iter = mapafter.entrySet().iterator();

                    while (iter.hasNext()) {
                        Map.Entry entry = iter.next();

                        CommonPatient val = (CommonPatient) entry.getValue();

                        String key = entry.getKey().toString().substring(0, 1).toUpperCase();
                        if (key.matches("[A-Z]")) {
                            val.setAcronym(key);//字母
                        } else {
                            val.setAcronym("#");//字母
                        }
                        listpa.add(val);
                    }
                    // A search row is marked if the same patient is marked in commonPatientAll or
                    // was passed in through commonPatients. select itself is not checked here.
                    for(int i=0;i<listpa.size();i++){
                        for(int j=0;j<commonPatientAll.size();j++){
                            if(listpa.get(i).getPatientCode().equals(commonPatientAll.get(j).getPatientCode())&&commonPatientAll.get(j).getSelect_Statue()==CommonPatient.SELECET){
                                    listpa.get(i).setSelect_Statue(CommonPatient.SELECET);
                            }
                        }
                        for (int j = 0; j < commonPatients.size(); j++) {
                            if (listpa.get(i).getPatientCode()
                                    .equals(commonPatients.get(j).getPatientCode())) {
                                listpa.get(i).setSelect_Statue(CommonPatient.SELECET);
                            }
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } else if (isselect != SELECT) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * Runs on the thread that created the activity; what 1 shows the full list, what 2 shows the
     * search result list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    adapter_add_member.addrest(commonPatientAll);
                    break;
                case 2:
                    adapter_add_member.addrest(listpa);
                    break;
            }
        }
    };
}
