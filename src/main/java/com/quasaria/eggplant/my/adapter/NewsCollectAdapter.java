/*
 * Shows the user's favorited news as list rows and handles taps on each row's areas. getView
 * reuses rows through a ViewHolder kept in the view tag, and fills each row from NewsList by
 * position. It attaches a fresh DownClickListener to the four clickable areas. After a network
 * check, each listener opens the detail screen, shares the item, or asks the server to remove the
 * favorite. A removal goes through updataData, which writes into the hosting activity's shared map
 * and json fields, signs the request, and on ErrorCode 0 drops the item from NewsList and redraws.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;
import com.quasaria.eggplant.my.entity.CollectNews;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NetWorkUtil;
import com.quasaria.eggplant.util.ShareSdkUtil;
import com.quasaria.eggplant.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsCollectAdapter extends BaseAdapter {
	private CollectListActivity context;
	/**
	 * Backing rows; getCount, getView and every click branch index into it by list position.
	 */
	private List<CollectNews> NewsList = new ArrayList<CollectNews>();

	public NewsCollectAdapter(CollectListActivity context) {
		this.context = context;
	}

	/**
	 * Appends without clearing, so passing the same page twice shows its rows twice.
	 */
	public void upadateData(List<CollectNews> NewsList) {
		this.NewsList.addAll(NewsList);
		notifyDataSetChanged();
	}
	/**
	 * Empties the adapter's own list before copying the given elements in, so the contents are
	 * replaced but the list object is kept.
	 */
	public void upadateData1(List<CollectNews> NewsList) {
		this.NewsList.clear();
		this.NewsList.addAll(NewsList);
		notifyDataSetChanged();
	}
	/**
	 * Stores the caller's list object itself, so later edits the caller makes to that list change
	 * the rows shown here.
	 */
	public void upadate(List<CollectNews> NewsList){
		this.NewsList = NewsList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return NewsList.size();
	}

	/**
	 * Rows are read straight from NewsList by position, so the item and id lookups return fixed
	 * values.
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
		ViewHolder viewHolder = null;
		// Inflates and looks up child views only when no recycled row is offered; otherwise the
		// cached lookups come back from the tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_news_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_adapter_news_image = (ImageView) convertView
					.findViewById(R.id.iv_adapter_news_image);
			viewHolder.tv_adapter_news_title = (TextView) convertView
					.findViewById(R.id.tv_adapter_news_title);
			viewHolder.tv_adapter_news_time = (TextView) convertView
					.findViewById(R.id.tv_adapter_news_time);
			viewHolder.iv_adapter_news_common = (ImageView) convertView
					.findViewById(R.id.iv_adapter_news_common);

			viewHolder.tv_adapter_news_common = (TextView) convertView
					.findViewById(R.id.tv_adapter_news_common);
			viewHolder.iv_adapter_news_collect = (ImageView) convertView
					.findViewById(R.id.iv_adapter_news_collect);
			viewHolder.tv_adapter_news_collect = (TextView) convertView
					.findViewById(R.id.tv_adapter_news_collect);
			viewHolder.iv_adapter_news_share = (ImageView) convertView
					.findViewById(R.id.iv_adapter_news_share);
			viewHolder.ll_adapter_news_common = (LinearLayout) convertView
					.findViewById(R.id.ll_adapter_news_common);
			viewHolder.ll_adapter_news_item_collect = (RelativeLayout) convertView
					.findViewById(R.id.ll_adapter_news_item_collect);
			viewHolder.ll_news_items_onclick = (LinearLayout) convertView
					.findViewById(R.id.ll_news_items_onclick);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The title is parsed as HTML: CategoryName "A" and Title "B" give "[A]B", with the
		// bracketed part in grey. Any markup inside Title is interpreted too.
		String name = "<font color='#737370'>[" + NewsList.get(position).CategoryName + "]"
				+ "</font>" + NewsList.get(position).Title;
		viewHolder.tv_adapter_news_title.setText(Html.fromHtml(name));
		viewHolder.tv_adapter_news_time.setText(NewsList.get(position).FriendlyTimeCreated);

		// A null or empty count string shows as "0" instead of leaving a recycled row's old count.
		if(NewsList.get(position).FriendlyComments!=null&&!"".equals(NewsList.get(position).FriendlyComments)){
			  viewHolder.tv_adapter_news_common.setText(NewsList
			  .get(position).FriendlyComments);
		}else{
			viewHolder.tv_adapter_news_common.setText("0");
		}
		if(NewsList.get(position).FriendlyFavorites!=null&&!"".equals(NewsList.get(position).FriendlyFavorites)){
			viewHolder.tv_adapter_news_collect.setText(NewsList
					.get(position).FriendlyFavorites);
		}else{
			viewHolder.tv_adapter_news_collect.setText("0");
		}
		// The row first gets the default color, and Ion uses that same color as placeholder and
		// error image. A recycled row therefore shows the default color, not the previous item's
		// cover, while the new one loads.
		viewHolder.iv_adapter_news_image.setBackground(context.getResources().getDrawable(R.color.default_news_bg));
		Ion.with(context).load(NewsList.get(position).CoverImage).withBitmap()
		.placeholder(R.color.default_news_bg).error(R.color.default_news_bg)
				.intoImageView(viewHolder.iv_adapter_news_image);
		SetStatue(position, viewHolder.iv_adapter_news_collect);

		// Listeners are rebuilt on every bind because a recycled row now stands for a different
		// position.
		viewHolder.ll_adapter_news_common
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.ll_adapter_news_item_collect
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_news_share
				.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.ll_news_items_onclick
				.setOnClickListener(new DownClickListener(viewHolder, position));
		return convertView;
	}

	/**
	 * Each instance is tied to one row's holder and position captured at bind time, and onClick
	 * picks the action by the id of the view tapped.
	 */
	class DownClickListener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The extra keys must match what NewsDetailActivity reads. A whole-row tap also sends
			// the title, content and favorite flag.
			case R.id.ll_news_items_onclick:
				if(checkNetOK()){
				Intent newsintent = new Intent(context,
						NewsDetailActivity.class);
				newsintent.putExtra("news_id", NewsList.get(position).ID);
				newsintent.putExtra("news_detail_id", NewsList.get(position).NewsId);
				newsintent.putExtra("news_detail_title", NewsList.get(position).Title);
				newsintent.putExtra("news_detail_deptionscri", NewsList.get(position).Content);
				newsintent.putExtra("new_is+colloct", NewsList.get(position).IsFavorite);
				context.startActivity(newsintent);
				}else{
					ToastUtils.show(context, "请检查网络");
				}
				break;
			// Tapping the comment area opens the same detail screen with only the two ids.
			case R.id.ll_adapter_news_common:
				if(checkNetOK()){
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", NewsList.get(position).ID);
				intent.putExtra("news_detail_id", NewsList.get(position).NewsId);
				context.startActivity(intent);
				}else{
					ToastUtils.show(context, "请检查网络");
				}
				break;
			// This area always calls the delete-favorite endpoint, whatever the item's current
			// flag.
			case R.id.ll_adapter_news_item_collect:
				if(checkNetOK()){
				String url = "/News/DelFavorite";
				updataData(NewsList.get(position).ID, url,
						NewsList.get(position).IsFavorite,
						viewHolder.iv_adapter_news_collect,position,viewHolder.tv_adapter_news_collect);
				}else{
					ToastUtils.show(context, "请检查网络");
				}
				break;
			// The share link ends with the item's NewsId. The HTML Content is reduced to plain
			// text for the share description.
			case R.id.iv_adapter_news_share:
				if(checkNetOK()){
				ShareSdkUtil.share(context,
						NewsList.get(position).Title,"http://share.doctorapp.example/ShareNews/"+
						NewsList.get(position).NewsId,
						Html.fromHtml(NewsList.get(position).Content).toString(),
						context.getString(R.string.app_name));
				}else{
					ToastUtils.show(context, "请检查网络");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置收藏状态
	 */
	public void SetStatue(int position, ImageView imageView) {
		// IsFavorite is a numeric string: "0" shows the empty icon and any other number shows the
		// pressed one. A non-numeric value makes Integer.valueOf throw.
		int IsFavorite = Integer.valueOf(NewsList.get(position).IsFavorite); // 判断是否是收藏
		if (IsFavorite == 0)
			imageView.setImageResource(R.mipmap.collect_before);
		else
			imageView.setImageResource(R.mipmap.collect_pressed_after);
	}

	public void updataData(final String Id, String url, String Iscoloct,
						   ImageView imageView, final int position, final TextView textView) {
		// The item object is captured now, so the callback removes this exact entry even if
		// positions shift while the request is pending.
		final CollectNews item = NewsList.get(position);
		// Order matters: NewsId must be in the activity's map before getSign1 runs, because the
		// Signature is computed from that map.
		context.initjson();
		context.map.put("NewsId", Id);
		context.json.addProperty("NewsId", Id);
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
		Ion.with(context).load("https://api.doctorapp.example/1.4.2/api"+url)
				.setJsonObjectBody(context.json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// On a transport failure only the progress dialog is closed and nothing is
						// shown to the user.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// ErrorCode 0 removes the item, and 1, 3, 4 and -1 toast the server's
							// ErrorMessage. Code 2 only closes the dialog, and any other code does
							// nothing, so the dialog stays open.
							int code = result.get("ErrorCode").getAsInt();
							Log.d("result", "" + result);
							switch (code) {
							case 0:
								// 取消收藏
								DialogUtil.closeProgressDialog();
								ToastUtils.show(context,"取消收藏成功");
								// Removes by object identity or equals, not by index, using the
								// item captured before the request.
								NewsList.remove(item);

								// Passes the adapter's own list back in, which keeps the same list
								// and only triggers notifyDataSetChanged.
								upadate(NewsList);
								break;

							case 1:
								DialogUtil.closeProgressDialog();
								String News = result.get("ErrorMessage")
										.getAsString();
								ToastUtils.show(context,News);
								break;

							case 2:
								DialogUtil.closeProgressDialog();
								break;

							case 3:
								DialogUtil.closeProgressDialog();
								String ID = result.get("ErrorMessage")
										.getAsString();
								ToastUtils.show(context,ID);
								break;
							case 4:
								DialogUtil.closeProgressDialog();
								String Touser = result.get("ErrorMessage")
										.getAsString();
								ToastUtils.show(context,Touser);
								break;
							case -1:
								DialogUtil.closeProgressDialog();
								String error = result.get("ErrorMessage")
										.getAsString();
								ToastUtils.show(context,error);
								break;

							default:
								break;
							}
						}
					}
				});
	}
	/**
	 * Every click branch is gated on this check; a failure shows the network toast instead.
	 */
	protected boolean checkNetOK() {
		return NetWorkUtil.networkCanUse(context);
	}
	/**
	 * Caches the child views of one row so getView skips repeated findViewById calls.
	 */
	private class ViewHolder {

		ImageView iv_adapter_news_collect, iv_adapter_news_share,
				iv_adapter_news_image, iv_adapter_news_common;
		TextView tv_adapter_news_time, tv_adapter_news_title,
				tv_adapter_news_common, tv_adapter_news_collect;
		LinearLayout ll_adapter_news_common;
		RelativeLayout ll_adapter_news_item_collect;
		LinearLayout ll_news_items_onclick;
	}

}
