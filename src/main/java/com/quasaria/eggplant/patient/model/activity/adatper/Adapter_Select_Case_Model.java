/*
 * Shows each PCaseModelTypeList entry's CaseModelTypeName as a single text row for
 * Select_Case_Model_Activity. addrest copies the given items into the adapter's own list and
 * refreshes it. getView reuses rows by caching the TextView in the view tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.activity.Select_Case_Model_Activity;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Select_Case_Model extends BaseAdapter {
    /**
     * addrest clears and refills this list, so the adapter never holds the caller's list object.
     */
    List<PCaseModelTypeList> PCaseModelTypeLis = new ArrayList<>();
    Select_Case_Model_Activity context;
    public Adapter_Select_Case_Model(Select_Case_Model_Activity context){
        this.context=context;
    }

    public void addrest(List<PCaseModelTypeList> PCaseModelTypeLis){
        this.PCaseModelTypeLis.clear();
        this.PCaseModelTypeLis.addAll(PCaseModelTypeLis);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PCaseModelTypeLis.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A ViewHolder is only built for newly inflated rows. A recycled row already carries one
        // in its tag, which avoids repeated findViewById calls.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.adapter_select_case_model,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_adapter_select_case_type=
                    (TextView)view.findViewById(R.id.tv_adapter_select_case_type);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }

        // i indexes the list directly because getCount equals the list size.
        viewHolder.tv_adapter_select_case_type.setText(PCaseModelTypeLis.get(i).CaseModelTypeName);
        return view;
    }
    class ViewHolder{
        TextView tv_adapter_select_case_type;
    }
}
