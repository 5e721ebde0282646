/*
 * Renders APICommonAdept entries as tappable tags, and each tag's style follows the entry's
 * isCheck flag. onlyAddAll appends entries and triggers a redraw. getView builds each tag from the
 * shared list. A tap flips the flag between "1" and "0" in that same list and restyles the tag at
 * once, so the selection lives in the entity objects and survives later redraws.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.entity.APICommonAdept;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter<T> extends BaseAdapter {
    private final Context mContext;//上下文引用
    /**
     * Owned by the adapter and only ever appended to. It holds references to the caller's objects,
     * so a toggle here also shows up in the caller's entries.
     */
    private final List<APICommonAdept> mDataList = new ArrayList<>();//包有tag的数据集

    public TagAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();//返回数据的总数
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);//根据在数据集中得到位置得到该位置的数据
    }

    @Override
    public long getItemId(int position) {
        return position;//主键id 以后可以通过getItem(position) + id = 对应的item
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {//配置每个自定义view 就是每个tag标签
        // A new tag_item view is inflated on each call, so the click listener below is tied to
        // this TextView and this position.
        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item, null);
        final TextView textView = (TextView) view.findViewById(R.id.tv_tag);
        textView.setText(mDataList.get(position).DictDetailName);
        // isCheck must be non-null because equals is called on it. "1" selects the highlighted
        // style and any other value gives the plain one. Padding is in pixels and text size is in
        // sp.
        if (mDataList.get(position).getIsCheck().equals("1")){
            textView.setBackgroundResource(R.drawable.shape_corner_left_line_selected_after);//改变背景颜色
            textView.setTextColor(mContext.getResources().getColor(R.color.send_code_color)); //改变字体颜色
            textView.setPadding(40, 20, 40, 20);
            textView.setTextSize(16);
        }else {
            textView.setBackgroundResource(R.drawable.shape_corner_left_line_selected);//改变背景颜色
            textView.setTextColor(mContext.getResources().getColor(R.color.tv_after_color)); //改变字体颜色
            textView.setPadding(40, 20, 40, 20);
            textView.setTextSize(16);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: an entry at "0" turns to "1" and gets the selected background and
                // send_code_color text, and a second tap restores "0". The view is restyled
                // directly, without notifyDataSetChanged.
                if (mDataList.get(position).getIsCheck().equals("1")){
                    mDataList.get(position).setIsCheck("0");
                    textView.setBackgroundResource(R.drawable.shape_corner_left_line_selected);//改变背景颜色
                    textView.setTextColor(mContext.getResources().getColor(R.color.tv_after_color)); //改变字体颜色
                    textView.setPadding(40, 20, 40, 20);
                    textView.setTextSize(16);
                }else {
                    mDataList.get(position).setIsCheck("1");
                    textView.setBackgroundResource(R.drawable.shape_corner_left_line_selected_after);//改变背景颜色
                    textView.setTextColor(mContext.getResources().getColor(R.color.send_code_color)); //改变字体颜色
                    textView.setPadding(40, 20, 40, 20);
                    textView.setTextSize(16);
                }

            }
        });
        return view;
    }
    /**
     * 填充数据 (只是增加数据)  开发中得存进数据集中
     */
    public void onlyAddAll(List<APICommonAdept> datas) {
        // There is no duplicate check, so adding the same list twice shows every tag twice.
        mDataList.addAll(datas);
        notifyDataSetChanged();
    }
}
