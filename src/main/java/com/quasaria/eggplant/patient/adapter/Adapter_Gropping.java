/*
 * Shows each doctorPatientRelationList entry as one text row of the form RelationName(Num), so an
 * entry named A with Num 3 reads "A(3)". updataGrouping replaces the adapter's own copy of the
 * entries and asks the list to redraw.
 */
package com.quasaria.eggplant.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.patient.entity.doctorPatientRelationList;

import java.util.ArrayList;
import java.util.List;

public class Adapter_Gropping extends BaseAdapter {
	private Context context;
	private List<doctorPatientRelationList> groppings = new ArrayList<doctorPatientRelationList>();

	public Adapter_Gropping(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The list is cleared and then copied, so later changes to the caller's list are not seen
	 * until this is called again.
	 */
	public void updataGrouping(List<doctorPatientRelationList> groppings) {
		this.groppings.clear();
		this.groppings.addAll(groppings);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groppings.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_gropping_item, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_gropping_item_name = (TextView) convertView
					.findViewById(R.id.tv_gropping_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The label is rebuilt on every bind, so a recycled row never keeps the previous entry's
		// text.
		viewHolder.tv_gropping_item_name.setText(groppings.get(position).RelationName+"("+groppings.get(position).Num+")");
		return convertView;
	}

	private class ViewHolder {
		TextView tv_gropping_item_name;
	}
}
