/*
 * Drives the list in ChooseCategoryActivity, showing one of four sources chosen by type: 1 parent
 * types, 2 child types, 3 plain strings and 4 LemmaGroup names. Each addrest variant stores its
 * list by reference and sets type from its own argument. What is shown is the list that type
 * names, which may not be the list just passed. Rows reuse the adapter_type_dialog layout through
 * a ViewHolder kept in the view tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.activity.ChooseCategoryActivity;
import com.quasaria.eggplant.patient.model.activity.entity.CaseModelTypeList;
import com.quasaria.eggplant.patient.model.activity.entity.LemmaGroup;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;

import java.util.ArrayList;
import java.util.List;

public class ChooseCategoryAdapter extends BaseAdapter {
    /**
     * All four lists start empty, so a type whose list was never loaded shows zero rows.
     */
    public List<PCaseModelTypeList> PCaseModelTypeLis = new ArrayList<>();
    public List<CaseModelTypeList> CaseModelTypeList = new ArrayList<>();
    public List<String> threeLists = new ArrayList<>();
    public List<LemmaGroup> lemmaGroupTypes = new ArrayList<>();
    private ChooseCategoryActivity context;
    /**
     * Defaults to 1, so before any loader runs the empty parent list is counted and no rows
     * appear.
     */
    int type = 1;

    public ChooseCategoryAdapter(ChooseCategoryActivity context) {
        this.context = context;
    }

    /**
     * Stores the given list itself, not a copy; adding to it later and calling
     * notifyDataSetChanged shows the new entries.
     */
    public void addrest(List<PCaseModelTypeList> PCaseModelTypeLis, int type1) {
        this.type = type1;
        this.PCaseModelTypeLis = PCaseModelTypeLis;
        notifyDataSetChanged();
    }

    public void addrest1(List<CaseModelTypeList> CaseModelTypeList, int type1) {
        this.type = type1;
        this.CaseModelTypeList = CaseModelTypeList;
        notifyDataSetChanged();
    }

    public void addrest2(List<String> threeLists, int type1) {
        this.type = type1;
        this.threeLists = threeLists;
        notifyDataSetChanged();
    }

    public void addrest3(List<LemmaGroup> lemmaGroupTypes, int type1) {
        this.type = type1;
        this.lemmaGroupTypes = lemmaGroupTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Any type other than 1, 2 or 3 counts lemmaGroupTypes. For example, type 0 shows as many
        // rows as there are lemma groups.
        return type == 1 ? PCaseModelTypeLis.size()
                : type == 2 ? CaseModelTypeList.size()
                : type == 3 ? threeLists.size() : lemmaGroupTypes.size();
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
        // Each case reads the list that getCount measured for the same type, so i stays in range.
        // Types outside 1 to 4 set no text, and a recycled row keeps its old label.
        switch (type) {
            case 1:
                viewHolder.tv_adapter_select_case_type_dialog.setText(PCaseModelTypeLis.get(i).CaseModelTypeName);
                break;
            case 2:
                viewHolder.tv_adapter_select_case_type_dialog.setText(CaseModelTypeList.get(i).CaseModelTypeName);
                break;
            case 3:
                viewHolder.tv_adapter_select_case_type_dialog.setText(threeLists.get(i));
                break;
            case 4:
                // Lemma groups show GroupName, while the type lists show CaseModelTypeName and
                // strings show as they are.
                viewHolder.tv_adapter_select_case_type_dialog.setText(lemmaGroupTypes.get(i).GroupName);
                break;
        }
        return view;
    }

    class ViewHolder {
        TextView tv_adapter_select_case_type_dialog;
    }
}
