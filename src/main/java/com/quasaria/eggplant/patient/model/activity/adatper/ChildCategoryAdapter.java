/*
 * Shows the CaseModelTypeName of each PCaseModelTypeList entry as one row of the
 * adapter_manager_category_item layout. addrest swaps in the list and refreshes, and getView
 * recycles rows through a ViewHolder kept in the view tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;

import java.util.ArrayList;
import java.util.List;

public class ChildCategoryAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount returns 0 before the first addrest.
     */
    private List<PCaseModelTypeList> lemmaTypes = new ArrayList<>();
    private Context context;

    public ChildCategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes later show up
     * on the next refresh. Passing null makes getCount throw a NullPointerException.
     */
    public void addrest(List<PCaseModelTypeList> lemmaTypes) {
        this.lemmaTypes = lemmaTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lemmaTypes.size();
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
            // Only new rows are inflated and tagged with a ViewHolder; recycled rows reuse the
            // holder from their tag.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_manager_category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_adapter_manager_category_name = (TextView) view.findViewById(R.id.tv_adapter_manager_category_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_adapter_manager_category_name.setText(lemmaTypes.get(i).CaseModelTypeName);
        return view;
    }

    private class ViewHolder {
        TextView tv_adapter_manager_category_name;
    }
}
