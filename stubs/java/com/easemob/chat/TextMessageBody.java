// Stand-in for Easemob's com.easemob.chat.TextMessageBody: the body of a text message.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	public TextMessageBody(String message) {
		super(message);
	}

	public String getMessage() {
		return content;
	}
}
