package com.quasaria.eggplant.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class SendcodeUtil {

	public interface BeforeRegister {
		void BeforeRegister(int code);
	}

	private BeforeRegister listener;

	public void setListener(BeforeRegister listener) {
		this.listener = listener;
	}

	/**
	 * Asks the server to text a verification code to tel; sendType is the SendType of the later
	 * CHECKCHECKCODE (0 register, 1 forgotten password). The listener gets the ErrorCode, or -1
	 * when the request fails.
	 */
	public void Sendcode(String tel, String url, final Context context, int sendType) {
		// Nonce and timestamp are read once each, so the signature is built from the same values
		// that are sent.
		String Nonce = EncryptUtil.getNonce();
		String Timestamp = EncryptUtil.getTime();
		JsonObject json = new JsonObject();
		json.addProperty("ToKenType", 0);
		json.addProperty("Tel", tel);
		json.addProperty("SendType", sendType);
		json.addProperty("Nonce", Nonce);
		json.addProperty("Timestamp", Timestamp);
		json.addProperty("Signature", EncryptUtil.getSign(Nonce, Timestamp));
		Ion.with(context).load(url).setJsonObjectBody(json).asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception e, JsonObject result) {
						// -1 stands for no answer: a network error or an empty body.
						int code = -1;
						if (e == null && result != null) {
							code = result.get("ErrorCode").getAsInt();
							// Only a non-zero ErrorCode shows the server's message, but the
							// listener hears every outcome.
							if (code != 0) {
								ToastUtils.show(context, result.get("ErrorMessage").getAsString());
							}
						}
						// The listener is read when the answer arrives, so setting it after
						// Sendcode still takes effect.
						if (listener != null) {
							listener.BeforeRegister(code);
						}
					}
				});
	}
}
