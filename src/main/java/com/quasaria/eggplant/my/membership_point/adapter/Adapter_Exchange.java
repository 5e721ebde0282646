/*
 * Shows a list of redeemed goods records, one row per MyRule: goods image, order code, name,
 * points price and count, source, shipping state and time. Callers hand in the whole list through
 * addrest, which replaces the adapter's copy and triggers a redraw. getView reuses inflated rows
 * through a ViewHolder kept in the row's tag. It loads each row's image asynchronously with Ion
 * and shows it with rounded corners. A URL tag on the ImageView stops a late download from landing
 * on a row that has been recycled.
 */
package com.quasaria.eggplant.my.membership_point.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.membership_point.entity.MyRule;
import com.quasaria.eggplant.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的兑换适配器
 */
public class Adapter_Exchange extends BaseAdapter {
	Context context;
	/**
	 * Backing list owned by the adapter; getCount and getView read it by position, and only
	 * addrest changes it.
	 */
	List<MyRule> pointChangeRecordList = new ArrayList<MyRule>();

	public Adapter_Exchange(Context context) {
		this.context = context;
	}

	/**
	 * Clears the list and copies in the caller's elements, so the caller's list object is not
	 * kept. notifyDataSetChanged then makes the ListView call getCount and getView again.
	 */
	public void addrest(List<MyRule> remote) {
		pointChangeRecordList.clear();
		pointChangeRecordList.addAll(remote);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return pointChangeRecordList.size();
	}

	/**
	 * Returns null and id 0 for every row, so row data is only reachable through the internal
	 * list.
	 */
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
			// attachToRoot is false, so the parent's layout params are applied but the ListView
			// adds the row itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_exchage, parent, false);
			viewHolder = new ViewHolder();
			// 兑换商品的名称
			viewHolder.tv_adapter_exchage_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_exchage_name);
			// 兑换的个数
			viewHolder.tv_adapter_exchage_counts = (TextView) convertView
					.findViewById(R.id.tv_adapter_exchage_counts);
			// 兑换的位置
			viewHolder.tv_adapter_exchage_place = (TextView) convertView
					.findViewById(R.id.tv_adapter_exchage_place);
			// 兑换的状态
			viewHolder.tv_adapter_exchage_statue = (TextView) convertView
					.findViewById(R.id.tv_adapter_exchage_statue);
			// 兑换的订单号
			viewHolder.tv_adapter_exchage_order = (TextView) convertView
					.findViewById(R.id.tv_adapter_exchage_order);
			// 兑换商品的头像
			viewHolder.iv_adapter_head = (ImageView) convertView
					.findViewById(R.id.iv_adapter_head);
			// 兑换的时间
			viewHolder.tv_adapter_exchage_data = (TextView) convertView
					.findViewById(R.id.tv_adapter_exchage_data);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Resets a recycled row to the placeholder first, so the previous item's image doesn't
		// show while the new one downloads.
		viewHolder.iv_adapter_head.setImageResource(R.drawable.load_img);
		final ViewHolder holder = viewHolder;
		final String imageUrl = pointChangeRecordList.get(position).GoodsImage;
		// Marks which URL this ImageView now expects; the download callback checks this tag before
		// drawing.
		holder.iv_adapter_head.setTag(imageUrl);

		Ion.with(context).load(imageUrl)
		.asBitmap().setCallback(new FutureCallback<Bitmap>() {

			@Override
			public void onCompleted(Exception e, Bitmap bitmap) {
				// The != is a reference check, which works because the tag holds the exact String
				// object captured here. If the row was rebound to another item meanwhile, its tag
				// is a different object and the stale bitmap is dropped. On a failed download the
				// placeholder stays.
				if (e != null || bitmap == null || holder.iv_adapter_head.getTag() != imageUrl) {
					return;
				}
				// Rounds the corners with radius 20.0f before display.
				Bitmap roubitmap = ImageUtil.getRoundedCornerBitmap(bitmap,
						20.0f);
				holder.iv_adapter_head.setImageBitmap(roubitmap);
			}
		});
		viewHolder.tv_adapter_exchage_order.setText("订单号 :"
				+ pointChangeRecordList.get(position).OrderCode);
		viewHolder.tv_adapter_exchage_name
				.setText(pointChangeRecordList.get(position).GoodsName);
		viewHolder.tv_adapter_exchage_counts.setText("积分 : "
				+ pointChangeRecordList.get(position).PointPrice + "   数量 : "
				+ pointChangeRecordList.get(position).Count);
		// WinningOrBuy "0" is shown as a prize source (中奖); any other value is shown as an
		// exchange (兑换).
		if (pointChangeRecordList.get(position).WinningOrBuy.equals("0")) {
			viewHolder.tv_adapter_exchage_place.setText("来源 :中奖");
		} else {
			viewHolder.tv_adapter_exchage_place.setText("来源 :兑换");
		}
		String Statue = pointChangeRecordList.get(position).State;
		if (Statue != null) {
			// Parses the state code: 0 not shipped, 1 shipped, 2 completed, 3 cancelled. Any other
			// number leaves Statue as the raw string received.
			switch (Integer.valueOf(Statue)) {
			case 0:
				Statue = "未发货";
				break;
			case 1:
				Statue = "已发货";
				break;
			case 2:
				Statue = "已完成";
				break;
			case 3:
				Statue = "已取消";
				break;
			default:
				break;
			}
			viewHolder.tv_adapter_exchage_statue.setText(Statue);
		}
		// Turns a "yyyy-MM-ddTHH:mm:ss" stamp into "yyyy-MM-dd HH:mm" by swapping the T and
		// keeping the first 16 chars. A shorter string leaves the text view unchanged.
		String time = pointChangeRecordList.get(position).AddDateTime.replace(
				"T", " ");
		if (time.length() >= 16) {
			viewHolder.tv_adapter_exchage_data.setText(time.substring(0, 16));
		}
		return convertView;
	}

	/**
	 * Caches one row's view lookups so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		// 兑换商品的名称
		TextView tv_adapter_exchage_name;
		// 兑换的个数
		TextView tv_adapter_exchage_counts;
		// 兑换的位置
		TextView tv_adapter_exchage_place;
		// 兑换的状态
		TextView tv_adapter_exchage_statue;
		// 兑换的订单号
		TextView tv_adapter_exchage_order;
		// 兑换商品的头像
		ImageView iv_adapter_head;
		// 兑换的时间
		TextView tv_adapter_exchage_data;
	}

}
