// Stand-in for Easemob's com.easemob.chat.EMMessage: one chat message, sent or received through the relay.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, LOCATION, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	Type type;
	MessageBody body;
	String msgId = UUID.randomUUID().toString();
	String from;
	String to;
	long msgTime = System.currentTimeMillis();
	final Map<String, String> attributes = new HashMap<String, String>();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	/** The other party: the sender of a received message, the receiver of a sent one. */
	public String getUserName() {
		return direct == Direct.RECEIVE ? from : to;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}
}
