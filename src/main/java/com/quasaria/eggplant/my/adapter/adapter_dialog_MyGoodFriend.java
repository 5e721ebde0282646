/*
 * Shows a list of strings as rows in a dialog, with each row sized to a twelfth of the height
 * passed in at construction. The caller hands the list over through resradd. Row views are reused
 * through a ViewHolder kept in each view's tag.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasaria.eggplant.R;

import java.util.ArrayList;
import java.util.List;

public class adapter_dialog_MyGoodFriend extends BaseAdapter {
    private List<String> addlist = new ArrayList<String>();
    private Context context;
    private int width;
    private int height;

    public adapter_dialog_MyGoodFriend(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * Keeps the caller's list reference itself rather than a copy, and does not call
     * notifyDataSetChanged, so the caller has to refresh the view afterwards.
     */
    public void resradd(List<String> addlist) {
        this.addlist = addlist;
    }

    @Override
    public int getCount() {
        return addlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0, so row data has to be read from the list given to
        // resradd.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertview, ViewGroup group) {
        ViewHolder viewholder = null;
        if (convertview == null) {
            convertview = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_myfriend_item, null);
            viewholder = new ViewHolder();
            viewholder.tv_dialog_myfriend_course = (TextView) convertview
                    .findViewById(R.id.tv_dialog_myfriend_course);
            convertview.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertview.getTag();
        }

        // 每行高度为总高度的十二分之一
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) viewholder.tv_dialog_myfriend_course
                .getLayoutParams();
        // Integer division: a height of 1200 gives 100-pixel rows, and any height under 12 gives
        // 0. The cast above requires the TextView's parent in the row layout to be a LinearLayout.
        ll.height = height / 12;
        viewholder.tv_dialog_myfriend_course.setLayoutParams(ll);

        viewholder.tv_dialog_myfriend_course.setText(addlist.get(pos));
        return convertview;
    }

    private class ViewHolder {
        TextView tv_dialog_myfriend_course;
    }
}
