/*
 * Shows second-level categories for a first-level category chosen elsewhere and passes a tapped
 * one back to the host activity. The host pushes the list and the first-level ID and name through
 * changeSecondClassData. The adapter is only created in onActivityCreated, so that call must come
 * after it. On a tap, the host's class name decides which activity's methods are called.
 */
package com.quasaria.eggplant.patient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseFragment;
import com.quasaria.eggplant.patient.activity.AddMains;
import com.quasaria.eggplant.patient.activity.PatientAddCheckActivity;
import com.quasaria.eggplant.patient.adapter.SecondClassAdapter;
import com.quasaria.eggplant.patient.entity.CiTiaoDetailTitle;
import com.quasaria.eggplant.patient.entity.CitiaoTwoClass;

import java.util.ArrayList;
import java.util.List;

public class SecondClassFragment extends BaseFragment {
    private ListView second_class_list;
    private SecondClassAdapter secondAdapter;
    /**
     * Null until changeSecondClassData runs; item clicks index into it by position.
     */
    public List<CitiaoTwoClass> citiaoTwoClass = null;
    // 声明一个存储cititem的数据
    private List<CiTiaoDetailTitle> citiaoTitleList = new ArrayList<>();
    /**
     * First-level ID and name kept from changeSecondClassData so a click can forward them with the
     * second-level choice.
     */
    private String firstFragmentID;
    private String firstClassName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.second_class_layout_list, container, true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        secondAdapter = new SecondClassAdapter(getActivity());
        second_class_list = (ListView) getView().findViewById(R.id.second_class_list);
        second_class_list.setAdapter(secondAdapter);
        setWidgetState();
    }

    @Override
    public void initHeader() {

    }

    @Override
    public void initWidget() {

    }

    /**
     * Stores the list and first-level details, then refreshes the adapter; it throws if called
     * before onActivityCreated has created secondAdapter.
     */
    public void changeSecondClassData(List<CitiaoTwoClass> citiaoTwoClass, String ID, String firstClassName){
        this.citiaoTwoClass = citiaoTwoClass;
        this.firstFragmentID = ID;
        this.firstClassName = firstClassName;
        secondAdapter.refreshSecondDate(citiaoTwoClass);
    }

    @Override
    public void setWidgetState() {
        second_class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 将选中的二级分类数据交给所在的Activity
                if(getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.PatientAddCheckActivity")) {
                    PatientAddCheckActivity patientAddActivity = (PatientAddCheckActivity)getActivity();
                    patientAddActivity.setHiddenOrVisible();
                    // No header is added to this ListView, so position indexes citiaoTwoClass
                    // directly.
                    patientAddActivity.setDetailLayouData(citiaoTwoClass.get(position).getId(), firstFragmentID);
                    patientAddActivity.setTheFirstClassText(firstClassName, citiaoTwoClass.get(position).getCaseModelTypeName());
                }else if(getActivity().getClass().toString().contains("com.quasaria.eggplant.patient.activity.AddMains")) {
                    AddMains addMains = (AddMains)getActivity();
                    addMains.setHiddenOrVisible();
                    addMains.setDetailLayouData(citiaoTwoClass.get(position).getId(), firstFragmentID);
                    // Same steps as the branch above, except this host receives the names through
                    // setTheSecondClassText.
                    addMains.setTheSecondClassText(firstClassName, citiaoTwoClass.get(position).getCaseModelTypeName());
                }

            }
        });
    }

}
