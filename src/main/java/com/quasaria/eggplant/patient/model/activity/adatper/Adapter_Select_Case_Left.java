/*
 * Lists top-level case model types for Select_Case_Model_Activity and highlights one row. addrest
 * replaces the items and records the selected index. getView then gives that row a grey background
 * and all others white. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.graphics.Color;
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

public class Adapter_Select_Case_Left extends BaseAdapter {
    List<PCaseModelTypeList> PCaseModelTypeLis = new ArrayList<>();
    Select_Case_Model_Activity context;
    public Adapter_Select_Case_Left(Select_Case_Model_Activity context){
        this.context=context;
    }
    /**
     * Compared with the row index in getView. A value outside 0 to count-1, such as -1, leaves
     * every row white.
     */
    int select;
    public void addrest(List<PCaseModelTypeList> PCaseModelTypeLis,int select){
        this.select=select;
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_select_case_left, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_adapter_select_case_type = (TextView) view.findViewById(R.id.tv_adapter_select_case_type_left);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both branches set a colour because a recycled view keeps its old background. Without the
        // else, a row reused from the selected position would stay highlighted.
        if (select == i) {
            viewHolder.tv_adapter_select_case_type.setBackgroundColor(Color.parseColor("#f0f0f0"));
        } else {
            viewHolder.tv_adapter_select_case_type.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        viewHolder.tv_adapter_select_case_type.setText(PCaseModelTypeLis.get(i).CaseModelTypeName);
        return view;
    }
    class ViewHolder{
        TextView tv_adapter_select_case_type;
    }
}
