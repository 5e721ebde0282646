// Stand-in for Easemob's com.easemob.chat.EMContactManager: contacts are the users chatted with; the blacklist
// is kept by the client, which drops messages from blacklisted users.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		check();
		return new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet());
	}

	public void addUserToBlackList(String username, boolean both) throws EaseMobException {
		check();
		EMChatManager.getInstance().blackList.add(username);
	}

	public void deleteUserFromBlackList(String username) throws EaseMobException {
		check();
		EMChatManager.getInstance().blackList.remove(username);
	}

	private void check() throws EaseMobException {
		if (EMChatManager.getInstance().getCurrentUser() == null) {
			throw new EaseMobException("not logged in to the chat server");
		}
	}
}
