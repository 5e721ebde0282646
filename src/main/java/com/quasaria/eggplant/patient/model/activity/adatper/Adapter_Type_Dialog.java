/*
 * Backs a list in SelectTypeActivity that shows one of two levels of case model types. addrest
 * loads parent PCaseModelTypeList items and addrest1 loads child CaseModelTypeList items. Each
 * loader sets type from its second argument. getCount and getView both read type: 0 selects the
 * parent list, and other values select the child list. Rows are recycled through a ViewHolder in
 * the view tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.activity.SelectTypeActivity;
import com.quasaria.eggplant.patient.model.activity.entity.CaseModelTypeList;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Type_Dialog extends BaseAdapter {
    /**
     * The two lists are kept separately; loading one leaves the other's contents in place.
     */
    public List<PCaseModelTypeList> PCaseModelTypeLis = new ArrayList<>();
    public List<CaseModelTypeList> CaseModelTypeList = new ArrayList<>();
    SelectTypeActivity context;
    int type;

    public Adapter_Type_Dialog(SelectTypeActivity context) {
        this.context = context;
    }

    /**
     * The adapter's own list is cleared and refilled, so later changes to the argument list do not
     * show until the next call.
     */
    public void addrest(List<PCaseModelTypeList> PCaseModelTypeLis, int type) {
        this.type = type;
        this.PCaseModelTypeLis.clear();
        this.PCaseModelTypeLis.addAll(PCaseModelTypeLis);
        notifyDataSetChanged();
    }

    public void addrest1(List<CaseModelTypeList> CaseModelTypeList, int type1) {
        this.type = type1;
        this.CaseModelTypeList.clear();
        this.CaseModelTypeList.addAll(CaseModelTypeList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Type 0 counts parent items and any other value counts child items. The count must agree
        // with the list that getView reads for the same type.
        if (type == 0) {
            return PCaseModelTypeLis.size();
        } else {
            return CaseModelTypeList.size();
        }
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
            view = LayoutInflater.from(context).inflate(R.layout.adapter_type_dialog, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_adapter_select_case_type_dialog =
                    (TextView) view.findViewById(R.id.tv_adapter_select_case_type_dialog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Text is written only for types 0 and 1. For any other type, a recycled row keeps the
        // text from its earlier use.
        switch (type) {
            case 0:
                viewHolder.tv_adapter_select_case_type_dialog.setText(PCaseModelTypeLis.get(i).CaseModelTypeName);
                break;
            case 1:
                viewHolder.tv_adapter_select_case_type_dialog.setText(CaseModelTypeList.get(i).CaseModelTypeName);
                break;
        }
        return view;
    }

    class ViewHolder {
        TextView tv_adapter_select_case_type_dialog;
    }
}
