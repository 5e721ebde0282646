// Replacement server: message relay standing in for the Easemob chat service (used by the easemob stand-in in stubs/java).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

final class Relay {
	static void register() {
		Api.on("/easemob/login", Sign.NONE, Relay::login);
		Api.on("/easemob/send", Sign.NONE, r -> {
			if (r.str("to").isEmpty()) return answer(false, "no receiver");
			Store.table("chatMessages").add(r.body.deepCopy());
			return answer(true, null);
		});
		Api.on("/easemob/poll", Sign.NONE, r -> {
			List<JsonObject> waiting = Store.where("chatMessages", "to", r.str("user"));
			Store.table("chatMessages").removeAll(waiting);
			JsonObject out = new JsonObject();
			JsonArray a = new JsonArray();
			waiting.forEach(a::add);
			out.add("messages", a);
			return out;
		});
	}

	/** "d_" + WorkerCode of a doctor with password MD5(MD5(WorkerCode)) (LoginActivity/UserInfoActivity pass WorkerCode as the UID), or a user in table chatUsers. */
	static JsonObject login(Req r) {
		String user = r.str("user"), password = r.str("password");
		JsonObject known = Store.byField("chatUsers", "user", user);
		if (known != null) return answer(password.equals(Api.text(known.get("password"))), "wrong password");
		JsonObject d = user.startsWith("d_") ? Store.byField("doctors", "WorkerCode", user.substring(2)) : null;
		if (d == null) return answer(false, "unknown user");
		return answer(password.equals(Crypto.md5(Crypto.md5(Api.text(d.get("WorkerCode"))))), "wrong password");
	}

	static JsonObject answer(boolean ok, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("ok", ok);
		if (!ok) o.addProperty("error", error);
		return o;
	}
}
