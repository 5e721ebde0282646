// Stand-in for Easemob's com.easemob.chat.EMChatManager: a small client of the replacement server's chat relay
// (http://chat.relay.example/easemob/{login,send,poll}, JSON). While logged in a background thread polls every
// second; received messages go into their conversation and reach the registered listeners on the main thread.
package com.easemob.chat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

public class EMChatManager {

	private static final String RELAY = "http://chat.relay.example/easemob/";
	private static final EMChatManager instance = new EMChatManager();

	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	final Set<String> blackList = Collections.synchronizedSet(new HashSet<String>());
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** The app process starts: a new chat session, with no user, listener, conversation or blacklist carried over. */
	public void init(Context context) {
		currentUser = null;
		blackList.clear();
		synchronized (listeners) {
			listeners.clear();
		}
		conversations.clear();
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = post("login", new JSONObject().put("user", username).put("password", password));
					if (!answer.optBoolean("ok")) {
						// Every failure here reports code -1, whereas the real SDK passes distinct
						// EMError codes.
						callback.onError(-1, answer.optString("error"));
						return;
					}
					if (!username.equals(currentUser)) {
						currentUser = username;
						startPolling(username);
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.toString());
				}
			}
		}).start();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Conversations live in memory for the session, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMConversation getConversation(String username) {
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		message.from = currentUser;
		message.direct = EMMessage.Direct.SEND;
		getConversation(message.to).addMessage(message);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (message.from == null) {
						throw new IllegalStateException("not logged in to the chat server");
					}
					// Only the body's content string goes to the relay, whatever the message type,
					// with no file upload such as the real SDK does for image or voice messages.
					JSONObject json = new JSONObject().put("from", message.from).put("to", message.to)
							.put("type", message.type.name().toLowerCase()).put("body", message.body.content)
							.put("msgId", message.msgId).put("time", message.msgTime).put("attributes", new JSONObject(message.attributes));
					if (!post("send", json).optBoolean("ok")) {
						throw new IllegalStateException("the relay refused the message");
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.toString());
				}
			}
		}).start();
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (listeners) {
			listeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void startPolling(final String username) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (username.equals(currentUser)) {
					try {
						JSONArray messages = post("poll", new JSONObject().put("user", username)).optJSONArray("messages");
						for (int i = 0; messages != null && i < messages.length(); i++) {
							receive(messages.getJSONObject(i));
						}
					} catch (Exception e) {
						Log.w("EMChatManager", "poll: " + e);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "easemob-poll").start();
	}

	private void receive(JSONObject json) throws Exception {
		EMMessage.Type type;
		try {
			type = EMMessage.Type.valueOf(json.optString("type", "txt").toUpperCase());
		} catch (IllegalArgumentException e) {
			type = EMMessage.Type.TXT;
		}
		final EMMessage message = new EMMessage(type, EMMessage.Direct.RECEIVE);
		message.from = json.getString("from");
		if (blackList.contains(message.from)) {
			return;
		}
		message.to = json.optString("to", currentUser);
		message.msgId = json.optString("msgId", message.msgId);
		message.msgTime = json.optLong("time", message.msgTime);
		String body = json.optString("body");
		message.body = type == EMMessage.Type.TXT ? new TextMessageBody(body) : new MessageBody(body);
		JSONObject attributes = json.optJSONObject("attributes");
		for (Iterator<String> keys = attributes != null ? attributes.keys() : null; keys != null && keys.hasNext();) {
			String key = keys.next();
			message.attributes.put(key, attributes.optString(key));
		}
		getConversation(message.from).addMessage(message);
		main.post(new Runnable() {
			@Override
			public void run() {
				EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
				Map<EMEventListener, List<EMNotifierEvent.Event>> copy;
				synchronized (listeners) {
					copy = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>(listeners);
				}
				for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : copy.entrySet()) {
					if (e.getValue().contains(event.getEvent())) {
						e.getKey().onEvent(event);
					}
				}
			}
		});
	}

	private static JSONObject post(String action, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RELAY + action).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return new JSONObject(bytes.size() > 0 ? bytes.toString("UTF-8") : "{}");
		} finally {
			c.disconnect();
		}
	}
}
