// Replacement server: the endpoints of shared/api/core.md (log-in, registration, SMS codes, home page data).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class CoreApi {
	static final int EXPIRES = 7200;
	static final String[] PROFILE = { "UID", "HospitalCode", "WorkerCode", "WorkerName", "UserId", "Image", "HospitalName", "DoctorTitle", "DepartmentName" };

	public static void register() {
		Api.on("/USER/GetPublicKey", Sign.NONCE_TIME, r -> put(Api.ok(), "PublicKey", Crypto.publicKeyText()));
		Api.on("/USER/LOGIN", Sign.NONCE_TIME, CoreApi::login);
		Api.on("/USER/UpdateToken", Sign.MAP, CoreApi::updateToken);
		Api.on("/USER/SMSSENDCHECKCODE", Sign.NONCE_TIME, CoreApi::sendCode);
		Api.on("/USER/CHECKCHECKCODE", Sign.NONCE_TIME, r -> {
			code(r, r.str("SendType"));
			return Api.ok();
		});
		Api.on("/USER/REGISTER_1_1", Sign.NONCE_TIME, CoreApi::registerUser);
		Api.on("/USER/SetFindPwd", Sign.NONCE_TIME, CoreApi::setFindPwd);
		Api.on("/USER/CHECKUSERNAME", r -> taken(r.str("UserName"), "") ? Api.fail(-1, "该登录名已被使用") : Api.ok());
		Api.on("/USER/PERFECTINFORMATION", r -> {
			put(r.need(), "WorkerName", r.str("Name"), "Sex", r.str("Sex"), "BirthDate", r.str("BirthDate"));
			return Api.ok();
		});
		Api.on("/USER/DailyActivity", CoreApi::dailyActivity);
		Api.on("/DoctorFriends/UpdateGps", r -> {
			JsonObject d = put(r.need(), "GpsTime", Store.now());
			d.add("Longitude", r.body.get("Longitude"));
			d.add("Latitude", r.body.get("Latitude"));
			return Api.ok();
		});
		Api.on("/WXPatientUser/FindCorrelation", CoreApi::findCorrelation);
		Api.on("/Booking/GetPatientBookingList", CoreApi::bookingList);
		Api.on("/DoctorFriends/GetValidationList", CoreApi::validationList);
		Api.on("/FocusPic/GetFocusPic", r -> {
			r.need();
			return list(Api.ok(), "FocusPicList", Store.where("focusPics", "FoucsPicType", r.str("FoucsPicType")));
		});
		Api.on("/HomePage/GetHomeRecommend", CoreApi::homeRecommend);
		Api.on("/CaseShare/GetDiseaseTypeList", r -> list(Api.ok(), "diseaseTypeList", Store.table("diseaseTypes")));
		Api.on("/News/GetNewsCategoryList", r -> list(Api.ok(), "NewsCategoryList", Store.table("newsCategories")));
		Api.on("/Video/GetVideoCategoryList", r -> list(Api.ok(), "VideoCategoryList", Store.table("videoCategories")));
	}

	/** Access tokens the caller may sign with (current and previous), "" when the UID has none. */
	static List<String> tokens(String uid) {
		List<String> out = new ArrayList<>();
		JsonObject s = Store.byField("sessions", "UID", uid);
		for (String k : new String[] { "Token", "PrevToken" })
			if (s != null && s.has(k)) out.add(s.get(k).getAsString());
		if (out.isEmpty()) out.add("");
		return out;
	}

	// ---- log-in ----

	static JsonObject login(Req r) throws Exception {
		String name = r.str("LoginUserName").trim();
		JsonObject d = Store.byField("doctors", "WorkerCode", name);
		if (d == null && !name.isEmpty()) d = Store.byField("doctors", "Tel", name);
		String plain = password(r, "Password");
		if (d == null || !Crypto.md5(plain).equals(Api.text(d.get("Password")))) return Api.fail(-1, "用户名或密码错误");
		return session(d, plain);
	}

	/** A new permanent token for the doctor (older sessions end), answered with the profile. */
	static JsonObject session(JsonObject d, String plain) throws Exception {
		String uid = Api.text(d.get("UID")), permanent = Crypto.token();
		JsonObject ended = Store.byField("sessions", "UID", uid);
		if (ended != null) Store.table("endedSessions").add(ended);
		Store.table("sessions").remove(ended);
		Store.table("sessions").add(put(new JsonObject(), "UID", uid, "Permanent", permanent));
		JsonObject out = Api.ok();
		for (String k : PROFILE) out.addProperty(k, Api.text(d.get(k)));
		out.addProperty("AccessToken", Crypto.aesEncrypt(permanent, Crypto.passwordKey(plain)));
		return out;
	}

	static String password(Req r, String field) {
		try {
			return Crypto.rsaDecrypt(r.str(field));
		} catch (Exception e) {
			throw new Api.Fail(1, "密码解密失败");
		}
	}

	static JsonObject updateToken(Req r) throws Exception {
		JsonObject d = r.doctor(), s = Store.byField("sessions", "UID", r.str("UID"));
		String name = r.str("LoginUserName");
		if (d == null || s == null || !name.isEmpty() && !name.equals(Api.text(d.get("WorkerCode"))) && !name.equals(Api.text(d.get("Tel"))))
			return Api.fail(2, "该账号已在别处登录");
		String token = Crypto.token();
		if (s.has("Token")) s.add("PrevToken", s.get("Token"));
		s.addProperty("Token", token);
		JsonObject out = put(Api.ok(), "AccessToken", Crypto.aesEncrypt(token, s.get("Permanent").getAsString()));
		out.addProperty("Expires", EXPIRES);
		return out;
	}

	// ---- SMS codes, registration, password reset ----

	static JsonObject sendCode(Req r) {
		String tel = r.str("Tel"), type = r.str("SendType");
		if (!tel.matches("1\\d{10}")) return Api.fail(-1, "手机号有误");
		boolean known = Store.byField("doctors", "Tel", tel) != null;
		if (known && !type.equals("1")) return Api.fail(-1, "该手机号已注册");
		if (!known && type.equals("1")) return Api.fail(-1, "该手机号未注册");
		String code = String.format("%06d", Crypto.RANDOM.nextInt(1000000));
		List<JsonObject> codes = Store.table("checkCodes");
		codes.removeAll(Store.where("checkCodes", "Key", tel + "/" + type));
		JsonObject row = put(new JsonObject(), "Key", tel + "/" + type, "Code", code);
		row.addProperty("Until", System.currentTimeMillis() + 10 * 60 * 1000);
		codes.add(row);
		System.out.println("server: SMS code for " + tel + " (SendType " + type + "): " + code);
		return Api.ok();
	}

	/** The stored code row for (Tel, type) matching CheckCode and not expired, or ErrorCode -1. */
	static JsonObject code(Req r, String type) {
		JsonObject row = Store.byField("checkCodes", "Key", r.str("Tel") + "/" + type);
		if (row == null || !row.get("Code").getAsString().equals(r.str("CheckCode")) || row.get("Until").getAsLong() < System.currentTimeMillis())
			throw new Api.Fail(-1, "验证码错误或已过期");
		return row;
	}

	static boolean taken(String workerCode, String tel) {
		return Store.byField("doctors", "WorkerCode", workerCode) != null || !tel.isEmpty() && Store.byField("doctors", "Tel", tel) != null;
	}

	static JsonObject registerUser(Req r) throws Exception {
		JsonObject row = code(r, "0");
		String login = r.str("WorkerCode").trim(), plain = password(r, "Pwd");
		if (login.isEmpty() || r.str("Name").isEmpty() || r.str("HospitalName").isEmpty()) return Api.fail(1, "参数错误");
		if (taken(login, "")) return Api.fail(-1, "该登录名已被使用");
		if (taken("", r.str("Tel"))) return Api.fail(-1, "该手机号已注册");
		String hospital = "H" + Store.newId();
		Store.table("hospitals").add(put(new JsonObject(), "HospitalCode", hospital, "HospitalName", r.str("HospitalName"), "AddDateTime", Store.now()));
		JsonObject d = put(new JsonObject(), "UID", Store.newId(), "UserId", Store.newId(), "WorkerCode", login, "WorkerName", r.str("Name"),
				"HospitalCode", hospital, "HospitalName", r.str("HospitalName"), "Tel", r.str("Tel"), "Sex", r.str("Sex"),
				"BirthDate", r.str("BirthDate"), "Password", Crypto.md5(plain), "Image", r.url("/Static/Images/head.png"),
				"DoctorTitle", "", "DepartmentName", "", "RegCode", r.str("RegCode"), "AddDateTime", Store.now());
		Store.table("doctors").add(d);
		Store.table("checkCodes").remove(row);
		return session(d, plain);
	}

	static JsonObject setFindPwd(Req r) {
		JsonObject row = code(r, "1"), d = Store.byField("doctors", "Tel", r.str("Tel"));
		if (d == null) return Api.fail(-1, "该手机号未注册");
		if (!r.str("Pwd").matches("[0-9a-f]{32}")) return Api.fail(1, "参数错误");
		d.addProperty("Password", r.str("Pwd"));
		Store.table("checkCodes").remove(row);
		return Api.ok();
	}

	// ---- logged-in calls ----

	static JsonObject dailyActivity(Req r) {
		String uid = Api.text(r.need().get("UID")), day = Store.now().substring(0, 10);
		for (JsonObject a : Store.where("dailyActivity", "UID", uid))
			if (Api.text(a.get("Date")).equals(day)) return Api.ok();
		Store.table("dailyActivity").add(put(new JsonObject(), "UID", uid, "Date", day));
		return Api.ok();
	}

	/** PatientCode of the clinic's patient linked to that chat user (absent = not linked). */
	static JsonObject findCorrelation(Req r) {
		String hospital = Api.text(r.need().get("HospitalCode")), user = r.str("WXPatientUserOpenId").replaceFirst("^p_", "");
		JsonObject out = Api.ok();
		for (JsonObject p : Store.where("patients", "HospitalCode", hospital))
			if (!user.isEmpty() && user.equals(Api.text(p.get("WXPatientUserOpenId")))) out.add("PatientCode", p.get("PatientCode"));
		return out;
	}

	/** The clinic's bookings on Date, and (IsGetDate "true") the days of that month that have bookings. */
	static JsonObject bookingList(Req r) {
		String hospital = Api.text(r.need().get("HospitalCode")), date = r.str("Date");
		JsonArray list = new JsonArray(), days = new JsonArray();
		List<JsonObject> rows = new ArrayList<>(Store.where("bookings", "HospitalCode", hospital));
		rows.sort(Comparator.comparing(b -> Api.text(b.get("Date"))));
		for (JsonObject b : rows) {
			String day = Api.text(b.get("Date")).replaceFirst("T.*", "");
			if (day.length() >= 7 && date.length() >= 7 && day.startsWith(date.substring(0, 7)) && !days.contains(new JsonPrimitive(day)))
				days.add(day);
			if (!day.equals(date.length() > 10 ? date.substring(0, 10) : date)) continue;
			JsonObject o = b.deepCopy(), p = Store.byField("patients", "PatientCode", Api.text(b.get("PatientCode")));
			for (String k : new String[] { "PatientName", "Sex", "Age", "Tel", "Image" })
				if (!o.has(k)) o.addProperty(k, p == null ? "" : Api.text(p.get(k)));
			list.add(o);
		}
		JsonObject out = Api.ok();
		out.add("BookDate", "true".equals(r.str("IsGetDate")) ? days : new JsonArray());
		out.add("bookingList", "false".equals(r.str("IsGetList")) ? new JsonArray() : list);
		return out;
	}

	/** Friend requests addressed to the caller, newest first, with the requesting doctor's profile. */
	static JsonObject validationList(Req r) {
		String me = Api.text(r.need().get("WorkerCode"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject v : Store.where("validations", "FriendWorkerCode", me)) {
			JsonObject d = Store.byField("doctors", "WorkerCode", Api.text(v.get("WorkerCode")));
			JsonObject o = put(new JsonObject(), "WorkerCode", Api.text(v.get("WorkerCode")), "Validation", Api.text(v.get("Validation")),
					"AddDateTime", Api.text(v.get("AddDateTime")));
			for (String k : new String[] { "WorkerName", "Sex", "HeadImageUrl", "Signature", "State", "DoctorTitle", "HospitalName" })
				o.addProperty(k, d == null ? "" : Api.text(d.get(k)));
			if (d != null && o.get("HeadImageUrl").getAsString().isEmpty()) o.addProperty("HeadImageUrl", Api.text(d.get("Image")));
			rows.add(0, o);
		}
		return put(Api.ok(), "validationList", Store.page(rows, r));
	}

	static JsonObject homeRecommend(Req r) {
		String me = Api.text(r.need().get("WorkerCode"));
		List<JsonObject> cases = new ArrayList<>(), news = new ArrayList<>(), videos = new ArrayList<>();
		for (JsonObject c : Store.where("casesShares", "OpennessDegree", "1")) cases.add(0, favourite(c, "CaseShare", Api.text(c.get("Id")), me));
		for (JsonObject n : Store.table("news")) news.add(0, favourite(n, "News", Api.text(n.get("ID")), me));
		for (JsonObject v : Store.table("videos")) videos.add(0, v);
		JsonObject out = Api.ok();
		// four of each kind a page
		int index = r.num("PageIndex", 1);
		out.add("CaseShareList", Store.page(cases, index, 4));
		out.add("NewsList", Store.page(news, index, 4));
		out.add("VideoList", Store.page(videos, index, 4));
		return out;
	}

	/** A copy of row with IsFavorite for the caller (table "favourites": Type, TargetId, WorkerCode). */
	static JsonObject favourite(JsonObject row, String type, String id, String me) {
		JsonObject o = row.deepCopy();
		o.addProperty("IsFavorite", "0");
		for (JsonObject f : Store.where("favourites", "TargetId", id))
			if (type.equals(Api.text(f.get("Type"))) && me.equals(Api.text(f.get("WorkerCode")))) o.addProperty("IsFavorite", "1");
		if (!o.has("AttachmentList") && type.equals("CaseShare")) o.add("AttachmentList", new JsonArray());
		return o;
	}

	// ---- small helpers ----

	static JsonArray first(List<JsonObject> rows, int n) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < Math.min(n, rows.size()); i++) a.add(rows.get(i));
		return a;
	}

	static JsonObject list(JsonObject out, String key, List<JsonObject> rows) {
		return put(out, key, first(rows, rows.size()));
	}

	/** Adds key/value pairs (strings, or JsonElements) to o and returns it. */
	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof JsonElement e) o.add((String) kv[i], e);
			else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
		return o;
	}
}
