/*
 * Runs one chat conversation with the account userId. Messages come from the chat SDK's
 * conversation and are redrawn whenever this screen resumes, a message from this peer arrives, or
 * a message is sent. Each sent text carries the doctor's saved profile fields as attributes.
 * Sending also updates the local Chater row for chat_id and broadcasts the change. A local
 * broadcast receiver either switches the screen to linked-patient mode or sends selected records
 * as messages. The peer's head image is fetched after a token check, and the action bar depends on
 * talk.
 */
package com.quasaria.eggplant.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.quasaria.eggplant.Eggplant;
import com.quasaria.eggplant.R;
import com.quasaria.eggplant.base.BaseActivity;
import com.quasaria.eggplant.message.entity.Chater;
import com.quasaria.eggplant.messageinfo.activity.MSGPatientInfoActivity;
import com.quasaria.eggplant.util.Constant;
import com.quasaria.eggplant.util.DataUtil;
import com.quasaria.eggplant.util.EncryptUtil;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.util.SmileUtils;
import com.quasaria.eggplant.util.ToastUtils;
import com.quasaria.eggplant.util.UpdataTokenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天：userId 为对方的聊天账号（"d_"医生 / "p_"患者），chat_talk_head_image 0 已关联患者、1 医生好友、2 未关联患者
 */
public class ChatActivity extends BaseActivity implements EMEventListener {
	/** 随消息发送的本人信息，键与偏好设置中的键相同 */
	private static final String[] DOCTOR_KEYS = { Constant.AEE_DOCTOR_HEADER_IMG, Constant.AEE_DOCTOR_NAME,
			Constant.AEE_DOCTOR_CODE, Constant.AEE_DOCTOR_HOSPITAL_NAME, Constant.AEE_DOCTOR_DEPARTMENT_NAME,
			Constant.AEE_DOCTOR_POSITION };
	/**
	 * Indexed by the chat_type of a record broadcast, 1 to 3; index 0 is never used.
	 */
	private static final String[] RECORD_NAMES = { "", "消费记录", "预约记录", "病历" };
	private String userId, patientCode;
	/**
	 * chat_id is the id of this peer's Chater row in the afinal database; with no row, send
	 * updates nothing there.
	 */
	private int talk, chat_id;
	private ListView lv_chat;
	private EditText et_chat_content;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	/**
	 * Both stay null until loaded, and rows then keep the image from the layout.
	 */
	private Bitmap otherHead, myHead;
	private ChatAdapter adapter = new ChatAdapter();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("chat_type", 0);
			if (type == 5) {
				// 患者已关联
				Chater chater = Eggplant.db.findById(chat_id, Chater.class);
				if (chater != null) {
					patientCode = chater.getPatientCode();
				}
				talk = 0;
				showActions();
			} else if (type >= 1 && type <= 3) {
				// 把选中的记录发给患者
				List<String> time = intent.getStringArrayListExtra("time");
				List<String> name = intent.getStringArrayListExtra("name");
				List<String> event = intent.getStringArrayListExtra("event");
				List<String> id = intent.getStringArrayListExtra("Id");
				// name and event are read at the same index as time, so they need at least as many
				// items. Example: type 2 with time "10:00", name "A" and event "B" sends
				// "预约记录：10:00 A B" with attributes chat_type "2" and Id, or "" when no id is at
				// that index.
				for (int i = 0; time != null && i < time.size(); i++) {
					send(RECORD_NAMES[type] + "：" + time.get(i) + " " + name.get(i) + " " + event.get(i),
							"chat_type", "" + type, "Id", id != null && i < id.size() ? id.get(i) : "");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		// With no extra, the peer is treated as a doctor friend, so neither action bar shows.
		talk = intent.getIntExtra("chat_talk_head_image", 1);
		chat_id = intent.getIntExtra("chat_id", 0);
		patientCode = intent.getStringExtra("chat_head_photo");
		// chat_head_photo is used as the patient code only for a linked patient; otherwise
		// chat_patient_code is used, and it may be null.
		if (talk != 0 || patientCode == null) {
			patientCode = intent.getStringExtra("chat_patient_code");
		}
		initHeader();
		initWidget();
		setWidgetState();
		// From Android 13 a runtime receiver states whether other apps may reach it; this one only
		// takes broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter("chat_receiver_action"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter("chat_receiver_action"));
		}
		loadHeads();
	}

	@Override
	public void initHeader() {
		inittHeaderWidget();
		String name = getIntent().getStringExtra("chat_true_name");
		// Without a true name, the title is userId minus its two-character prefix, e.g. "p_abc"
		// gives "abc".
		setTitle(name != null ? name : userId.substring(2));
		addIMGLeftListener(this);
	}

	@Override
	public void initWidget() {
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		lv_chat.setAdapter(adapter);
	}

	@Override
	public void setWidgetState() {
		int[] ids = { R.id.tv_chat_send, R.id.tv_chat_cost, R.id.tv_chat_book, R.id.tv_chat_case, R.id.tv_chat_relate,
				R.id.tv_chat_patient_info };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		showActions();
	}

	/**
	 * 已关联患者可发送消费/预约/病历记录；未关联患者可关联或查看资料；医生好友无操作
	 */
	private void showActions() {
		findViewById(R.id.ll_chat_linked).setVisibility(talk == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_chat_unlinked).setVisibility(talk == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 对方头像：医生好友 GetDoctorFriend，患者 GetWXPatient；本人头像取登录时保存的地址
	 */
	private void loadHeads() {
		// The own head loads at once from the address saved at login; the peer's head waits for
		// the token check.
		loadHead(PreferencesUtil.getPreferences(Constant.AEE_DOCTOR_HEADER_IMG, "", this), false);
		UpdataTokenUtil updataTokenUtil = new UpdataTokenUtil();
		updataTokenUtil.setUpdataTokeListener(new UpdataTokenUtil.UpdataToken() {
			@Override
			public String UpdataToken(String token) {
				String name = userId.substring(2);
				// The prefix picks both the key and the endpoint. Example: "d_12" posts
				// FriendCode=12 to /DoctorFriends/GetDoctorFriend. The key goes into map as well
				// as json so the signature covers it.
				String key = userId.startsWith("d_") ? "FriendCode" : "WXPatientUserOpenId";
				initjson();
				map.put(key, name);
				json.addProperty(key, name);
				json.addProperty("Signature", EncryptUtil.getSign1(map));
				Ion.with(ChatActivity.this)
						.load(Constant.SERVICE_URL + (userId.startsWith("d_") ? "/DoctorFriends/GetDoctorFriend" : "/WXPatientUser/GetWXPatient"))
						.setJsonObjectBody(json).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
							@Override
							public void onCompleted(Exception e, JsonObject result) {
								// A failure, an error code, or a missing or null Image keeps the
								// default peer head.
								if (e == null && result.get("ErrorCode").getAsInt() == 0 && result.has("Image")
										&& !result.get("Image").isJsonNull()) {
									loadHead(result.get("Image").getAsString(), true);
								}
							}
						});
				return token;
			}
		});
		updataTokenUtil.IsTokenEfficacy(this);
	}

	private void loadHead(String url, final boolean other) {
		if (url == null || "".equals(url)) {
			return;
		}
		Ion.with(this).load(url).asBitmap().setCallback(new FutureCallback<Bitmap>() {
			@Override
			public void onCompleted(Exception e, Bitmap result) {
				// A failed load gives no bitmap and changes nothing; success redraws the rows so
				// every visible one gets the head.
				if (result != null) {
					if (other) {
						otherHead = result;
					} else {
						myHead = result;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// New-message events reach this screen only while it is resumed. The refresh here picks up
		// messages that arrived while it was paused.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		EMMessage message = (EMMessage) event.getData();
		// Only messages from this peer redraw the list; other conversations are left unread here.
		if (userId.equals(message.getUserName())) {
			refresh();
		}
	}

	private void refresh() {
		// The list is replaced with the conversation's messages, and they are all marked read
		// because the user now sees them.
		messages = EMChatManager.getInstance().getConversation(userId).getAllMessages();
		EMChatManager.getInstance().getConversation(userId).markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		lv_chat.setSelection(messages.size() - 1);
	}

	/**
	 * 发送文字消息，附带本人信息，并更新会话列表中的最后一条
	 */
	private EMMessage send(String text) {
		return send(text, new String[0]);
	}

	/**
	 * 同上，另附带以键、值交替给出的属性
	 */
	private EMMessage send(String text, String... attrs) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(userId);
		// Every sent message carries the six profile values from preferences, using "" for any
		// that is unset.
		for (String key : DOCTOR_KEYS) {
			message.setAttribute(key, PreferencesUtil.getPreferences(key, "", this));
		}
		// attrs holds alternating keys and values, so ("chat_type", "2", "Id", "x") sets two
		// attributes; an unpaired last key is dropped.
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			message.setAttribute(attrs[i], attrs[i + 1]);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				// The toast is posted to the UI thread rather than shown from the callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(ChatActivity.this, "发送失败");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Stores the text and time as the row's latest message and broadcasts
		// "course_receiver_action" so listeners can update the conversation list.
		Chater chater = Eggplant.db.findById(chat_id, Chater.class);
		if (chater != null) {
			chater.setContext(text);
			chater.setLasetime(DataUtil.getTimeMillis());
			Eggplant.db.update(chater);
			sendBroadcast(new Intent("course_receiver_action"));
		}
		// Redraws at once so the sent message appears without waiting for an event.
		refresh();
		return message;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_chat_send:
			String text = et_chat_content.getText().toString().trim();
			// Blank or whitespace-only input sends nothing, and the field is not cleared.
			if (!"".equals(text)) {
				send(text);
				et_chat_content.setText("");
			}
			return;
		case R.id.tv_chat_cost:
		case R.id.tv_chat_book:
		case R.id.tv_chat_case:
			intent = new Intent(this, CaseTypeActivity.class);
			intent.putExtra(CaseTypeActivity.CASE_TYPE_CODE, patientCode == null ? "" : patientCode);
			// The three record buttons open the same screen; CASE_TYPE 1, 2 and 3 match the
			// receiver's chat_type and RECORD_NAMES.
			intent.putExtra(CaseTypeActivity.CASE_TYPE,
					v.getId() == R.id.tv_chat_cost ? 1 : v.getId() == R.id.tv_chat_book ? 2 : 3);
			break;
		case R.id.tv_chat_relate:
			intent = new Intent(this, RelateActivity.class);
			intent.putExtra(RelateActivity.RELATE_USERNAME, userId);
			break;
		case R.id.tv_chat_patient_info:
			intent = new Intent(this, MSGPatientInfoActivity.class);
			intent.putExtra(MSGPatientInfoActivity.OPENID, userId.substring(2));
			break;
		// Any other view routed here, such as the header's left image registered in initHeader,
		// closes the chat.
		default:
			finish();
			return;
		}
		startActivity(intent);
	}

	/**
	 * 消息列表：对方的消息头像在左，本人的在右
	 */
	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat, null);
			}
			EMMessage message = messages.get(position);
			// Rows are reused, so the side, both head visibilities and the gravity are set on
			// every call.
			boolean mine = message.direct == EMMessage.Direct.SEND;
			ImageView other = (ImageView) convertView.findViewById(R.id.iv_chat_item_other);
			ImageView me = (ImageView) convertView.findViewById(R.id.iv_chat_item_mine);
			other.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
			me.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
			if (otherHead != null) {
				other.setImageBitmap(otherHead);
			}
			if (myHead != null) {
				me.setImageBitmap(myHead);
			}
			TextView content = (TextView) convertView.findViewById(R.id.tv_chat_item_content);
			content.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			switch (message.getType()) {
			// Only text messages show their content, with emoticons rendered as spans; image,
			// voice and location messages show a placeholder label.
			case TXT:
				content.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
				break;
			case IMAGE:
				content.setText("[图片]");
				break;
			case VOICE:
				content.setText("[语音]");
				break;
			case LOCATION:
				content.setText("[位置]");
				break;
			default:
				content.setText("" + message.getBody());
				break;
			}
			return convertView;
		}
	}
}
