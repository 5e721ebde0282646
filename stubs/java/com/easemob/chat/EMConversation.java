// Stand-in for Easemob's com.easemob.chat.EMConversation: the messages exchanged with one user, kept in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String username;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** Nothing here counts unread messages, so there is nothing to reset. */
	public void markAllMessagesAsRead() {
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
	}
}
