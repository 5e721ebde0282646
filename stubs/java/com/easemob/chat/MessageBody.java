// Stand-in for Easemob's com.easemob.chat.MessageBody: a message's content (text, or the url/address of an
// image, voice or location message, as the relay carries it).
package com.easemob.chat;

public class MessageBody {

	final String content;

	MessageBody(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return content;
	}
}
