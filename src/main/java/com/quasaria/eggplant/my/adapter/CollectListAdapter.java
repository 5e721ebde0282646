/*
 * Backs the list of collected posts shown by CollectListActivity. Each row shows the author, time,
 * hospital, title, description, comment and favorite counts, and a grid of attachments. getView
 * recycles rows through a ViewHolder and gives each clickable view a fresh DownClickListener
 * holding the row's position. A click is routed by view id to the author page, the detail or
 * comment screen, the share sheet, or a remove-favorite request. getData fills the activity's
 * shared map and json fields into a signed request, and on ErrorCode 0 it drops the item and
 * refreshes the list.
 */
package com.quasaria.eggplant.my.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.adapter.GridAdapter;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.my.activity.CollectInfoActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions are looked up in collectLists when a click happens, not when the row is bound, so a
 * listener built for position 3 reads whatever item is at index 3 at the moment of the tap.
 */
public class CollectListAdapter extends BaseAdapter {

	/**
	 * Public and replaceable: updateData swaps in the caller's list object, while updaterest and
	 * updaterest1 copy into whichever list is current.
	 */
	public  List<CottomTtile> collectLists = new ArrayList<>();

	private CollectListActivity context;
	/**
	 * Passed unchanged into each row's GridAdapter; the one-argument constructor leaves both at 0.
	 */
	int width, heigh;

	public CollectListAdapter(CollectListActivity context) {
		this.context = context;
	}

	public CollectListAdapter(CollectListActivity context, int width, int heigh) {
		this.context = context;
		this.width = width;
		this.heigh = heigh;
	}

	/**
	 * 刷新数据（清空后替换）
	 */
	public void updaterest(List<CottomTtile> collectLists) {
		// The argument must be a different list object from collectLists: clear runs before
		// addAll, so passing the held list itself would leave zero rows.
		this.collectLists.clear();
		this.collectLists.addAll(collectLists);
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 */
	public void updaterest1(List<CottomTtile> collectLists) {
		// Appends after the existing rows, so 10 rows plus a page of 10 gives getCount 20; nothing
		// is deduplicated.
		this.collectLists.addAll(collectLists);
		notifyDataSetChanged();
	}

	/**
	 * 刷新
	 *
	 * @param collectLists
	 */
	public void updateData(List<CottomTtile> collectLists) {
		// Keeps the caller's list object itself, so the caller and the adapter share one list from
		// then on, and later changes on either side show up in both.
		this.collectLists = collectLists;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collectLists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Only a fresh row inflates the layout, looks up its views and builds its own GridAdapter;
		// a recycled row gets all of these back from its tag.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_collextionlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.gid_adapter_collectlist = (NoScrollView) convertView.findViewById(R.id.gid_adapter_collectlist);
			viewHolder.iv_adapter_collectlist_head_photo = (RoundedImageView) convertView.findViewById(R.id.iv_adapter_collectlist_head_photo);
			viewHolder.tv_adapter_collectlist_user_name = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_user_name);
			viewHolder.tv_adapter_collectlist_time = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_time);
			viewHolder.tv_adapter_collectlist_host_name = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_host_name);
			viewHolder.tv_adapter_collectlist_head_context = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_head_context);
			viewHolder.iv_adapter_collectlist_common = (ImageView) convertView.findViewById(R.id.iv_adapter_collectlist_common);
			viewHolder.tv_adapter_collectlist_common = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_common);
			viewHolder.iv_adapter_collectlist_collect = (ImageView) convertView.findViewById(R.id.iv_adapter_collectlist_collect);
			viewHolder.tv_adapter_collectlist_collect = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_collect);
			viewHolder.ll_collection_adapter_common = (LinearLayout) convertView.findViewById(R.id.ll_collection_adapter_common);
			viewHolder.ll_adapter_collection_item_collect = (RelativeLayout) convertView.findViewById(R.id.ll_adapter_collection_item_collect);
			viewHolder.tv_adapter_collectlist_head_title = (TextView) convertView.findViewById(R.id.tv_adapter_collectlist_head_title);
			viewHolder.iv_adapter_collext_share = (ImageView) convertView.findViewById(R.id.iv_adapter_collext_share);
			// Each row keeps one GridAdapter for as long as the row exists, and that adapter is
			// refilled with attachments on every bind.
			viewHolder.adapter = new GridAdapter(context, width,heigh);
			viewHolder.gid_adapter_collectlist.setAdapter(viewHolder.adapter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind so that a recycled row reports its new position
		// rather than the one it was first built for; all nine views use one class that branches
		// on the clicked view's id.
		viewHolder.iv_adapter_collext_share.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.iv_adapter_collectlist_common.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.tv_adapter_collectlist_common.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.iv_adapter_collectlist_collect.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.tv_adapter_collectlist_collect.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.ll_collection_adapter_common.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.tv_adapter_collectlist_head_context.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.ll_adapter_collection_item_collect.setOnClickListener(new DownClickListener(viewHolder,position));
		viewHolder.iv_adapter_collectlist_head_photo.setOnClickListener(new DownClickListener(viewHolder,position));
		// Reset to the default head first so that a recycled row does not keep the previous
		// author's picture while a new one loads or when there is none.
		viewHolder.iv_adapter_collectlist_head_photo.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// Recorded on every bind, empty urls included, so a late load started for an earlier item
		// fails the url check in the callback below and is dropped.
		viewHolder.headUrl = collectLists.get(position).AuthorHeadImageUrl;
		if (collectLists.get(position).AuthorHeadImageUrl != null && !"".equals(collectLists.get(position).AuthorHeadImageUrl)) {
			// The callback only writes to the row if this holder still serves the same head url
			// when the load finishes.
			final String headUrl = collectLists.get(position).AuthorHeadImageUrl;
			Ion.with(context)
					.load(collectLists.get(position).AuthorHeadImageUrl)
					.asBitmap()
					.setCallback(new FutureCallback<Bitmap>() {
						@Override
						public void onCompleted(Exception e, Bitmap bitmap) {
							if (bitmap != null && headUrl.equals(viewHolder.headUrl)) {
								viewHolder.iv_adapter_collectlist_head_photo.setImageBitmap(bitmap);
								viewHolder.iv_adapter_collectlist_head_photo.addTile("");
							}
						}
					});
		} else {
			// With no url, a tile is drawn from the author name instead of loading a picture.
			viewHolder.iv_adapter_collectlist_head_photo.addTile(collectLists.get(position).AuthorName, Eggplant.BACK_COLOCK);
		}
		viewHolder.tv_adapter_collectlist_user_name.setText(collectLists.get(position).AuthorName);
		// Replaces the date/time separator with two spaces and keeps 20 characters: a value shaped
		// like YYYY-MM-DDThh:mm:ss.fff becomes YYYY-MM-DD  hh:mm:ss, which is 10 + 2 + 8
		// characters, so the fraction is dropped.
		String time=collectLists.get(position).AddDateTime.replace("T","  ").substring(0,20);
		viewHolder.tv_adapter_collectlist_time.setText(time);
		viewHolder.tv_adapter_collectlist_host_name.setText(collectLists.get(position).HospitalName);
		viewHolder.tv_adapter_collectlist_head_context.setText(collectLists.get(position).Description);
		viewHolder.tv_adapter_collectlist_head_title.setText(collectLists.get(position).Title);
		viewHolder.tv_adapter_collectlist_common.setText(collectLists.get(position).CommentCount);
		viewHolder.tv_adapter_collectlist_collect.setText(collectLists.get(position).FavoriteCount);
		// Hands this item's attachments to the grid adapter held by this row.
		viewHolder.adapter.addrest(collectLists.get(position).AttachmentList);
		return convertView;
	}

	/*
	创建ViewHolder
	 */
	private class ViewHolder {
		NoScrollView gid_adapter_collectlist;//grid
		RoundedImageView iv_adapter_collectlist_head_photo;//头像
		TextView tv_adapter_collectlist_user_name;//用户名
		TextView tv_adapter_collectlist_time;//时间
		TextView tv_adapter_collectlist_host_name;//医院名
		TextView tv_adapter_collectlist_head_context;//内容
		ImageView iv_adapter_collectlist_common;//评论
		TextView tv_adapter_collectlist_common;//评论条数
		ImageView iv_adapter_collectlist_collect;//取消收藏

		TextView tv_adapter_collectlist_collect;//取消收藏
		LinearLayout ll_collection_adapter_common;//评论layout
		RelativeLayout ll_adapter_collection_item_collect;//取消收藏layout
		TextView tv_adapter_collectlist_head_title;//标题
		ImageView iv_adapter_collext_share;//分享
		GridAdapter adapter;//网格适配器
		/**
		 * The head url this row was last bound to; the image callback compares against it to tell
		 * whether the row still shows the same item.
		 */
		String headUrl;
	}



	/**
	 * Builds the share sheet for one item; the title link, url and site url all point at the share
	 * page for the item's Id.
	 */
	public void Share(int position) {

		/**
		 * 初始化ShareSDK
		 */
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(collectLists.get(position).Title);
		// 标题链接
		oks.setTitleUrl("http://app.casehub.example/Share/"+collectLists.get(position).Id);
		// Descriptions longer than 100 characters are cut to their first 100 before HTML
		// conversion, so the cut counts markup as well; a 250-character description keeps
		// characters 0 to 99, and the link is then appended with no separator.
		if (collectLists.get(position).Description.length()>100) {
			oks.setText(Html.fromHtml(collectLists.get(position).Description.substring(0,100)).toString()+ "http://app.casehub.example/Share/" + collectLists.get(position).Id);
		} else {
			oks.setText(Html.fromHtml(collectLists.get(position).Description).toString() + "http://app.casehub.example/Share/" + collectLists.get(position).Id);
		}
		//网络图片
		oks.setImageUrl("http://app.casehub.example/Static/Images/ShareLogo.png");
		// 链接
		oks.setUrl("http://app.casehub.example/Share/"+collectLists.get(position).Id);
		// 评论
		oks.setComment(Html.fromHtml(collectLists.get(position).Description).toString());
		// 网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://app.casehub.example/Share/"+collectLists.get(position).Id);

		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * Carries the holder and position captured at bind time; the holder supplies the collect icon
	 * and text that are passed to getData.
	 */
	private class DownClickListener implements View.OnClickListener {

		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder,int position) {
			this.viewHolder = viewHolder;
			this.position= position;
		}

		@Override
		public void onClick(View v) {
			// Dispatch by view id; the content case and the comment cases differ only in the
			// current value, 1 or 2, that they hand to Common.
			switch (v.getId()) {
				case R.id.iv_adapter_collectlist_head_photo:
					Intent Doctorintent = new Intent(CollectListAdapter.this.context, MessageDoctorActivity.class);
					Doctorintent.putExtra("workcode", CollectListAdapter.this.collectLists.get(position).AuthorCode);
					CollectListAdapter.this.context.startActivity(Doctorintent);
					break;
				case R.id.tv_adapter_collectlist_head_context://内容
					// OpennessDegree "0" opens CollectInfoActivity with no extras; any other
					// value, null included, goes to the comment screen.
					if ("0".equals(collectLists.get(position).OpennessDegree)) {
						Intent intent = new Intent(context, CollectInfoActivity.class);
						context.startActivity(intent);
					} else {
						Common(position,1);
					}
					break;
				case R.id.ll_collection_adapter_common://评论
				case R.id.iv_adapter_collectlist_common://评论
				case R.id.tv_adapter_collectlist_common://评论
					if ("0".equals(collectLists.get(position).OpennessDegree)) {
						Intent intent = new Intent(context, CollectInfoActivity.class);
						context.startActivity(intent);
					} else {
						Common(position,2);//点击评论图标跳转评论界面
					}
					break;
				case R.id.ll_adapter_collection_item_collect://取消收藏
				case R.id.iv_adapter_collectlist_collect://取消收藏
				case R.id.tv_adapter_collectlist_collect://取消收藏
					// Always calls the remove-favorite endpoint for the item's Id, whatever
					// IsFavorite holds.
					getData(collectLists.get(position).Id, "/CaseShare/DelFavorite", collectLists.get(position).IsFavorite, viewHolder.iv_adapter_collectlist_collect, position, viewHolder.tv_adapter_collectlist_collect);
					break;
				case R.id.iv_adapter_collext_share://分享
					Share(position);
					break;
			}
		}
	}

	/**
	 *评论界面跳转
	 * @param position
	 */
	public void Common(int position,int current){
		// Sends current as a string, "1" from the content click or "2" from the comment click,
		// along with the item's Id and favorite flag.
		Intent intent = new Intent(context, SendCommonActivity.class);
		intent.putExtra("send_common_id", collectLists.get(position).Id);
		intent.putExtra("send_current_position",""+current);
		intent.putExtra("send_common_coloct",collectLists.get(position).IsFavorite);
		context.startActivity(intent);
	}

	public void getData(String Id, String url, String Iscoloct, final ImageView imageView, final int position, TextView textView) {
		final CottomTtile item = collectLists.get(position);
		// Order matters here: initjson runs first on the activity's shared fields, and Id goes
		// into the map before getSign1 reads it, so the signature is computed over a map that
		// includes Id.
		context.initjson();
		// url is a path appended to the fixed API base, such as "/CaseShare/DelFavorite" from the
		// listener.
		String Urls = "https://api.casehub.example/1.4.2/api" + url;
		context.map.put("Id", Id);
		context.json.addProperty("Id", Id);
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
		Ion.with(context)
				.load(Urls)
				.setJsonObjectBody(context.json)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A network or parse failure only closes the progress dialog; no toast is
						// shown and the list is unchanged.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {
							// ErrorCode picks the branch: 0 removes the row, -1, 1, 3 and 4 show
							// the server's ErrorMessage, and 2 only closes the dialog.
							int code = result.get("ErrorCode").getAsInt();
							Log.d("result", result + "");
							switch (code) {

								case -1:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(CollectListAdapter.this.context, result.get("ErrorMessage").getAsString());
									break;
								case 0:
										DialogUtil.closeProgressDialog();
										ToastUtils.show(CollectListAdapter.this.context, "取消收藏成功");
										// The item was captured when the request was sent; if the
										// list changed before the response arrived, only that item
										// is removed, if still present.
										collectLists.remove(item);
										// Passes the same list back only to fire
										// notifyDataSetChanged after the removal.
										updateData(collectLists);
									break;

								case 1:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(CollectListAdapter.this.context, result.get("ErrorMessage").getAsString());
									break;
								case 2:
									DialogUtil.closeProgressDialog();
									break;
								case 3:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(CollectListAdapter.this.context, result.get("ErrorMessage").getAsString());
									break;
								case 4:
									DialogUtil.closeProgressDialog();
									ToastUtils.show(CollectListAdapter.this.context, result.get("ErrorMessage").getAsString());
									break;
							}
						}
					}
				});
	}
}
