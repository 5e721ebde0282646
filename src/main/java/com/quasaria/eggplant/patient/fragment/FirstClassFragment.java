/*
 * Loads the top-level lemma categories from the server, shows them in a list, and drives a sibling
 * SecondClassFragment and the host activity. onActivityCreated finds the sibling by id, attaches
 * the adapter and starts the request, whose group type comes from the host. The callback fills
 * citiaoClassData, refreshes the list and, on the first successful load only, preselects the first
 * category that has subcategories. Tapping a row sends that category's subcategories, id and name
 * to the sibling and its name to the host. citiaoClassData is shared by the callback and the click
 * listener and stays null until a response with error code 0 arrives.
 */
package com.quasaria.eggplant.patient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.login.activity.LoginActivity;
import com.quasaria.eggplant.patient.activity.AddMains;
import com.quasaria.eggplant.patient.activity.PatientAddCheckActivity;
import com.quasaria.eggplant.patient.adapter.FirstClassAdapter;
import com.quasaria.eggplant.patient.entity.CiTiaoOneClass;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SimpleDataExample;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.XListView;

import java.lang.reflect.Type;
import java.util.List;

public class FirstClassFragment extends BaseFragment {

    private ListView first_class_list;
    private FirstClassAdapter firstAdapter;
    /**
     * Set only by a successful response and null before that, so the click listener and
     * initFirstData both depend on a finished load.
     */
    private List<CiTiaoOneClass> citiaoClassData = null;
    private SecondClassFragment secondFragment;
    /**
     * Guards initFirstData so the automatic preselection runs once per fragment instance, not on
     * every later reload.
     */
    private boolean isFirstOpenFragment = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.first_class_layout_list, container, true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The sibling is looked up in the activity's fragment manager, so it must already be
        // registered under this id when the first row is tapped.
        secondFragment = (SecondClassFragment) getActivity().getSupportFragmentManager().findFragmentById(
                R.id.the_second_class);

        firstAdapter = new FirstClassAdapter(getActivity());

        first_class_list = (ListView) getView().findViewById(R.id.first_class_list);

        first_class_list.setAdapter(firstAdapter);

        // Started after the adapter is attached, because the asynchronous callback calls
        // firstAdapter.refreshFirstDate.
        getCiTiaoClassList();


        first_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes citiaoClassData directly, matching the order the adapter
                // received in refreshFirstDate.
                secondFragment.changeSecondClassData(citiaoClassData.get(position).getSubLemmaTypeList(),
                        citiaoClassData.get(position).getId(), citiaoClassData.get(position).getCaseModelTypeName());
                // Only these two hosts receive the tapped category name; any other host sees only
                // the sibling fragment update.
                if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.PatientAddCheckActivity")){
                    PatientAddCheckActivity patientAddActivity = (PatientAddCheckActivity) getActivity();

                    patientAddActivity.setTheFirstClassText(citiaoClassData.get(position).getCaseModelTypeName());
                }else if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.AddMains"))
                {
                    AddMains addMains = (AddMains) getActivity();
                    addMains.setTheSecondClassText(citiaoClassData.get(position).getCaseModelTypeName());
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

    /**
     * Scans categories in order, acts on the first non-null one whose sub-list is non-empty, then
     * returns. If entry 0 has no subcategories and entry 1 has three, the host receives entry 1's
     * id and the id and name of its first subcategory. If no entry qualifies, or the host is
     * neither of the two activities, nothing happens.
     */
    public void initFirstData() {

        if (citiaoClassData.size() > 0) {

            for (int i = 0; i < citiaoClassData.size(); i++) {
                if (citiaoClassData.get(i) != null && citiaoClassData.get(i).getSubLemmaTypeList().size() > 0) {
                    if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.PatientAddCheckActivity")) {


                        PatientAddCheckActivity patientAddActivity = (PatientAddCheckActivity) getActivity();
                        patientAddActivity.setHiddenOrVisible();

                        patientAddActivity.setDetailLayouData(citiaoClassData.get(i).getSubLemmaTypeList().get(0).getId(),
                                citiaoClassData.get(i).getId());
                        patientAddActivity.setTheFirstClassText(citiaoClassData.get(i).getCaseModelTypeName(),
                                citiaoClassData.get(i).getSubLemmaTypeList().get(0).getCaseModelTypeName());

                    } else if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.AddMains")) {

                        AddMains addMains = (AddMains) getActivity();

                        addMains.setHiddenOrVisible();

                        addMains.setDetailLayouData(citiaoClassData.get(i).getSubLemmaTypeList().get(0).getId(),
                                citiaoClassData.get(i).getId());
                        addMains.setTheSecondClassText(citiaoClassData.get(i).getCaseModelTypeName(),
                                citiaoClassData.get(i).getSubLemmaTypeList().get(0).getCaseModelTypeName());
                    }
                    return;
                }
            }
        }
    }

    private void getCiTiaoClassList() {

        // Stays empty for any title not listed below and for any other host activity, and is sent
        // that way.
        String GroupType = "";

        if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.PatientAddCheckActivity")) {
            PatientAddCheckActivity patientAddActivity = (PatientAddCheckActivity) getActivity();

            String groupType = patientAddActivity.getTitleText();

            // Three title texts share group 1, and each of the next five maps to its own value
            // from 2 to 6, compared by exact string equality.
            if (groupType.equals("主诉") || groupType.equals("现病史") || groupType.equals("既往史")) {
                GroupType = "1";
            } else if (groupType.equals("添加检查")) {
                GroupType = "2";
            } else if (groupType.equals("添加X光检查")) {
                GroupType = "3";
            } else if (groupType.equals("添加诊断")) {
                GroupType = "4";
            } else if (groupType.equals("添加治疗计划")) {
                GroupType = "5";
            } else if (groupType.equals("添加治疗")) {
                GroupType = "6";
            }

        }else if (getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.AddMains"))
        {
            // AddMains always requests group 1, whatever its title.
            GroupType = "1";
        }

        // initjson() runs before GroupType is added, and GroupType is put into map before
        // getSign1(map) builds the signature, so the signature is computed over a map that already
        // contains it. Reordering these lines changes the Signature sent.
        initjson();
        map.put("GroupType", GroupType);

        json.addProperty("GroupType", GroupType);
        json.addProperty("Signature", EncryptUtil.getSign1(map));
        Ion.with(getActivity())
                .load("https://openapi.example/1.4.2/api/CaseModel/LemmaTypes")
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject jsonObject) {

                        // On a transport or parsing failure only the progress dialog is closed,
                        // and the list keeps its previous contents.
                        if (e != null) {
                            DialogUtil.closeProgressDialog();
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), new XListView(getActivity()));
                        } else {

                            Log.d("222", json + "");
                            Log.d("111", jsonObject + "");

                            // A code with no case here, for example 5, skips the switch and only
                            // reaches the SimpleDataExample calls below.
                            int code = jsonObject.get("ErrorCode").getAsInt();
                            switch (code) {
                                case 0:
                                    DialogUtil.closeProgressDialog();
                                    Gson gson = new Gson();
                                    final Type typeZhuSuSuccess = new TypeToken<CiTiaoOneClass>() {

                                    }.getType();


                                    // The whole response object is mapped onto CiTiaoOneClass, and
                                    // only its MainLemmaTypeList is kept.
                                    CiTiaoOneClass ciTiaoOneClass = gson.fromJson(jsonObject, typeZhuSuSuccess);

                                    citiaoClassData = ciTiaoOneClass.MainLemmaTypeList;

                                    firstAdapter.refreshFirstDate(citiaoClassData);

                                    // Later successful loads only refresh the list and leave the
                                    // host's current selection alone.
                                    if (isFirstOpenFragment) {
                                        initFirstData();
                                        isFirstOpenFragment = false;
                                    }

                                    DialogUtil.closeProgressDialog();




                                    break;
                                case -1:

                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), jsonObject.get("ErrorMessage").getAsString());
                                    break;
                                case 1:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), jsonObject.get("ErrorMessage").getAsString());
                                    break;
                                case 2:
                                    DialogUtil.closeProgressDialog();
                                    // Code 2 signs the user out. The five stored session and
                                    // doctor values are overwritten with empty strings,
                                    // LoginActivity is started and the host activity is finished.
                                    ToastUtils.show(getActivity(), "该账号已在别处登录");
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    PreferencesUtil.putPreferences("user_uid", "", getActivity());
                                    PreferencesUtil.putPreferences("user_token", "", getActivity());
                                    PreferencesUtil.putPreferences("user_hoscode", "",
                                            getActivity());

                                    PreferencesUtil.putPreferences("DoctorCode", "", getActivity());

                                    PreferencesUtil.putPreferences("DoctorName", "", getActivity());
                                    startActivity(intent);
                                    getActivity().finish();
                                    break;
                                case 3:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), jsonObject.get("ErrorMessage").getAsString());
                                    break;
                                case 4:
                                    DialogUtil.closeProgressDialog();
                                    ToastUtils.show(getActivity(), jsonObject.get("ErrorMessage").getAsString());
                                    break;
                            }

                            // These run after every response that carried an error code, whatever
                            // its value.
                            SimpleDataExample.setFormat("/Patient/GetPatientList_1_1", getActivity());
                            SimpleDataExample.getFormat("/Patient/GetPatientList_1_1", getActivity(), new XListView(getActivity()));
                        }
                    }
                });

    }

}
