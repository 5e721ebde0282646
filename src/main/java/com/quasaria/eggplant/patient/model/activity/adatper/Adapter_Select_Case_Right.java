/*
 * Lists case model sub-types with their counts for Select_Case_Model_Activity, preceded by two
 * fixed label rows. Row i at 2 or above shows list item i-2. For example, three items give a count
 * of 5: rows 0 and 1 show the fixed labels, and rows 2 to 4 show items 0 to 2 with their Count.
 * Rows are recycled through a ViewHolder in the view tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.activity.Select_Case_Model_Activity;
import com.quasaria.eggplant.patient.model.activity.entity.CaseModelTypeList;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Select_Case_Right extends BaseAdapter {
    List<CaseModelTypeList> CaseModelTypeList = new ArrayList<>();
    Select_Case_Model_Activity context;
    public Adapter_Select_Case_Right(Select_Case_Model_Activity context){
        this.context=context;
    }

    /**
     * Clears and refills the adapter's own list, so the caller's list object is not kept.
     */
    public void addrest(List<CaseModelTypeList> CaseModelTypeList){
        this.CaseModelTypeList.clear();
        CaseModelTypeList caseModelTypeList = new CaseModelTypeList();
        this.CaseModelTypeList.addAll(CaseModelTypeList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // two fixed rows precede the list items
        return CaseModelTypeList.size()+2;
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
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.adapter_select_case_right,null);
            viewHolder=new ViewHolder();
            viewHolder.tv_adapter_select_case_type=
                    (TextView)view.findViewById(R.id.tv_adapter_select_case_type_right);
            viewHolder.tv_adapter_select_case_type_right_number=
                    (TextView)view.findViewById(R.id.tv_adapter_select_case_type_right_number);
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)view.getTag();
        }
        // The count text is set only on data rows, so it is cleared first for rows 0 and 1.
        viewHolder.tv_adapter_select_case_type_right_number.setText("");
        // Rows 0 and 1 use fixed text regardless of the data; every other row reads from the list
        // at i-2.
        switch (i) {
            case 0:
                viewHolder.tv_adapter_select_case_type.setText("全部");
                break;
            case 1:
                viewHolder.tv_adapter_select_case_type.setText("主分类");
                break;
            default:
                viewHolder.tv_adapter_select_case_type.setText(CaseModelTypeList.get(i-2).CaseModelTypeName);
                // Appending "" turns Count into text, so setText gets a CharSequence rather than a
                // bare number.
                viewHolder.tv_adapter_select_case_type_right_number.setText(CaseModelTypeList.get(i-2).Count +"");
                break;
        }

        return view;
    }
    class ViewHolder{
        TextView tv_adapter_select_case_type;
        TextView tv_adapter_select_case_type_right_number;
    }

}
