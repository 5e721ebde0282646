/*
 * Shows contacts in list order, each with its name, a phone number looked up by name in
 * contactmap, a checkbox, and a letter header on the first row of each letter. The header test
 * calls getPositionForSection, which scans linearly, so each bind costs time in proportion to the
 * list length.
 */
package com.quasaria.eggplant.patient.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quasaria.eggplant.R;

import java.util.List;
import java.util.Map;

/**
 * 通讯录联系人，按首字母分组
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> list;
    private Map<String, String> contactmap;

    public SortAdapter(Context context, List<SortModel> list, Map<String, String> contactmap) {
        this.context = context;
        this.list = list;
        this.contactmap = contactmap;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 首字母第一次出现的位置，没有则返回 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < list.size(); i++) {
            // A section is a character code, so 'C' matches sort letters "C". Sort letters must be
            // non-empty for charAt(0).
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 联系人姓名对应的手机号
     */
    public static String getValueByKey(Map<String, String> map, String key) {
        // Gives null when the name has no entry, which leaves the phone text empty.
        return map.get(key);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sort_contact, null);
        }
        SortModel model = list.get(position);
        TextView tv_sort_letter = (TextView) convertView.findViewById(R.id.tv_sort_letter);
        // The letter is set on every row, then hidden on all but the first row of its letter.
        tv_sort_letter.setText(model.getSortLetters());
        // 只在该字母的第一行显示字母
        tv_sort_letter.setVisibility(position == getPositionForSection(model.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_sort_name)).setText(model.getName());
        ((TextView) convertView.findViewById(R.id.tv_sort_phone)).setText(getValueByKey(contactmap, model.getName()));
        CheckBox cb_sort_select = (CheckBox) convertView.findViewById(R.id.cb_sort_select);
        // An unselect value of 2 hides the checkbox but keeps its space, 1 checks it, and any
        // other value leaves it unchecked.
        cb_sort_select.setVisibility(model.getUnselect() == 2 ? View.INVISIBLE : View.VISIBLE);
        cb_sort_select.setChecked(model.getUnselect() == 1);
        return convertView;
    }
}
