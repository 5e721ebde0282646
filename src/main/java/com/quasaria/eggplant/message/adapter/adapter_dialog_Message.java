/*
 * Shows a list of strings as rows of a dialog list, each row one text view whose height is forced
 * to one twelfth of the height given to the constructor. resradd replaces the backing list
 * reference.
 */
package com.quasaria.eggplant.message.adapter;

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

public class adapter_dialog_Message extends BaseAdapter{
	private Context context;
	private List<String> addlist = new ArrayList<String>();
	private int width,height;
	public adapter_dialog_Message(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}
	/**
	 * Stores the caller's list itself, not a copy, and does not call notifyDataSetChanged, so the
	 * caller must refresh the list view to show new items.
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
		ViewHolder viewholder = null;
		if(null == convertview){
			convertview = LayoutInflater.from(context).inflate(R.layout.dialog_mymessage_item, null);
			viewholder = new ViewHolder();
			viewholder.tv_dialog_mymessage_course = (TextView) convertview.findViewById(R.id.tv_dialog_mymessage_course);
			convertview.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertview.getTag();
		}
		// The cast requires the text view's parent in dialog_mymessage_item to be a LinearLayout.
		// With a height of 1200 each row becomes 100 pixels, and integer division drops any
		// remainder.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewholder.tv_dialog_mymessage_course.getLayoutParams();
		layoutParams.height = height/12;
		viewholder.tv_dialog_mymessage_course.setLayoutParams(layoutParams);
		viewholder.tv_dialog_mymessage_course.setText(addlist.get(pos));
		return convertview;
	}
	private class ViewHolder{
		TextView tv_dialog_mymessage_course;
	}
}
