/*
 * Shows a read-only list of category names. Each row has a right-pointing icon that is set
 * visible. The caller hands over the rows through addrest, and getView reuses inflated rows
 * through a ViewHolder kept in each view's tag.
 */
package com.quasaria.eggplant.patient.model.activity.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.model.activity.entity.PCaseModelTypeList;

import java.util.ArrayList;
import java.util.List;

public class ManagerCategoryAdapter extends BaseAdapter {

    /**
     * Empty until addrest is called, so getCount returns 0 at first. Afterwards it is the caller's
     * list itself, not a copy.
     */
    private List<PCaseModelTypeList> PCaseModelTypeLists = new ArrayList<>();
    private Context context;

    public ManagerCategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference and tells the list view to rebind every visible row.
     */
    public void addrest(List<PCaseModelTypeList> PCaseModelTypeLists) {

        this.PCaseModelTypeLists = PCaseModelTypeLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PCaseModelTypeLists.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_manager_category_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_adapter_manager_category_name = (TextView) convertView.findViewById(R.id.tv_adapter_manager_category_name);
            viewHolder.iv_adapter_manager_right = (ImageView) convertView.findViewById(R.id.iv_adapter_manager_right);
            // The icon is made visible only when a row is first inflated. Recycled rows keep that
            // state because nothing here hides it again.
            viewHolder.iv_adapter_manager_right.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the name is bound per position. Rows carry no click handling of their own.
        viewHolder.tv_adapter_manager_category_name.setText(PCaseModelTypeLists.get(position).CaseModelTypeName);
        return convertView;
    }

    private class ViewHolder {

        TextView tv_adapter_manager_category_name;
        ImageView iv_adapter_manager_right;

    }

}
