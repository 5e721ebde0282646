/*
 * Shows the user's delivery addresses, one row per AddressModel, with recipient name, phone and
 * the address pieces joined into one line. A default address is marked with an orange "[默认]"
 * suffix. UpdateData replaces the data set and redraws, and getView binds recycled rows through a
 * ViewHolder in the view tag. The default-address block is hidden when a row is created. The edit,
 * delete and select views are looked up here but given no data or listeners.
 */
package com.quasaria.eggplant.my.membership_point.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.membership_point.entity.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Adapter-owned copy of the addresses; only UpdateData replaces it.
	 */
	private List<AddressModel> addressModelList = new ArrayList<AddressModel>();

	public ChooseAddressAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Clears, copies in the given addresses and notifies the ListView.
	 */
	public void UpdateData(List<AddressModel> addressModelList) {
		this.addressModelList.clear();
		this.addressModelList.addAll(addressModelList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return addressModelList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// A null root means the item XML's root layout params are ignored and the ListView
			// applies its own defaults.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_choose_address_item, null);
			viewHolder = new ViewHolder();
			// 收货人的姓名	
			viewHolder.tv_choose_address_name = (TextView)convertView.findViewById(R.id.tv_choose_address_name);
			// 收货人的手机号
			viewHolder.tv_choose_address_phone = (TextView)convertView.findViewById(R.id.tv_choose_address_phone);
			// 收货人的收货地址	
			viewHolder.tv_firm_choose_add_address = (TextView)convertView.findViewById(R.id.tv_firm_choose_add_address);
			// 外面的布局	
			viewHolder.rl_choose_item_default_address = (RelativeLayout)convertView.findViewById(R.id.rl_choose_item_default_address);
			//未选择默认图片
			viewHolder.iv_choose_unselect = (ImageView)convertView.findViewById(R.id.iv_choose_unselect);
			//选择默认图片	
			viewHolder.iv_choose_select = (ImageView)convertView.findViewById(R.id.iv_choose_select);
			//编辑	
			viewHolder.tv_choose_edit_address  = (TextView)convertView.findViewById(R.id.tv_choose_edit_address);
			//删除
			viewHolder.tv_choose_delete_address = (TextView)convertView.findViewById(R.id.tv_choose_delete_address);
			viewHolder.ll_chose_line_default = (LinearLayout)convertView.findViewById(R.id.ll_chose_line_default);
			// Hidden once at inflation and never shown again in this adapter, so every row,
			// recycled or not, keeps it hidden.
			viewHolder.rl_choose_item_default_address.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_choose_address_name.setText(addressModelList.get(position).Receiver);
		viewHolder.tv_choose_address_phone.setText(addressModelList.get(position).Phone);
		String provice = addressModelList.get(position).Province;
		String street = addressModelList.get(position).Street;
		if(addressModelList.size() == position){
			viewHolder.ll_chose_line_default.setVisibility(View.GONE);
		}
		// A null Province or Street becomes "" so the joined text doesn't contain "null". City,
		// Area and _Address are joined as they are.
		if(provice == null){
			provice = "";
		}else{
			provice = addressModelList.get(position).Province;
		}
		if(street == null){
			street = "";
		}else{
			street = addressModelList.get(position).Street;
		}
		// "1".equals also handles a null IsDefault. For a default address, e.g. parts P,C,A,S,X,
		// the row shows "PCASX" followed by an orange "[默认]" rendered by Html.fromHtml. Other rows
		// show the plain joined text.
		if("1".equals(addressModelList.get(position).IsDefault)){
		viewHolder.tv_firm_choose_add_address.setText(Html.fromHtml(provice+addressModelList.get(position).City+addressModelList.get(position).Area+street+addressModelList.get(position)._Address+"<font color='#FF9b09'>[默认]</font>"));
		}else{
			viewHolder.tv_firm_choose_add_address.setText(provice+addressModelList.get(position).City+addressModelList.get(position).Area+street+addressModelList.get(position)._Address);
		}
		return convertView;
	}
	  /**
	   * Caches one row's looked-up views so recycled rows skip findViewById.
	   */
	  private class ViewHolder {
			// 收货人的姓名	
			TextView tv_choose_address_name;
			// 收货人的手机号
			TextView tv_choose_address_phone;
			// 收货人的收货地址	
			TextView tv_firm_choose_add_address;
			// 外面的布局	
			RelativeLayout rl_choose_item_default_address;
			//未选择默认图片
			ImageView iv_choose_unselect;
			//选择默认图片	
			ImageView iv_choose_select;
			//编辑	
			TextView tv_choose_edit_address;
			//删除
			TextView tv_choose_delete_address;
			LinearLayout ll_chose_line_default;

	  }
}
