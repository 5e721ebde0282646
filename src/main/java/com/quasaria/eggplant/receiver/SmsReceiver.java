/*
 * Pulls a code out of incoming SMS messages and writes it into the EditText given at construction.
 * For each PDU with a non-empty sender, onReceive asks PhoneNumber.patternCode for a code, stores
 * it in validateCode and posts message 0. handleMessage forwards that message to
 * onHandlerListener, which copies validateCode into the field.
 */
package com.quasaria.eggplant.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import com.quasaria.eggplant.util.PhoneNumber;

@SuppressLint("HandlerLeak")
public class SmsReceiver extends BroadcastReceiver {
	
	/**
	 * Created without a Looper argument, this Handler binds to the looper of the thread that
	 * constructs the receiver, so setText runs on that thread rather than inside onReceive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onHandlerListener(msg);
		}
	};
	private String validateCode;
	private EditText et;

	public SmsReceiver(EditText et) {
		super();
		this.et = et;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// 获得短信的所有内容
		Object[] objs = (Object[]) bundle.get("pdus");
		for (Object obj : objs) {
			byte[] pdu = (byte[]) obj;
			SmsMessage sms = SmsMessage.createFromPdu(pdu);

			// 获得短信内容和发短信的电话号码
			String message = sms.getMessageBody();
			String from = sms.getOriginatingAddress();
			if (!TextUtils.isEmpty(from)) {
				// 从短信内容中提取验证码
				String code = PhoneNumber.patternCode(message);
				if (!TextUtils.isEmpty(code)) {
					validateCode = code;
					handler.sendEmptyMessage(0);
				}
			}
		}

	}

	private void onHandlerListener(Message msg) {
		switch (msg.what) {
		case 0:
			et.setText(validateCode);
			break;

		default:
			break;
		}
	}
}
