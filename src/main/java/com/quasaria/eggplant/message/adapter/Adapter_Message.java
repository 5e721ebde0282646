/*
 * Backs MainActivity's message list: each row is a stored Chater conversation, and a missing
 * avatar or name is fetched over the network. addrest swaps the rows (and, optionally, the
 * friend-request list) and redraws. getView binds a row and tags the avatar view with its
 * position, so late network callbacks draw only into a view that still shows that row; when no
 * image URL is stored, it defers to getData behind a token check. getData posts a signed request
 * built in the activity's shared map and json, then caches the returned name and image in both the
 * row and the Eggplant database. Detelistener handles row deletion and opening a chat, and
 * setSliding keeps the activity's slidingViews list so only one swiped row stays open.
 */
package com.quasaria.eggplant.message.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.main.activity.MainActivity;
import com.quasaria.eggplant.message.activity.ChatActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.message.entity.Patient;
import com.quasaria.eggplant.messageinfo.activity.NewFriendActivity;
import com.quasaria.eggplant.messageinfo.entity.APICommonDoctor;
import com.quasaria.eggplant.util.DataUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.FriendTimeUtl;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.RrsultCode;
import com.quasaria.eggplant.util.SmileUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.quasaria.eggplant.view.RoundedImageView;
import com.quasaria.eggplant.view.SlidingLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Adapter_Message extends BaseAdapter {
	List<Chater> chaters = new ArrayList<Chater>();
	/**
	 * Read only to count the badge on the first row of the friend list.
	 */
	private List<APICommonDoctor> newfriends = new ArrayList<APICommonDoctor>();
	MainActivity context;

	public Adapter_Message(MainActivity context) {
		this.context = context;
	}

	/**
	 * The rows are always replaced, but newfriends only when it is non-null. Passing null, as the
	 * delete handler does, keeps the previous friend requests and their count.
	 */
	public void addrest(List<Chater> chaters, List<APICommonDoctor> newfriends) {
		this.chaters.clear();
		this.chaters.addAll(chaters);
		if (newfriends != null) {
			Log.d("newfriends", newfriends.size() + "");
			this.newfriends.clear();
			this.newfriends.addAll(newfriends);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chaters.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_message, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_adapter_message_head_chat = (RoundedImageView) convertView
					.findViewById(R.id.iv_adapter_message_head_chat);
			viewHolder.tv_adapter_message_name_chat = (TextView) convertView
					.findViewById(R.id.tv_adapter_message_name_chat);
			viewHolder.tv_adapter_message_context_chat = (TextView) convertView
					.findViewById(R.id.tv_adapter_message_context_chat);
			viewHolder.tv_adapter_message_last_chat_time = (TextView) convertView
					.findViewById(R.id.tv_adapter_message_last_chat_time);
			viewHolder.tv_adapter_message_number_chat = (TextView) convertView
					.findViewById(R.id.tv_adapter_message_number_chat);
			viewHolder.ll_adapter_message_detele1 = (LinearLayout) convertView
					.findViewById(R.id.ll_adapter_message_detele1);
			viewHolder.rl_adaptr_message_all = (RelativeLayout) convertView.findViewById(R.id.rl_adaptr_message_all);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is reset to the default and tagged with the current position before any async
		// load starts. This stops a recycled view from keeping another row's image, and every
		// image callback compares against this tag.
		viewHolder.iv_adapter_message_head_chat.setImageResource(R.mipmap.iv_my_fragment_default_head);
		viewHolder.iv_adapter_message_head_chat.setTag(position);
		int personCount = 0;
		if (chaters.get(position).statue == 222) {// 好友
			String username = chaters.get(position).getWX_PatientUserOpenId();
			final String hendurl = "/DoctorFriends/GetDoctorFriend";
			// In a statue 222 list, position 0 is the "新朋友" entry. Its badge counts the newfriends
			// whose validation is "2"; for example, three requests of which two are "2" give a
			// badge of 2. No other friend row raises personCount, so those rows hide the badge.
			if (position == 0) {
				viewHolder.tv_adapter_message_name_chat.setText("新朋友");
				viewHolder.iv_adapter_message_head_chat.setImageResource(R.mipmap.new_friends_image);
				for (int i = 0; i < newfriends.size(); i++) {
					if (newfriends.get(i).getValidation().equals("2")) {
						personCount++;
					}
				}
				viewHolder.tv_adapter_message_number_chat.setText(personCount + "");
			} else {
				if (chaters.get(position).getTruename() != null) {
					viewHolder.tv_adapter_message_name_chat.setText(chaters.get(position).getTruename());
				}
				// With a stored URL the avatar loads directly. Otherwise getData runs only inside
				// the listener handed to UpdataTokenUtil, once IsTokenEfficacy invokes it.
				if (chaters.get(position).UserHeadImg != null && !(chaters.get(position).UserHeadImg.equals(""))) {
					Ion.with(context).load(chaters.get(position).UserHeadImg).asBitmap()
							.setCallback(new FutureCallback<Bitmap>() {
								@Override
								public void onCompleted(Exception e, Bitmap result) {
									// The image is applied only if the view's tag still equals
									// this position, so a view recycled for another row in the
									// meantime is left alone.
									if (result != null && Integer.valueOf(position).equals(viewHolder.iv_adapter_message_head_chat.getTag())) {
										viewHolder.iv_adapter_message_head_chat.setImageBitmap(result);
									}
								}
							});
				} else {
					UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
					updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
						@Override
						public String UpdataToken(String token) {
							getData(chaters.get(position).UserName, viewHolder.iv_adapter_message_head_chat, hendurl,
									viewHolder.tv_adapter_message_name_chat, position);
							return token;
						}
					});
					updataTokenUtil.IsTokenEfficacy(context);
				}
			}
			if (personCount == 0) {
				viewHolder.tv_adapter_message_number_chat.setVisibility(View.GONE);
			} else {
				viewHolder.tv_adapter_message_number_chat.setVisibility(View.VISIBLE);
			}
		} else {// 患者
			String username = "" + chaters.get(position).patientid;
			// Patient rows use a different endpoint from friend rows; getData appends this path to
			// its base address.
			final String hendurl = "/WXPatientUser/GetWXPatient";
			if (chaters.get(position).getTruename() != null) {
				viewHolder.tv_adapter_message_name_chat.setText(chaters.get(position).getTruename());
			}
			if (chaters.get(position).UserHeadImg != null && !(chaters.get(position).UserHeadImg.equals(""))) {
				Ion.with(context).load(chaters.get(position).UserHeadImg).asBitmap()
						.setCallback(new FutureCallback<Bitmap>() {
							@Override
							public void onCompleted(Exception e, Bitmap result) {
								if (result != null && Integer.valueOf(position).equals(viewHolder.iv_adapter_message_head_chat.getTag())) {
									viewHolder.iv_adapter_message_head_chat.setImageBitmap(result);
								}
							}
						});
			} else {
				UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
				updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
					@Override
					public String UpdataToken(String token) {
						getData(chaters.get(position).UserName, viewHolder.iv_adapter_message_head_chat, hendurl,
								viewHolder.tv_adapter_message_name_chat, position);
						return token;
					}
				});
				updataTokenUtil.IsTokenEfficacy(context);
			}
			// Patient rows show their unread count, and hide the badge when the count is 0.
			int number = chaters.get(position).getNumber();
			if (number == 0) {
				viewHolder.tv_adapter_message_number_chat.setVisibility(View.GONE);
			} else {
				viewHolder.tv_adapter_message_number_chat.setVisibility(View.VISIBLE);
				viewHolder.tv_adapter_message_number_chat.setText(number + "");
			}
		}

		// The preview is run through SmileUtils and set as spannable text, and the last-message
		// time is formatted by FriendTimeUtl.
		viewHolder.tv_adapter_message_context_chat.setText(
				SmileUtils.getSmiledText(context, chaters.get(position).getContext()),
				TextView.BufferType.SPANNABLE);
		viewHolder.tv_adapter_message_last_chat_time
				.setText((FriendTimeUtl.FriendTime(chaters.get(position).lasetime)));
		// New listeners are made on every bind, so a recycled view always acts on the holder and
		// position it shows now.
		viewHolder.ll_adapter_message_detele1.setOnClickListener(new Detelistener(viewHolder, position));
		viewHolder.rl_adaptr_message_all.setOnClickListener(new Detelistener(viewHolder, position));
		// The inflated layout's root must be a SlidingLayout, or this cast throws
		// ClassCastException.
		setSliding((SlidingLayout) convertView);
		return convertView;
	}

	/**
	 * The same username goes under two keys into both the map and the JSON body. The map is used
	 * only to compute the Signature, which is then added to the body. Because map and json belong
	 * to the activity and are shared by every request, initjson is called first to set them up for
	 * this request.
	 */
	public void getData(String username, final ImageView imageView, final String url, final TextView textView,
			final int position) {
		context.initjson();
		context.map.put("WXPatientUserOpenId", username);
		context.map.put("FriendCode", username);
		context.json.addProperty("WXPatientUserOpenId", username);
		context.json.addProperty("FriendCode", username);

		String sign = EncryptUtil.getSign1(context.map);
		context.json.addProperty("Signature", sign);

		Ion.with(context).load("https://openapi.sample-clinic.example/1.4.2/api" + url).setJsonObjectBody(context.json)
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception e, JsonObject results) {
						// A failed request (e non-null) does nothing, and the row keeps its
						// default avatar.
						if (e == null) {
							Log.d("results", "" + results);
							int code = results.get("ErrorCode").getAsInt();
							// ErrorCode 0 is parsed as a Patient. Codes -1 to 4 are passed to
							// RrsultCode.Getcode, and any other code is ignored.
							switch (code) {

							case 0:
								Gson gson = new Gson();
								Type type = new TypeToken<Patient>() {
								}.getType();
								Patient register = gson.fromJson(results, type);
								String iamge = register.Image;
								// The rows may have been replaced while the request was in flight,
								// so the position is range-checked before use. The row's statue
								// picks which returned name field is used. Both the in-memory row
								// and its database record get the name, and the record also gets
								// the image URL, so later binds can load it directly and skip this
								// request.
								if (position < chaters.size()) {
									if (chaters.get(position).statue == 222) {
										if (Integer.valueOf(position).equals(imageView.getTag())) {
											textView.setText(register.DoctorFriendName);
										}
										chaters.get(position).setTruename(register.DoctorFriendName);
										Chater chater = Eggplant.db.findById(chaters.get(position).getId(),
												Chater.class);
										if (chater != null) {
											chater.setUserHeadImg(iamge);
											chater.setTruename(register.DoctorFriendName);
											Eggplant.db.update(chater);
										}

									} else {
										if (Integer.valueOf(position).equals(imageView.getTag())) {
											textView.setText(register.PatientName);
										}
										chaters.get(position).setTruename(register.PatientName);
										Chater chater = Eggplant.db.findById(chaters.get(position).getId(),
												Chater.class);
										if (chater != null) {
											chater.setUserHeadImg(iamge);
											chater.setTruename(register.PatientName);
											Eggplant.db.update(chater);
										}
									}

								}
								// This load runs even when the position is out of range. It still
								// draws only if the view's tag matches.
								Ion.with(context).load(iamge).asBitmap().setCallback(new FutureCallback<Bitmap>() {
									@Override
									public void onCompleted(Exception e, Bitmap result) {
										if (result != null && Integer.valueOf(position).equals(imageView.getTag())) {
											imageView.setImageBitmap(result);
										}
									}
								});

								break;
							case -1:
							case 1:
							case 2:
							case 3:
							case 4:
								RrsultCode.Getcode(code, context, results);
								break;
							default:
								break;
							}
						}
					}
				});
	}

	/**
	 * onOpen closes every other registered view and then registers this one. onClose unregisters
	 * it. onSwiping calls closeAllLayout and then registers the swiping view, so at most the
	 * current row stays open.
	 */
	private void setSliding(final SlidingLayout convertView) {
		convertView.setSliChangedListener(new SlidingLayout.OnChangedListener() {
			@Override
			public void onOpen(SlidingLayout openSwipeView) {
				for (int i = 0; i < context.slidingViews.size(); i++) {
					if (context.slidingViews.get(i) != openSwipeView) {
						context.slidingViews.get(i).close();
					}
				}

				if (!(context.slidingViews.contains(openSwipeView))) {
					context.slidingViews.add(openSwipeView);
				}
			}

			@Override
			public void onClose(SlidingLayout closeSwipeView) {
				context.slidingViews.remove(closeSwipeView);
			}

			@Override
			public void onSwiping(SlidingLayout swipingSwipeView) {
				context.closeAllLayout();
				if (!(context.slidingViews.contains(swipingSwipeView))) {
					context.slidingViews.add(swipingSwipeView);
				}
			}
		});
	}

	/**
	 * Holds the holder and position captured at bind time. A click handles delete or open
	 * depending on which view was tapped.
	 */
	class Detelistener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public Detelistener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			List<Chater> chaterall;
			List<Chater> chaterafter;
			Intent intent;
			switch (v.getId()) {
			case R.id.ll_adapter_message_detele1:
				// Every stored record of the same statue whose userName matches is deleted, so
				// duplicates go together. For statue 111 and 333, each record's PatientCode is
				// first saved in preferences under its userName. The rows are then reloaded for
				// that statue only.
				if (chaters.get(position).statue == 111) {
					chaterall = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
					for (int i = 0; i < chaterall.size(); i++) {
						if (chaterall.get(i).getUserName().equals(chaters.get(position).getUserName())) {
							PreferencesUtil.putPreferences(chaterall.get(i).getUserName(), chaterall.get(i).PatientCode,
									context);
							Eggplant.db.delete(chaterall.get(i));
						}
					}
					chaterafter = Eggplant.db.findAllByWhere(Chater.class, "statue=111");
					addrest(chaterafter, null);
				} else if (chaters.get(position).statue == 222) {
					chaterall = Eggplant.db.findAllByWhere(Chater.class, "statue=222");
					for (int i = 0; i < chaterall.size(); i++) {
						if (chaterall.get(i).getUserName().equals(chaters.get(position).getUserName())) {
							Eggplant.db.delete(chaterall.get(i));
						}
					}
					chaterafter = Eggplant.db.findAllByWhere(Chater.class, "statue=222");
					// getView treats position 0 of a friend list as the "新朋友" entry, so a fresh
					// entry of that kind is put back at index 0 after deletion. It is not written
					// to the database.
					Chater chater = new Chater();
					chater.setUserName("新朋友");
					chater.setContext("请求加为好友");
					chater.setLasetime(DataUtil.getTimeMillis());
					chater.setStatue(222);
					chaterafter.add(0, chater);
					addrest(chaterafter, null);
				} else if (chaters.get(position).statue == 333) {
					chaterall = Eggplant.db.findAllByWhere(Chater.class, "statue=333");
					for (int i = 0; i < chaterall.size(); i++) {
						if (chaterall.get(i).getUserName().equals(chaters.get(position).getUserName())) {
							PreferencesUtil.putPreferences(chaterall.get(i).getUserName(), chaterall.get(i).PatientCode,
									context);
							Eggplant.db.delete(chaterall.get(i));
						}
					}
					chaterafter = Eggplant.db.findAllByWhere(Chater.class, "statue=333");
					addrest(chaterafter, null);
				}

				break;
			case R.id.rl_adaptr_message_all:
				// The "新朋友" row opens NewFriendActivity and leaves before the unread reset below.
				if (chaters.get(position).getUserName().equals("新朋友")) {
					intent = new Intent(context, NewFriendActivity.class);
					context.startActivity(intent);
					break;
				}
				// The unread count is cleared and saved before the chat opens, so the badge is
				// gone when the list is next bound.
				Chater chater = (Chater) chaters.get(position);
				chater.setNumber(0);
				Eggplant.db.update(chater);
				intent = new Intent(context, ChatActivity.class);
				// Statue 222 gets a "d_" userId prefix and head-image code 1. Statue 111 gets "p_"
				// with code 0 and its PatientCode as chat_head_photo. Every other statue gets "p_"
				// with code 2 and the displayed name text as chat_head_photo.
				if (chaters.get(position).getStatue() == 111) {
					intent.putExtra("chat_head_photo", chaters.get(position).getPatientCode());
					intent.putExtra("userId", "p_" + chaters.get(position).getUserName());
					intent.putExtra("chat_talk_head_image", 0);
				} else if (chaters.get(position).getStatue() == 222) {
					intent.putExtra("userId", "d_" + chaters.get(position).getUserName());
					intent.putExtra("chat_talk_head_image", 1);
				} else {
					intent.putExtra("userId", "p_" + chaters.get(position).getUserName());
					intent.putExtra("chat_talk_head_image", 2);
					intent.putExtra("chat_head_photo", viewHolder.tv_adapter_message_name_chat.getText().toString());
				}
				intent.putExtra("chat_patient_code", chater.getPatientCode());
				intent.putExtra("chat_true_name", chater.getTruename());
				intent.putExtra("chat_id", chater.getId());
				context.startActivity(intent);
				break;

			}
		}

	}

	/**
	 * Caches the row's child views on first inflation so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RoundedImageView iv_adapter_message_head_chat;
		TextView tv_adapter_message_name_chat;
		TextView tv_adapter_message_context_chat;
		TextView tv_adapter_message_last_chat_time;
		TextView tv_adapter_message_number_chat;
		LinearLayout ll_adapter_message_detele1;
		RelativeLayout rl_adaptr_message_all;
	}
}
