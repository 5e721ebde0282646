/*
 * Shows the points task list inside MyTask, grouping rows under a heading whenever Titletype
 * changes. Each row shows a completion state whose form depends on the group. Clicks are routed by
 * view id through MyTaskClick: the first row's image opens the point shop, the sign-in button
 * triggers a token check followed by a sign-in request, and the last row opens the invite screen.
 * pointsign builds its request from MyTask's shared json and map after initjson has run. On
 * success it records the task as done in alllist, so later binds and clicks treat it as finished.
 * addrest replaces the list and redraws.
 */
package com.quasaria.eggplant.my.membership_point.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.my.entity.Point;
import com.quasaria.eggplant.my.membership_point.activity.InviteFriendsActivity;
import com.quasaria.eggplant.my.membership_point.activity.MyTask;
import com.quasaria.eggplant.my.membership_point.activity.PointShopActivity;
import com.quasaria.eggplant.my.membership_point.entity.MyType;
import com.quasaria.eggplant.util.DialogUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日任务适配器
 * 
 */
public class Adapter_Task extends BaseAdapter {
	/**
	 * Typed as MyTask rather than Context because pointsign uses its initjson, json and map, and
	 * the click handler calls finish on it.
	 */
	MyTask context;

	/**
	 * Task rows in display order; getView compares neighbours' Titletype, and pointsign writes
	 * DoneTimes back into it.
	 */
	List<MyType> alllist = new ArrayList<MyType>();

	public Adapter_Task(MyTask context) {
		this.context = context;
	}

	/**
	 * Replaces all tasks with a copy of the given list and redraws.
	 */
	public void addrest(List<MyType> alllist2) {
		alllist.clear();
		alllist.addAll(alllist2);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alllist.size();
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
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_task, parent, false);
			viewHolder = new ViewHolder();
			/**
			 * 签到图标
			 */
			viewHolder.iv_adapter_task_image = (ImageView) convertView
					.findViewById(R.id.iv_adapter_task_image);
			/**
			 * Tilte
			 */
			viewHolder.tv_adapter_task_project_name = (TextView) convertView
					.findViewById(R.id.tv_adapter_task_project_name);
			/**
			 * 项目
			 */
			viewHolder.tv_adapter_task_project = (TextView) convertView
					.findViewById(R.id.tv_adapter_task_project);
			/**
			 * 积分奖励
			 */
			viewHolder.tv_adapter_task_point = (TextView) convertView
					.findViewById(R.id.tv_adapter_task_point);
			/**
			 * 文字指示---->完成情况 0 of 1
			 */
			viewHolder.tv_adapter_task_complete = (TextView) convertView
					.findViewById(R.id.tv_adapter_task_complete);

			/**
			 * 签到按钮
			 *
			 */
			viewHolder.iv_adapter_task_sign_in = (ImageView) convertView
					.findViewById(R.id.iv_adapter_task_sign_in);

			/**
			 * return图标
			 */
			viewHolder.iv_adapter_task_return_right = (ImageView) convertView
					.findViewById(R.id.iv_adapter_task_return_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hides the optional widgets on every bind because rows are recycled; the branches below
		// re-show only what this row needs.
		viewHolder.iv_adapter_task_sign_in.setVisibility(View.GONE);
		viewHolder.iv_adapter_task_return_right.setVisibility(View.GONE);
		viewHolder.tv_adapter_task_complete.setVisibility(View.VISIBLE);
		// A heading shows on row 0 and wherever Titletype differs from the previous row, so the
		// list must come grouped by type. For types A,A,B, headings appear on rows 0 and 2. Only
		// row 0 shows the image that opens the shop.
		if (position == 0) {
			viewHolder.iv_adapter_task_image.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_task_project_name.setVisibility(View.VISIBLE);
			viewHolder.tv_adapter_task_project_name
					.setText(alllist.get(position).Titletype);
		} else {
			viewHolder.iv_adapter_task_image.setVisibility(View.GONE);
			if (!alllist.get(position).Titletype.equals(alllist
					.get(position - 1).Titletype)) {
				viewHolder.tv_adapter_task_project_name
						.setText(alllist.get(position).Titletype);
				viewHolder.tv_adapter_task_project_name
						.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_adapter_task_project_name.setVisibility(View.GONE);
			}
		}

		viewHolder.tv_adapter_task_project
				.setText(alllist.get(position).EarnTypeName);
		viewHolder.tv_adapter_task_point
				.setText(alllist.get(position).Reward);
		String MaxTimes = alllist.get(position).MaxTimes;
		String DoneTimes = alllist.get(position).DoneTimes;
		// Counts are compared as strings, so done means the two texts are equal. The state is only
		// rendered when both counts are present.
		if (MaxTimes != null && DoneTimes != null) {
			// In the "每日任务" group, row 0 is the sign-in row: if done it shows the sign_after
			// image, otherwise the button. Other rows show "已完成" or a count like 2/5 with the done
			// count in purple via Html.fromHtml.
			if (alllist.get(position).Titletype.equals("每日任务")) {
				if (MaxTimes.equals(DoneTimes)) {
					if (position == 0) {
						viewHolder.iv_adapter_task_sign_in
								.setImageResource(R.mipmap.sign_after);
						viewHolder.iv_adapter_task_sign_in
						.setVisibility(View.VISIBLE);
						viewHolder.tv_adapter_task_complete.setVisibility(View.GONE);
					} else {
						viewHolder.tv_adapter_task_complete
								.setText("已完成");
					}
				} else {
					if (position == 0) {
						viewHolder.iv_adapter_task_sign_in
								.setVisibility(View.VISIBLE);
						viewHolder.tv_adapter_task_complete
									.setVisibility(View.GONE);
					} else {
						String source = "<font color='#58207d'>"+DoneTimes +"</font>"+"/"+MaxTimes;
						viewHolder.tv_adapter_task_complete
						.setText(Html.fromHtml(source));
					}
				}
			} else if (alllist.get(position).Titletype.equals("一次行任务")) {
				if (MaxTimes.equals(DoneTimes)) {
					viewHolder.tv_adapter_task_complete.setText("已完成");
				} else {
					viewHolder.tv_adapter_task_complete.setText("未完成");
				}
			} else {
				viewHolder.iv_adapter_task_return_right
						.setVisibility(View.VISIBLE);
				viewHolder.tv_adapter_task_complete.setText("已经邀请"+DoneTimes+"人");
			}
		}
		// Fresh listeners on every bind capture this bind's position and holder, so a recycled
		// row's clicks go to the item it now shows.
		viewHolder.iv_adapter_task_return_right
				.setOnClickListener(new MyTaskClick(viewHolder, position));
		viewHolder.iv_adapter_task_sign_in
				.setOnClickListener(new MyTaskClick(viewHolder, position));
		viewHolder.iv_adapter_task_image
				.setOnClickListener(new MyTaskClick(viewHolder, position));
		viewHolder.tv_adapter_task_complete
		.setOnClickListener(new MyTaskClick(viewHolder, position));
		return convertView;
	}

	/**
	 * initjson must run before the Signature is added, since the signature is computed from
	 * context.map after that call and sent in context.json.
	 */
	private void pointsign(final ViewHolder viewHolder, final int position) {

		context.initjson();
		context.json.addProperty("Signature", EncryptUtil.getSign1(context.map));
		Ion.with(context)
				.load("https://openapidoctor.example/1.4.2/api/Point/Sign").setJsonObjectBody(
						context.json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// A network failure only closes the progress dialog, with no message.
						if (e != null) {
							DialogUtil.closeProgressDialog();
						} else {

							// ErrorCode 0 parses the body as Point and checks SignResult. Code 1
							// shows a generic load-failed toast, and 3, -1 and 4 show the server's
							// ErrorMessage. Other codes do nothing.
							switch (result.get("ErrorCode").getAsInt()) {
							case 0:
								DialogUtil.closeProgressDialog();
								Gson gson = new Gson();

								Type typ = new TypeToken<Point>() {
								}.getType();

								Point sign = gson.fromJson(result, typ);
								if (true == sign.SignResult) {
									// Sets DoneTimes to MaxTimes in the backing list so the next
									// getView draws the signed state and the click handler sends
									// no second request. The image is also swapped now, without a
									// full redraw.
									alllist.get(position).setDoneTimes(
											alllist.get(position).MaxTimes);
									viewHolder.iv_adapter_task_sign_in.setClickable(false);
									ToastUtils.show(context, "签到成功");
									viewHolder.iv_adapter_task_sign_in
											.setImageResource(R.mipmap.sign_after);
								} else {	
									viewHolder.iv_adapter_task_sign_in.setClickable(true);
									ToastUtils.show(context, "签到失败，请重新签到");
								}
								break;
							case 1:
								ToastUtils.show(context, "数据加载失败");
								break;
							case 3:
								ToastUtils.show(context, result.get(
										"ErrorMessage").getAsString());
								break;
							case -1:
								ToastUtils.show(context, result.get(
										"ErrorMessage").getAsString());
								break;
							case 4:
								ToastUtils.show(context, result.get(
										"ErrorMessage").getAsString());
								break;

							default:
								break;
							}

						}
					}
				});

	}

	private class ViewHolder {
		/**
		 * 签到图标
		 */
		ImageView iv_adapter_task_image;
		/**
		 * Tilte
		 */
		TextView tv_adapter_task_project_name;
		/**
		 * 项目
		 */
		TextView tv_adapter_task_project;
		/**
		 * 积分奖励
		 */
		TextView tv_adapter_task_point;
		/**
		 * 文字指示---->完成情况 0 of 1
		 */
		TextView tv_adapter_task_complete;

		/**
		 * 签到
		 */
		ImageView iv_adapter_task_sign_in;

		/**
		 * return
		 */
		ImageView iv_adapter_task_return_right;
	}

	/**
	 * Shared click handler for the four clickable views of a row; it tells them apart by view id
	 * and acts on the position captured at bind time.
	 */
	class MyTaskClick implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public MyTaskClick(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_adapter_task_image:
				// Opens the point shop and finishes MyTask, so back does not return to the task
				// list.
				Intent intent2 = new Intent(context, PointShopActivity.class);
				context.startActivity(intent2);
				context.finish();
				break;
			case R.id.iv_adapter_task_sign_in:
				// 每日任务 ---判断签到
				String MaxTimes = alllist.get(position).MaxTimes;
				String DoneTimes = alllist.get(position).DoneTimes;
				if (MaxTimes != null && DoneTimes != null) {
					if (alllist.get(position).Titletype.equals("每日任务")) {
						// If already signed in, nothing happens. Otherwise pointsign runs from the
						// UpdataToken callback, so the request goes out only when UpdataTokenUtil
						// invokes that listener after IsTokenEfficacy.
						if (MaxTimes.equals(DoneTimes)) {

						} else {
							UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
							updataTokenUtil
									.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {

										@Override
										public String UpdataToken(String access_token) {
											pointsign(viewHolder, position);
											return access_token;
										}
									});
							updataTokenUtil.IsTokenEfficacy(context);

						}
					}
				}
				break;
			case R.id.iv_adapter_task_return_right:
			case R.id.tv_adapter_task_complete:
				// Only the last row opens the invite screen, so the invite task must be last in
				// the list.
				if (alllist.size() - 1 == position) {
					Intent intent1 = new Intent(context,
							InviteFriendsActivity.class);
					context.startActivity(intent1);
				}
				break;

			default:
				break;
			}
		}

	}

}
