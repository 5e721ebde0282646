/*
 * Shows one of three patient lists fetched from the server (cost records, bookings or case notes),
 * chosen by an int intent extra, and lets the user tick rows to send. onCreate reads the mode and
 * patient code, builds the header and list, then fires the matching request. Each response
 * callback parses the JSON with Gson into caseNotesLists and hands it to the adapter. Item taps
 * toggle a row's Select flag and keep six index-aligned string lists in step with the selection.
 * The header's right button broadcasts those lists with the mode and closes the screen.
 */
package com.quasaria.eggplant.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.message.adapter.Adapter_Case_Type;
import com.quasaria.eggplant.patient.entity.CaseNotes;
import com.quasaria.eggplant.patient.entity.CaseNotesList;
import com.quasaria.eggplant.patient.entity.PatientDetailEntity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaseTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra key for the mode: 1 loads costs, 2 bookings, 3 case notes; any other value
     * loads nothing.
     */
    public static final String CASE_TYPE = "case_type";
    /**
     * Intent extra key for the patient code sent with the cost and case-note requests.
     */
    public static String CASE_TYPE_CODE = "case_type_code";
    private ListView lv_activity_case_type;
    private Adapter_Case_Type adapter_case_type;
    /**
     * Rows currently shown. Each successful list response replaces this list, and onItemClick
     * reads it by position, so it must hold the same rows the adapter was last given.
     */
    List<CaseNotesList> caseNotesLists=new ArrayList<CaseNotesList>();
    /**
     * Number of rows whose Select flag is 1; shown in the right button's label.
     */
    private int count=0;
    /**
     * caselist, time, name, event, Debt and Id are parallel lists: index i in each describes the
     * same selected row, so every add and remove must touch them together. Debt is filled only in
     * mode 1.
     */
    private List<String> caselist=new ArrayList<String>();
    private List<String>time=new ArrayList<String>();
    private List<String>name=new ArrayList<String>();
    private List<String>event=new ArrayList<String>();
    private List<String>Debt=new ArrayList<String>();
    private List<String>Id=new ArrayList<String>();
    /**
     * Sent as the page number; it stays 1 in this class, so only the first 20 rows are requested.
     */
    private int PageIndex =1;
    /**
     * Both flags are sent as the literal strings, in the signed map and in the body.
     */
    private String IsGetDate = "true";
    private String IsGetList = "true";
    private int typepro;
    private String PatientCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_type);
        // Both extras are read before initHeader because the title and the choice of request
        // depend on typepro.
        PatientCode = getIntent().getStringExtra(CASE_TYPE_CODE);
        typepro = getIntent().getIntExtra(CASE_TYPE, 0);
        Log.d("PatientCode",PatientCode);

        initHeader();
        initWidget();
        setWidgetState();
        // Picks the request for the mode. With the default 0 nothing is fetched and the list stays
        // empty.
        switch (typepro) {
            case 1:
                getDataprice();

                break;
            case 2:
                // Bookings are requested relative to the current local time, formatted as
                // year-month-day then 24-hour hours, minutes and seconds.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
                String time = df.format(new Date());// new Date()为获取当前系统时间
                getDataAppoint(time);


                break;
            case 3:
                getData();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can time this screen's visits.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initHeader() {
        inittHeaderWidget();
        // The title follows the mode; an unknown mode sets no title here.
        switch (typepro) {
            case 1:
                setTitle(getString(R.string.case_consum));

                break;

            case 2:
                setTitle(getString(R.string.case_appoint));
                break;
            case 3:
                setTitle(getString(R.string.case_type));
                break;
            default:
                break;
        }


        addIMGLeftListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        // Broadcasts the selection with the action "chat_receiver_action" and the mode as
        // "chat_type". The casts succeed because each list field was created as an ArrayList.
        // onItemClick later rewrites the zero count in the label.
        addBtnRightTextListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("chat_type", typepro);
                intent.putStringArrayListExtra("list1", (ArrayList<String>)caselist);
                intent.putStringArrayListExtra("time", (ArrayList<String>)time);
                intent.putStringArrayListExtra("name", (ArrayList<String>)name);
                intent.putStringArrayListExtra("event", (ArrayList<String>)event);
                intent.putStringArrayListExtra("Debt", (ArrayList<String>)Debt);
                intent.putStringArrayListExtra("Id", (ArrayList<String>)Id);
                intent.setAction("chat_receiver_action");
                sendBroadcast(intent);

                finish();
            }
        }, "发送(0)");
    }

    @Override
    public void initWidget() {
        lv_activity_case_type = (ListView) findViewById(R.id.lv_activity_case_type);
        adapter_case_type = new Adapter_Case_Type(this);
        lv_activity_case_type.setAdapter(adapter_case_type);
    }

    @Override
    public void setWidgetState() {

        // Taps are routed to onItemClick below.
        lv_activity_case_type.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * position indexes caseNotesLists directly, so the list and the adapter must hold the same
     * rows in the same order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Select is 1 for a ticked row and 0 otherwise; count moves with each toggle.
        if (caseNotesLists.get(position).Select==1) {
            caseNotesLists.get(position).setSelect(0);
            count--;
        } else {
            caseNotesLists.get(position).setSelect(1);
            count++;
        }
        // flag records whether the tapped row was already in the parallel lists. If it is found,
        // that index is removed from every list; otherwise the row's values are appended. Example:
        // tapping a row with Id "7" while Id is empty appends it at index 0 and count becomes 1.
        // Tapping it again finds index 0, removes it from every list, and count returns to 0.
        boolean flag = false;
        switch (typepro) {
            case 1:
                // Costs are matched by Id and store PatientCode, AddDateTime, CostCode, Debt and
                // PayPrice, the last in event.
                for (int i = 0; i < caselist.size(); i++) {

                    if (caseNotesLists.get(position).Id.equals(Id
                            .get(i))) {
                        caselist.remove(i);
                        time.remove(i);
                        name.remove(i);
                        Debt.remove(i);
                        event.remove(i);
                        Id.remove(i);
                        flag = true;
                        break;
                    }

                }
                if (!flag) {
                    caselist.add(caseNotesLists.get(position).PatientCode);
                    time.add(caseNotesLists.get(position).AddDateTime);
                    name.add(caseNotesLists.get(position).CostCode);
                    Debt.add(caseNotesLists.get(position).Debt);
                    event.add(caseNotesLists.get(position).PayPrice);
                    Id.add(caseNotesLists.get(position).Id);
                }
                break;
            case 2:
                // Bookings are matched by Id. Debt is not touched, since this mode never appends
                // to it.
                for (int i = 0; i < caselist.size(); i++) {
                    if (caseNotesLists.get(position).Id.equals(Id
                            .get(i))) {
                        caselist.remove(i);
                        time.remove(i);
                        name.remove(i);
                        event.remove(i);
                        Id.remove(i);
                        flag = true;
                        break;
                    }

                }
                if (!flag) {
                    caselist.add(caseNotesLists.get(position).PatientCode);
                    // The "T" in Date becomes a space and only the first ten characters are kept,
                    // so "yyyy-MM-ddTHH:mm:ss" yields "yyyy-MM-dd". A Date shorter than ten
                    // characters makes substring throw.
                    String patientdata=caseNotesLists.get(position).Date.replace("T", " ");
                    String patientdatas=patientdata.substring(0, 10);
                    time.add(patientdatas);
                    name.add(caseNotesLists.get(position).PatientName);
                    event.add(caseNotesLists.get(position).AimStr);
                    Id.add(caseNotesLists.get(position).Id);
                }
                break;

            case 3:
                // Case notes are matched by CaseCode against caselist, and CaseCode is stored in
                // both Id and caselist. name and event take MainSuit and MedicalHistory, which
                // getInternetData fills in after the list loads. A tap before that response
                // arrives stores whatever the row held at the time.
                for (int i = 0; i < caselist.size(); i++) {
                    if (caseNotesLists.get(position).CaseCode.equals(caselist
                            .get(i))) {
                        caselist.remove(i);
                        time.remove(i);
                        name.remove(i);
                        event.remove(i);
                        Id.remove(i);
                        flag = true;
                        break;
                    }

                }
                if (!flag) {
                    Id.add(caseNotesLists.get(position).CaseCode);
                    caselist.add(caseNotesLists.get(position).CaseCode);
                    time.add(caseNotesLists.get(position).AddDateTime);
                    name.add(caseNotesLists.get(position).getMainSuit());
                    event.add(caseNotesLists.get(position).getMedicalHistory());
                }
                break;
            default:
                break;
        }


        // Resubmits the list so the changed Select flag is redrawn, then writes the new count into
        // the right button's label.
        adapter_case_type.addrest(caseNotesLists,typepro);
        setTitleRight("发送(" + count + ")");


    }

    /**
     * Mode 3: requests the first 20 case notes for PatientCode. The map holds string values, while
     * the body sends PageSize as the number 20.
     */
    public void getData() {
        showProgressDialog(this);
        initjson();
        map.put("PageIndex", "1");
        map.put("PageSize", "20");
        map.put("PatientCode",PatientCode);
        json.addProperty("PageIndex", "1");
        json.addProperty("PageSize", 20);
        json.addProperty("PatientCode", PatientCode);
        // The signature is computed from map, so it must be added after every other map entry has
        // been put.
        json.addProperty("Signature",EncryptUtil.getSign1(map));
        Ion.with(getApplicationContext())
                .load("https://openapi.example/1.4.2/api/Patient/GetPatientCaseList_1_2")//
                .setJsonObjectBody(json)//
                .asJsonObject() //
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if(e!=null){
                            DialogUtil.closeProgressDialog();
                        }else{
                            Log.d("resultcase",""+result);

                            // ErrorCode decides the outcome. 0 parses the list; -1, 1, 3 and 4
                            // show ErrorMessage; 2 only closes the dialog here.
                            int code=result.get("ErrorCode").getAsInt();
                            switch (code) {
                                case -1:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                    break;

                                case 0:
                                    closeProgressDialog();
                                    Gson gson=new Gson();
                                    Type type=new TypeToken<CaseNotes>(){}.getType();
                                    // caseList from the response replaces the rows. A detail
                                    // request is then fired for each case with its index, and the
                                    // adapter gets the list at once without waiting for them. An
                                    // empty caseList fires no detail request.
                                    CaseNotes caseNotes=gson.fromJson(result, type);
                                    caseNotesLists=caseNotes.caseList;
                                    for (int i = 0; i < caseNotesLists.size(); i++) {
                                        String caseCode=caseNotesLists.get(i).CaseCode;
                                        getInternetData(caseCode,i);
                                    }
                                    adapter_case_type.addrest(caseNotesLists,typepro);

                                    break;
                                case 1:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                    break;
                                case 2:   //账号已在别处登录
                                    closeProgressDialog();
                                    break;
                                case 3:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    closeProgressDialog();
                                    ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                    break;
                            }

                        }
                    }
                });
    }
    /**
     * Fetches one case's detail and writes MainSuit and MedicalHistory into the row at position.
     * The index assumes caseNotesLists has not been replaced since getData started. Each call
     * opens the progress dialog again and calls initjson before signing only CaseCode.
     */
    private void getInternetData(String CaseCode,final int position){
        Log.d("casecode",CaseCode);
        showProgressDialog(this);
        initjson();
        map.put("CaseCode",CaseCode);
        json.addProperty("CaseCode", CaseCode);
        json.addProperty("Signature",EncryptUtil.getSign1(map));
        Ion.with(this)
                .load("https://openapi.example/1.4.2/api/Patient/GetPatientCase").setJsonObjectBody(json)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e!=null) {
                    closeProgressDialog();
                    Log.d("resutlcasellist", ""+e);
                }else{
                    Log.d("resutlcasellist", ""+result);
                    int code=result.get("ErrorCode").getAsInt();
                    switch (code) {
                        case -1:
                            closeProgressDialog();
                            ToastUtils.show(CaseTypeActivity.this,result.get("ErrorMessage").getAsString());
                            break;
                        case 0:
                            closeProgressDialog();
                            Gson gson=new Gson();
                            Type type=new TypeToken<PatientDetailEntity>(){}.getType();
                            PatientDetailEntity internetEntity=gson.fromJson(result, type);
                            // Only the row's fields change; this callback does not call addrest.
                            caseNotesLists.get(position).setMainSuit(internetEntity.MainSuit) ;
                            caseNotesLists.get(position).setMedicalHistory(internetEntity.MedicalHistory);
                            break;
                        case 1:
                            closeProgressDialog();
                            ToastUtils.show(CaseTypeActivity.this,result.get("ErrorMessage").getAsString());
                            break;
                        // Clears the "user_uid", "user_token", "user_hoscode", "DoctorCode" and
                        // "DoctorName" preferences, opens LoginActivity and finishes this screen.
                        case 2:   //账号已在别处登录
                            closeProgressDialog();
                            ToastUtils.show(CaseTypeActivity.this,"该账号已在别处登录");
                            Intent intent=new Intent(CaseTypeActivity.this,LoginActivity.class);
                            PreferencesUtil.putPreferences("user_uid","", CaseTypeActivity.this);
                            PreferencesUtil.putPreferences("user_token", "", CaseTypeActivity.this);
                            PreferencesUtil.putPreferences("user_hoscode", "", CaseTypeActivity.this);
                            PreferencesUtil.putPreferences("DoctorCode", "",CaseTypeActivity.this);
                            PreferencesUtil.putPreferences("DoctorName", "",CaseTypeActivity.this);
                            startActivity(intent);
                            finish();
                            break;
                        case 3:
                            closeProgressDialog();
                            ToastUtils.show(CaseTypeActivity.this,result.get("ErrorMessage").getAsString());
                            break;
                        case 4:
                            DialogUtil.closeProgressDialog();
                            ToastUtils.show(CaseTypeActivity.this,result.get("ErrorMessage").getAsString());
                            break;
                    }

                }
            }

        });

    }
    /**
     * Mode 2: requests the first page of 20 bookings relative to the time in data, with the
     * IsGetDate and IsGetList flags. The response's bookingList becomes the rows.
     */
    public void getDataAppoint(String data) {
        showProgressDialog(this);
        initjson();
        map.put("PageIndex", "" + PageIndex);

        map.put("PageSize", "20");
        map.put("Date", data);
        map.put("IsGetDate", IsGetDate);
        map.put("IsGetList", IsGetList);
        json.addProperty("PageIndex", ""+PageIndex);

        json.addProperty("PageSize", 20);
        json.addProperty("Date", data);
        json.addProperty("IsGetDate", IsGetDate);
        json.addProperty("IsGetList", IsGetList);
        json.addProperty("Signature",EncryptUtil.getSign1(map));
        Ion.with(getApplicationContext())
                .load("https://openapi.example/1.4.2/api/Booking/GetPatientBookingList")//
                .setJsonObjectBody(json)//
                .asJsonObject() //
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On a transport error only the dialog is closed; nothing is shown to the
                        // user.
                        if (e!= null) {
                            closeProgressDialog();

                        }else{
                        int code=result.get("ErrorCode").getAsInt();
                        Log.d("result", ""+result);
                        switch (code) {
                            case -1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;

                            case 0:
                                closeProgressDialog();
                                Type type=new TypeToken<CaseNotes>(){}.getType();
                                Gson gson=new Gson();
                                CaseNotes register=gson.fromJson(result, type);
                                // Bookings arrive in bookingList of the same CaseNotes shape that
                                // carries the case and cost lists.
                                caseNotesLists=register.bookingList;
                                adapter_case_type.addrest(caseNotesLists,typepro);


                                break;
                            case 1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 2:   //账号已在别处登录
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),"该账号已在别处登录");
                                break;
                            case 3:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;


                        }
                    }
                    }
                });
    }

    /**
     * Mode 1: requests page PageIndex of 20 cost records for PatientCode. The response's costList
     * becomes the rows.
     */
    public void getDataprice() {
        showProgressDialog(this);
        initjson();
        map.put("PageIndex", ""+PageIndex);

        map.put("PageSize","20");
        map.put("PatientCode", (PatientCode));
        json.addProperty("PageIndex", ""+PageIndex);

        json.addProperty("PageSize", 20);
        json.addProperty("PatientCode",PatientCode);


        json.addProperty("Signature",(EncryptUtil.getSign1(map)));
        Ion.with(getApplicationContext())
                .load("https://openapi.example/1.4.2/api/Patient/GetPatientCostList")//
                .setJsonObjectBody(json)//
                .asJsonObject() //
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e!=null){
                            // In this loader a transport error is toasted with the exception text
                            // before the dialog closes.
                            ToastUtils.show(getApplicationContext(),e.toString());
                            closeProgressDialog();
                        }else{
                        Log.d("resultp",""+result);

                        int code=result.get("ErrorCode").getAsInt();


                        switch (code) {
                            case -1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;

                            case 0:
                                closeProgressDialog();
                                Type type=new TypeToken<CaseNotes>(){}.getType();
                                Gson gson=new Gson();
                                CaseNotes caseNotes=gson.fromJson(result, type);
                                caseNotesLists=caseNotes.costList;
                                adapter_case_type.addrest(caseNotesLists,typepro);

                                break;
                            case 1:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 2:   //账号已在别处登录
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),"该账号已在别处登录");
                                break;
                            case 3:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;
                            case 4:
                                closeProgressDialog();
                                ToastUtils.show(getApplicationContext(),result.get("ErrorMessage").getAsString());
                                break;

                        }
                    }
                    }
                });
    }
}
