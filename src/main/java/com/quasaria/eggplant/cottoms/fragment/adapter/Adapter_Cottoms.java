/*
 * Backs the list of case posts shown in CaseActivity. Each row shows the author, hospital, title,
 * description and comment and favorite counts, plus a nested image grid filled from the item's
 * attachment list. Taps on a row all go through DownClickListener, which picks an action by view
 * id: share, open the comment screen, toggle favorite, delete, or open the author's profile. Every
 * request starts with context.initjson(), then adds fields to the activity's shared map and json
 * and signs the map. A favorite toggle flips the icon at once, and the server reply either writes
 * the new state into the item or restores the icon from the unchanged item.
 */
package com.quasaria.eggplant.cottoms.fragment.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.entity.CottomTtile;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.NoScrollView;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Adapter_Cottoms extends BaseAdapter {
	/**
	 * Backing list for the rows; the position given to getView and held by each listener indexes
	 * straight into it.
	 */
	public List<CottomTtile> caseShareList = new ArrayList<>();
	CaseActivity context;
	/**
	 * Page mode set by addrest/addrest1; when 0, titles get a bracketed disease prefix and the
	 * time is hidden.
	 */
	int pageposition;
	/**
	 * Passed into every row's GridAdapter; they stay 0 when the one-argument constructor is used.
	 */
	int width, heigh;

	public Adapter_Cottoms(CaseActivity context) {
		this.context = context;
	}

	public Adapter_Cottoms(CaseActivity context, int width, int heigh) {
		this.context = context;
		this.width = width;
		this.heigh = heigh;

	}

	/**
	 * Replaces the whole list (clear, then addAll) for a fresh load; passing a null list makes
	 * ArrayList.addAll throw.
	 */
	public void addrest(List<CottomTtile> caseShareList, int pageposition) {
		this.pageposition = pageposition;
		this.caseShareList.clear();
		this.caseShareList.addAll(caseShareList);
		notifyDataSetChanged();

	}
	
	
	/**
	 * Appends without clearing, so a following page is added under the rows already shown.
	 */
	public void addrest1(List<CottomTtile> caseShareList, int pageposition) {
		this.pageposition = pageposition;
		this.caseShareList.addAll(caseShareList);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return caseShareList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, and getItemId returns 0, so callers must read caseShareList directly
		// rather than through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final because the async avatar callback below captures it.
		final ViewHolder viewHolder;
		if (convertView == null) {
			// Views are looked up and the grid adapter is created only when a row view is first
			// built; recycled rows reuse them through the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_costtoms, null);
			viewHolder = new ViewHolder();
			viewHolder.gid_adapter_costtoms = (NoScrollView) convertView.findViewById(R.id.gid_adapter_costtoms);
			viewHolder.iv_adapter_costtoms_head_photo = (RoundedImageView) convertView.findViewById(R.id.iv_adapter_costtoms_head_photo);
			viewHolder.tv_adapter_costtoms_user_name = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_user_name);
			viewHolder.tv_adapter_costtoms_time = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_time);
			viewHolder.tv_adapter_costtoms_host_name = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_host_name);
			viewHolder.tv_adapter_costtoms_head_context = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_head_context);
			viewHolder.iv_adapter_costtoms_common = (ImageView) convertView.findViewById(R.id.iv_adapter_costtoms_common);
			viewHolder.tv_adapter_costtoms_common = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_common);
			viewHolder.iv_adapter_costtoms_collect = (ImageView) convertView.findViewById(R.id.iv_adapter_costtoms_collect);
			viewHolder.tv_adapter_costtoms_collect = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_collect);
			viewHolder.tv_adapter_costtoms_delete = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_delete);
			viewHolder.iv_adapter_costtoms_share = (ImageView) convertView.findViewById(R.id.iv_adapter_costtoms_share);
			viewHolder.tv_adapter_costtoms_head_title = (TextView) convertView.findViewById(R.id.tv_adapter_costtoms_head_title);
			viewHolder.adapter = new GridAdapter(context, width, heigh);
			viewHolder.gid_adapter_costtoms.setAdapter(viewHolder.adapter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are rebuilt on every bind because a recycled row now shows a different
		// position, and each listener carries the position it was bound with.
		viewHolder.tv_adapter_costtoms_head_title.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_costtoms_common.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_common.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_costtoms_collect.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_collect.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_head_context.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.tv_adapter_costtoms_delete.setOnClickListener(new DownClickListener(viewHolder, position));
		// 分享
		viewHolder.iv_adapter_costtoms_share.setOnClickListener(new DownClickListener(viewHolder, position));
		viewHolder.iv_adapter_costtoms_head_photo.setOnClickListener(new DownClickListener(viewHolder, position));
		// 图片
		viewHolder.iv_adapter_costtoms_head_photo.setImageResource(R.mipmap.iv_my_fragment_default_head);
		// The default avatar is set first so a recycled row never keeps the previous author's
		// image. The url is stored in the holder so the callback can check the row still shows the
		// same item: if a row moves from item A to item B before A's image arrives, holder.headUrl
		// is B's url and A's bitmap is dropped.
		viewHolder.headUrl = caseShareList.get(position).AuthorHeadImageUrl;
		if (caseShareList.get(position).AuthorHeadImageUrl != null && !caseShareList.get(position).AuthorHeadImageUrl.equals("")) {
			final String headUrl = caseShareList.get(position).AuthorHeadImageUrl;
			Ion.with(context).load(caseShareList.get(position).AuthorHeadImageUrl).asBitmap().setCallback(new FutureCallback<Bitmap>() {
				@Override
				public void onCompleted(Exception e, Bitmap bitmap) {
					if (bitmap != null && headUrl.equals(viewHolder.headUrl)) {
						viewHolder.iv_adapter_costtoms_head_photo.setImageBitmap(bitmap);
						// Once a real bitmap is shown the tile text is cleared; with no url, the
						// author's name is passed as the tile instead.
						viewHolder.iv_adapter_costtoms_head_photo.addTile("");
					}
				}
			});

		} else {
			viewHolder.iv_adapter_costtoms_head_photo.addTile(caseShareList.get(position).AuthorName);
		}

		// In page mode 0 the title reads "[" + first disease name + "]" + title, e.g. disease "X"
		// and title "Y" give "[X]Y"; this needs DiseaseTypeList to have at least one entry, or
		// get(0) throws.
		if (pageposition == 0) {
			viewHolder.tv_adapter_costtoms_head_title.setText("[" + caseShareList.get(position).DiseaseTypeList.get(0).DiseaseName + "]" + caseShareList.get(position).Title);
			viewHolder.tv_adapter_costtoms_time.setVisibility(View.GONE);
		} else {
			viewHolder.tv_adapter_costtoms_head_title.setText(caseShareList.get(position).Title);
		}
		viewHolder.tv_adapter_costtoms_user_name.setText(caseShareList.get(position).AuthorName);
		viewHolder.tv_adapter_costtoms_time.setText(caseShareList.get(position).FriendlyDateTime);
		viewHolder.tv_adapter_costtoms_host_name.setText(caseShareList.get(position).HospitalName);
		viewHolder.tv_adapter_costtoms_head_context.setText(caseShareList.get(position).Description);
		// The counts are kept as strings on the item, and getData writes the server's new count
		// back as a string.
		viewHolder.tv_adapter_costtoms_common.setText(caseShareList.get(position).CommentCount);
		viewHolder.tv_adapter_costtoms_collect.setText(caseShareList.get(position).FavoriteCount);
		// Each bind hands this item's attachments to the row's nested grid adapter.
		viewHolder.adapter.addrest(caseShareList.get(position).AttachmentList);

		// Sets the favorite icon from the item's stored IsFavorite flag.
		SetStatue(position, viewHolder.iv_adapter_costtoms_collect);
		// 是否是自己的帖子
		if (caseShareList.get(position).IsMine == 0) {
			// The delete button shows only when IsMine is non-zero.
			viewHolder.tv_adapter_costtoms_delete.setVisibility(View.GONE);
		} else {
			viewHolder.tv_adapter_costtoms_delete.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches one row's views; headUrl is the avatar url of the item the row currently shows.
	 */
	private class ViewHolder {
		RoundedImageView iv_adapter_costtoms_head_photo;
		TextView tv_adapter_costtoms_user_name;
		TextView tv_adapter_costtoms_time;
		TextView tv_adapter_costtoms_host_name;
		TextView tv_adapter_costtoms_head_context;
		ImageView iv_adapter_costtoms_common;
		TextView tv_adapter_costtoms_common;
		ImageView iv_adapter_costtoms_collect;
		TextView tv_adapter_costtoms_collect;
		NoScrollView gid_adapter_costtoms;
		GridAdapter adapter;
		TextView tv_adapter_costtoms_delete;
		ImageView iv_adapter_costtoms_share;
		TextView tv_adapter_costtoms_head_title;
		String headUrl;
	}

	/**
	 * One instance per clickable view per bind, holding the holder and position from that bind.
	 */
	private class DownClickListener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public DownClickListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_adapter_costtoms_share:
				Share(position);
				// The point-reward request is sent as soon as the share sheet opens, whether or
				// not the share later succeeds.
				getDataSharePoint();
				break;
			case R.id.iv_adapter_costtoms_common:
			case R.id.tv_adapter_costtoms_common:
				// The comment icon and count open the comment screen with mode 2; the title and
				// description open it with mode 1.
				Common(position, 2);
				break;
			case R.id.tv_adapter_costtoms_head_title:
			case R.id.tv_adapter_costtoms_head_context:
				Common(position, 1);
				break;
			case R.id.iv_adapter_costtoms_collect:
			case R.id.tv_adapter_costtoms_collect:
				// 收藏
				String url = "";
				// IsFavorite is a numeric string; "0" picks the create endpoint, any other number
				// the delete one, and a non-numeric value throws NumberFormatException.
				int IsFavorite = Integer.valueOf(caseShareList.get(position).IsFavorite);

				if (IsFavorite == 0) {
					url = "/CaseShare/CreateFavorite";

				} else {
					url = "/CaseShare/DelFavorite";
				}

				// 本地改变
				SetStatueSuccess(position, viewHolder.iv_adapter_costtoms_collect);

				// The icon has already been flipped, but the item's fields stay unchanged until
				// the server confirms, so a failed reply can restore the icon with SetStatue.
				DialogUtil.showProgressDialog(context);
				// The pre-toggle IsFavorite string goes along so the callback knows which way the
				// toggle went.
				getData(caseShareList.get(position).Id, url, caseShareList.get(position).IsFavorite, viewHolder.iv_adapter_costtoms_collect, position, viewHolder.tv_adapter_costtoms_collect);

				break;
			case R.id.tv_adapter_costtoms_delete:
				getDataDelete(caseShareList.get(position).Id, position);
				break;
			case R.id.iv_adapter_costtoms_head_photo:
				// Opens the author's profile, keyed by AuthorCode under "workcode".
				Intent intent = new Intent(context, MessageDoctorActivity.class);
				intent.putExtra("workcode", caseShareList.get(position).AuthorCode);
				context.startActivity(intent);
			default:
				break;
			}

		}

	}

	/**
	 * Builds a one-key share of the post, linked to the share page for its Id. The text is the
	 * description cut to its first 100 characters, followed by the link: a 150-character
	 * description gives characters 0–99 plus the url. With a null description no text or comment
	 * is set.
	 */
	public void Share(int position) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(caseShareList.get(position).Title);// 分享标题
		oks.setTitleUrl("http://share.example/Share/" + caseShareList.get(position).Id);
		String Description = caseShareList.get(position).Description;
		if (Description != null && Description.length() > 100) {
			oks.setText(Description.substring(0, 100) + "http://share.example/Share/" + caseShareList.get(position).Id);
		} else if (Description != null && Description.length() <= 100) {
			oks.setText(Description + "http://share.example/Share/" + caseShareList.get(position).Id);
		}
		oks.setImageUrl("http://share.example/Static/Images/ShareLogo.png");// 分享图片
		oks.setUrl("http://share.example/Share/" + caseShareList.get(position).Id);// 分享链接
		// Html.fromHtml turns the description into plain text for the share comment.
		if (Description != null) oks.setComment(Html.fromHtml(Description).toString());// 我对此分享的评论
		oks.setSite(context.getString(R.string.app_name));// 分享此内容的网站名称
		oks.setSiteUrl("http://share.example/Share/" + caseShareList.get(position).Id);// 分享此内容的网站地址
		oks.show(context);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastUtils.show(context, "失败");
				Log.d("platform", platform + "==" + arg1 + "==" + arg2);
			}

			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				ToastUtils.show(context, "成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
	}

	/**
	 * Opens the comment screen, passing the post id, the mode as a string ("1" or "2"), the
	 * favorite flag and the author's avatar url.
	 */
	public void Common(int position, int current) {
		Intent intent = new Intent(context, SendCommonActivity.class);
		intent.putExtra("send_common_id", caseShareList.get(position).Id);
		intent.putExtra("send_current_position", current + "");
		intent.putExtra("send_common_coloct", caseShareList.get(position).IsFavorite);
		intent.putExtra("send_headimage", caseShareList.get(position).AuthorHeadImageUrl);
		context.startActivity(intent);
	}

	/**
	 * Posts the Id and a signature over the map to the favorite endpoint. ErrorCode 0 commits the
	 * toggle and shows NewFavoriteCount. Codes -1, 1, 3 and 4 show ErrorMessage and restore the
	 * icon; code 2 restores it silently.
	 */
	public void getData(final String Id, final String url, final String Iscoloct, final ImageView imageView, final int position, final TextView textView) {
		context.initjson();
		context.map.put("Id", Id);
		context.json.addProperty("Id", Id);
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
		Ion.with(context).load("https://api.example/1.4.2/api" + url).setJsonObjectBody(context.json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					DialogUtil.closeProgressDialog();
				} else {
					// The reply is expected to carry ErrorCode; for the toast codes it must also
					// carry ErrorMessage.
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					// 失败
					case -1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						SetStatue(position, imageView);
						break;
					// 成功
					case 0:
						DialogUtil.closeProgressDialog();
						int collect = result.get("NewFavoriteCount").getAsInt();
						textView.setText(collect + "");
						// Iscoloct "0" means the post was not a favorite before the request, so it
						// becomes "1"; otherwise it becomes "0". Both branches store the server's
						// count.
						if (Iscoloct.equals("0")) {
							caseShareList.get(position).setIsFavorite("1");
							caseShareList.get(position).setFavoriteCount(collect + "");
						} else {
							caseShareList.get(position).setIsFavorite("0");
							caseShareList.get(position).setFavoriteCount(collect + "");
						}
						break;
					case 1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						SetStatue(position, imageView);
						break;
					case 2:
						DialogUtil.closeProgressDialog();
						SetStatue(position, imageView);
						break;
					case 3:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						SetStatue(position, imageView);
						break;
					case 4:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						SetStatue(position, imageView);
						break;
					default:
						break;
					}

				}
			}
		});
	}

	/**
	 * Draws the icon from the stored flag, "0" meaning not a favorite; this is how a failed toggle
	 * is undone, since the flag was not changed.
	 */
	public void SetStatue(int position, ImageView imageView) {
		// 不是收藏
		if (caseShareList.get(position).IsFavorite.equals("0")) {
			imageView.setImageResource(R.mipmap.collect_before);
		} else {
			// 已经收藏
			imageView.setImageResource(R.mipmap.collect_pressed_after);
		}

	}

	/**
	 * The inverse of SetStatue: draws the icon for the state after the toggle, before the server
	 * replies.
	 */
	public void SetStatueSuccess(int position, ImageView imageView) {
		// 不是收藏
		int IsFavorite = Integer.valueOf(caseShareList.get(position).IsFavorite);
		if (IsFavorite == 0) {
			imageView.setImageResource(R.mipmap.collect_pressed_after);
		} else {
			// 已经收藏
			imageView.setImageResource(R.mipmap.collect_before);
		}

	}

	/**
	 * Flips the stored flag and sets the count, the same change getData makes on success.
	 */
	public void SetIs(int position, int collect) {
		// 不是收藏
		int IsFavorite = Integer.valueOf(caseShareList.get(position).IsFavorite);

		if (IsFavorite == 0) {
			caseShareList.get(position).setIsFavorite("1");
			caseShareList.get(position).setFavoriteCount(collect + "");
		} else {
			caseShareList.get(position).setIsFavorite("0");
			caseShareList.get(position).setFavoriteCount(collect + "");
		}

	}

	public void getDataDelete(String Id, final int position) {
		// The item is captured before the request so that success removes this exact object, even
		// if the list has shifted by then.
		final CottomTtile item = caseShareList.get(position);
		context.initjson();
		context.map.put("Id", Id);
		context.json.addProperty("Id", Id);
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
		Ion.with(context).load("https://api.example/1.4.2/api/CaseShare/DelCaseShare").setJsonObjectBody(context.json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					DialogUtil.closeProgressDialog();
				} else {
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					// 失败
					case -1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					// 成功
					case 0:
						DialogUtil.closeProgressDialog();
						// Removes by object reference, not by index, then redraws the list.
						caseShareList.remove(item);
						notifyDataSetChanged();
						break;
					case 1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					case 2:
						DialogUtil.closeProgressDialog();
						break;
					case 3:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					case 4:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					default:
						break;
					}

				}
			}
		});
	}

	// 分享奖励积分

	public void getDataSharePoint() {
		// No fields are added to the map here, so the signature covers only what initjson leaves
		// in it.
		context.initjson();
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
		Ion.with(context).load("https://api.example/1.4.2/api/Point/ShareEarnPoint").setJsonObjectBody(context.json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject result) {
				if (e != null) {
					DialogUtil.closeProgressDialog();
				} else {
					int code = result.get("ErrorCode").getAsInt();
					switch (code) {
					// 失败
					case -1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					// 成功
					case 0:
						// Success is silent; only error codes that carry a message show a toast.
						DialogUtil.closeProgressDialog();
						break;
					case 1:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					case 2:
						DialogUtil.closeProgressDialog();
						break;
					case 3:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					case 4:
						DialogUtil.closeProgressDialog();
						ToastUtils.show(context, result.get("ErrorMessage").getAsString());
						break;
					default:
						break;
					}
				}
			}
		});
	}

}
