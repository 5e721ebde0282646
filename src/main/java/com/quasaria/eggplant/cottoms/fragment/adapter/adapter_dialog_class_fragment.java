/*
 * Lists strings as equal-height text rows for a dialog, and sizes each row from the height passed
 * to the constructor.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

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

public class adapter_dialog_class_fragment extends BaseAdapter {

	private Context context;
	private List<String> addlist = new ArrayList<String>();
	private int width;
	private int height;
	public adapter_dialog_class_fragment(Context context, int width,int height) {
		super();
		this.context = context;
		this.width=width;
		this.height=height;
	}
	
	/**
	 * Keeps the caller's list by reference and does not call notifyDataSetChanged, so the caller
	 * has to refresh the view after changing the list.
	 */
	public void resradd(List<String> addlist) {
		this.addlist = addlist;
	}

	@Override
	public int getCount() {
		return addlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertview, ViewGroup group) {
		ViewHolder viewholder;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.dialog_class_fragment_item, null);
			viewholder = new ViewHolder();
			viewholder.tv_dialog_class_fragment_course = (TextView) convertview
					.findViewById(R.id.tv_dialog_class_fragment_course);
			convertview.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertview.getTag();
		}
		// The cast requires the TextView's parent in dialog_class_fragment_item to be a
		// LinearLayout.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) viewholder.tv_dialog_class_fragment_course.getLayoutParams(); //取控件textView当前的布局参数
		// Each row takes a twelfth of the given height; for example, a height of 1200 px gives 100
		// px rows.
		linearParams.height = height/12;
		viewholder.tv_dialog_class_fragment_course.setLayoutParams(linearParams); //使设置好的布局参数应用到该控件
		viewholder.tv_dialog_class_fragment_course.setText(addlist.get(pos));
		return convertview;
	}

	private class ViewHolder {
		TextView tv_dialog_class_fragment_course;
	}
}
