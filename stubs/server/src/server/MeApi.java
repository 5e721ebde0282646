// Replacement server: the endpoints of shared/api/me.md (profile, settings, certification, favourites, friends,
// points and tasks, shop goods, orders, addresses) and the goods-list / point-rule pages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class MeApi {
	/** Milliseconds a submitted certification stays "in review" (state 0) before it is passed (state 1). */
	static final long REVIEW = 5000;
	static final String[] ADDRESS = { "Receiver", "Phone", "Phone2", "Province", "City", "Area", "Street", "_Address" };
	static final String[] HOSPITAL = { "HospitalName", "Province", "City", "Area", "FullAddress", "Address", "ContactPerson", "ContactPhone",
			"Tel", "Email", "QQ", "BusinessLicenseNumber", "BusinessLicenseImage", "ReservationPhone", "HospitalLogo" };

	public static void register() {
		// profile and settings
		Api.on("/WorkerCenter/GetMe_1_2", MeApi::me);
		Api.on("/WorkerCenter/SetMe_1_2", MeApi::setMe);
		Api.on("/WorkerCenter/UploadBackgroundImage", Sign.NONCE_TIME, r -> {
			String url = r.files.isEmpty() ? "" : r.saveFile(r.files.keySet().iterator().next());
			if (url.isEmpty()) return Api.fail(-1, "请选择图片");
			r.need().addProperty("BackgroundImage", url);
			return CoreApi.put(Api.ok(), "BackgroundImage", url);
		});
		Api.on("/WorkerCenter/GetHospital_1_2", MeApi::hospital);
		Api.on("/WorkerCenter/SetHospital_1_2", MeApi::setHospital);
		Api.on("/WorkerCenter/GetAdeptList", r -> adepts(r.need(), false));
		Api.on("/WorkerCenter/GetDoctorAdeptList", r -> adepts(r.need(), true));
		Api.on("/WorkerCenter/SetAdept", MeApi::setAdept);
		Api.on("/WorkerCenter/GetDictDetailNameList", r -> {
			r.need();
			JsonArray a = new JsonArray();
			for (JsonObject o : Store.table("departments")) a.add(text(o, "DictDetailName"));
			return CoreApi.put(Api.ok(), "DictDetailNameList", a);
		});
		Api.on("/WorkerCenter/PhoneAndEmailValidation", r -> {
			JsonObject d = r.need();
			return CoreApi.put(Api.ok(), "IsPhoneValidation", text(d, "Tel").isEmpty() ? "0" : "1", "Phone", text(d, "Tel"),
					"IsEmailValidation", "1".equals(text(d, "IsEmailValidation")) ? "1" : "0", "Email", text(d, "Email"));
		});
		Api.on("/WorkerCenter/UpdateTel", MeApi::updateTel);
		Api.on("/WorkerCenter/UpdateEmail", r -> {
			JsonObject d = r.need();
			if (!r.str("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Api.fail(-1, "请输入正确的邮箱");
			CoreApi.put(d, "Email", r.str("Email"), "IsEmailValidation", "1");
			earn(d, "Email", "");
			return Api.ok();
		});
		Api.on("/WorkerCenter/CheckPassword", r -> r.str("Password").equals(text(r.need(), "Password")) ? Api.ok() : Api.fail(-1, "密码错误"));
		Api.on("/WorkerCenter/UpdatePassword", r -> {
			JsonObject d = r.need();
			if (!r.str("OldPassword").equals(text(d, "Password"))) return Api.fail(-1, "旧密码不正确");
			if (!r.str("NewPassword").matches("[0-9a-f]{32}")) return Api.fail(1, "参数错误");
			d.addProperty("Password", r.str("NewPassword"));
			Store.table("sessions").removeAll(Store.where("sessions", "UID", text(d, "UID")));
			return Api.ok();
		});
		Api.on("/WorkerCenter/SetFeedbackOrReport", r -> {
			JsonObject d = r.need();
			if (r.str("Content").trim().isEmpty()) return Api.fail(-1, "提交意见不能为空");
			Store.table("feedbacks").add(CoreApi.put(new JsonObject(), "ID", Store.newId(), "UserCode", code(d), "SendUserName",
					r.str("SendUserName"), "Type", r.str("Type"), "Content", r.str("Content"), "AddDateTime", CasesApi.nowT()));
			return Api.ok();
		});
		Api.on("/WorkerCenter/GetAllowState", r -> {
			JsonObject d = r.need(), out = Api.ok();
			out.addProperty("AllowSearchMe", flag(d, "AllowSearchMe"));
			out.addProperty("NearbyVisiable", flag(d, "NearbyVisiable"));
			return out;
		});
		Api.on("/WorkerCenter/SetNearbyVisiable", r -> setAllow(r, "NearbyVisiable"));
		Api.on("/WorkerCenter/SetAllowSearchMe", r -> setAllow(r, "AllowSearchMe"));
		Api.on("/USER/UpdateVersion", Sign.NONE, MeApi::version);
		// certification (GetDoctorAuthentication is answered by CasesApi from the same doctor row)
		Api.on("/WorkerCenter/SetDoctorAuthentication_1_41", Sign.NONCE_TIME, MeApi::certify);
		// my cases and favourites
		Api.on("/CaseShare/UpdateCaseShareOpennessDegree", r -> {
			JsonObject c = Store.byField("casesShares", "Id", r.str("Id"));
			if (c == null || !text(c, "AuthorCode").equals(code(r.need()))) return Api.fail(1, "病例不存在");
			if (!r.str("OpennessDegree").matches("[01]")) return Api.fail(-1, "参数错误");
			c.addProperty("OpennessDegree", r.str("OpennessDegree"));
			return Api.ok();
		});
		Api.on("/CaseShare/GetFavoriteCaseShareList", MeApi::favouriteCases);
		// friends
		Api.on("/DoctorFriends/GetDoctorList", MeApi::friendList);
		Api.on("/DoctorFriends/SearchFriendsList", MeApi::searchFriends);
		// points and tasks
		Api.on("/Point/GetPointBalance", r -> CoreApi.put(Api.ok(), "PointBlance", String.valueOf(balance(code(r.need())))));
		Api.on("/Point/GetSignState", r -> {
			JsonObject d = r.need(), out = CoreApi.put(Api.ok(), "PointBlance", String.valueOf(balance(code(d))));
			out.addProperty("SignState", signed(d));
			return out;
		});
		Api.on("/Point/Sign", r -> {
			JsonObject out = Api.ok();
			out.addProperty("SignResult", earn(r.need(), "Sign", ""));
			return out;
		});
		Api.on("/Point/GetPointChangeRecord", r -> {
			List<JsonObject> rows = new ArrayList<>(Store.where("points", "UserCode", code(r.need())));
			Collections.reverse(rows);
			return CoreApi.put(Api.ok(), "pointChangeRecordList", Store.page(rows, r));
		});
		Api.on("/Point/GetEarnPointTypeList", MeApi::tasks);
		// shop, orders, addresses
		Api.on("/OpenApi_User/WhetherAllowPay", r -> {
			JsonObject out = Api.ok();
			out.addProperty("AllowPay", state(r.need()) == 1);
			return out;
		});
		Api.on("/OpenApi_Goods/GetGoodsDetail", r -> {
			JsonObject d = r.need(), g = Store.byField("goods", "ID", r.str("ID"));
			return g == null ? Api.fail(1, "商品不存在") : CoreApi.put(Api.ok(), "goodModel", goods(g, code(d)));
		});
		Api.on("/OpenApi_Order/CreateOrder", MeApi::createOrder);
		Api.on("/OpenApi_Order/GetOrderDetails", r -> {
			JsonObject o = Store.byField("orders", "ID", r.str("OrderID"));
			if (o == null || !text(o, "UserCode").equals(code(r.need()))) return Api.fail(1, "订单不存在");
			return CoreApi.put(Api.ok(), "orderModel", o);
		});
		Api.on("/OpenApi_Order/GetOrderList", r -> {
			List<JsonObject> rows = new ArrayList<>(Store.where("orders", "UserCode", code(r.need())));
			Collections.reverse(rows);
			return CoreApi.put(Api.ok(), "orderModelList", Store.page(rows, r));
		});
		Api.on("/OpenApi_Address/GetAddressList", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject o : addresses(code(r.need()))) a.add(address(o));
			return CoreApi.put(Api.ok(), "addressModelList", a);
		});
		Api.on("/OpenApi_Address/GetAddressDetail", r -> CoreApi.put(Api.ok(), "addressModel", address(myAddress(r))));
		Api.on("/OpenApi_Address/EditAddress", MeApi::editAddress);
		Api.on("/OpenApi_Address/SetDefaultAddress", r -> {
			JsonObject a = myAddress(r);
			for (JsonObject o : addresses(text(a, "UserCode"))) o.addProperty("IsDefault", o == a ? "1" : "0");
			return Api.ok();
		});
		Api.on("/OpenApi_Address/DeleteAddress", r -> {
			JsonObject a = myAddress(r);
			Store.table("addresses").remove(a);
			List<JsonObject> left = addresses(text(a, "UserCode"));
			if ("1".equals(text(a, "IsDefault")) && !left.isEmpty()) left.get(0).addProperty("IsDefault", "1");
			return Api.ok();
		});
		// pages
		Api.page("/App/Goods/GoodsList", MeApi::goodsPage);
		Api.page("/Home/PointRule", MeApi::rulePage);
		Thread review = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (Main.LOCK) {
					tick();
				}
			}
		}, "me-review");
		review.setDaemon(true);
		review.start();
	}

	// ---- profile and settings ----

	static JsonObject me(Req r) {
		JsonObject d = r.need(), out = Api.ok();
		String me = code(d);
		for (String k : new String[] { "UID", "UserId", "WorkerCode", "WorkerName", "HospitalCode", "HospitalName", "Tel", "BirthDate",
				"DepartmentName", "DoctorTitle", "Image", "BackgroundImage", "DictDetailCode", "DictDetailName" })
			out.addProperty(k, text(d, k));
		int favouredMine = 0;
		for (JsonObject f : Store.where("favourites", "Type", "CaseShare")) {
			JsonObject c = Store.byField("casesShares", "Id", text(f, "TargetId"));
			if (c != null && me.equals(text(c, "AuthorCode")) && !me.equals(text(f, "WorkerCode"))) favouredMine++;
		}
		String birth = text(d, "BirthDate");
		CoreApi.put(out, "HeadImageUrl", text(d, "Image"), "DoctorSignature", text(d, "Signature"), "PointBlance", balance(me),
				"PointSignState", signed(d) ? "1" : "0", "MyFriendCount", friends(me).size(), "Favorites", Store.where("favourites", "WorkerCode", me).size(),
				"Age", birth.matches("\\d{4}-.*") ? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))) : "");
		out.addProperty("Sex", num(d.get("Sex")));
		out.addProperty("AuthenticationState", state(d));
		out.addProperty("CaseShareCount", Store.where("casesShares", "AuthorCode", me).size());
		out.addProperty("NewFavoriteCount", favouredMine);
		return out;
	}

	/** Updates the profile fields present in the body (Name = WorkerName, DoctorSignature = the row's Signature). */
	static JsonObject setMe(Req r) {
		JsonObject d = r.need();
		if (r.body.has("Name") && r.str("Name").trim().isEmpty()) return Api.fail(-1, "姓名不能为空");
		String[][] keys = { { "Name", "WorkerName" }, { "Sex", "Sex" }, { "BirthDate", "BirthDate" }, { "DoctorTitle", "DoctorTitle" },
				{ "DepartmentName", "DepartmentName" }, { "DoctorSignature", "Signature" } };
		for (String[] k : keys)
			if (r.body.has(k[0])) d.addProperty(k[1], r.str(k[0]).trim());
		return Api.ok();
	}

	static JsonObject hospital(Req r) {
		JsonObject h = Store.byField("hospitals", "HospitalCode", text(r.need(), "HospitalCode")), out = Api.ok();
		if (h == null) return Api.fail(1, "诊所不存在");
		out.addProperty("HospitalCode", text(h, "HospitalCode"));
		for (String k : HOSPITAL) out.addProperty(k, text(h, k));
		out.addProperty("IsRenZheng", num(h.get("IsRenZheng")));
		out.addProperty("HospitalState", num(h.get("HospitalState")));
		return out;
	}

	static JsonObject setHospital(Req r) {
		String code = text(r.need(), "HospitalCode");
		JsonObject h = Store.byField("hospitals", "HospitalCode", code);
		if (h == null) return Api.fail(1, "诊所不存在");
		if (r.body.has("HospitalName") && r.str("HospitalName").trim().isEmpty()) return Api.fail(-1, "诊所名称不能为空");
		for (String k : HOSPITAL)
			if (r.body.has(k)) h.addProperty(k, r.str(k).trim());
		for (JsonObject d : Store.where("doctors", "HospitalCode", code)) d.addProperty("HospitalName", text(h, "HospitalName"));
		return Api.ok();
	}

	/** The expertise dictionary with isCheck for the doctor's choices, or (mine) only the chosen ones. */
	static JsonObject adepts(JsonObject d, boolean mine) {
		List<String> chosen = List.of(text(d, "DictDetailCode").split("，"));
		JsonArray a = new JsonArray();
		for (JsonObject o : Store.table("adepts")) {
			boolean on = chosen.contains(text(o, "DictDetailCode"));
			if (mine && !on) continue;
			a.add(CoreApi.put(new JsonObject(), "DictDetailCode", text(o, "DictDetailCode"), "DictDetailName", text(o, "DictDetailName"), "isCheck", on ? "1" : "0"));
		}
		return CoreApi.put(Api.ok(), "AdeptList", a);
	}

	/** Stores the chosen codes joined by "，" and their names as "a b " (the form GetDoctorFriend shows). */
	static JsonObject setAdept(Req r) {
		JsonObject d = r.need();
		StringBuilder codes = new StringBuilder(), names = new StringBuilder();
		for (String c : r.str("DictDetailCode").split("[，,]")) {
			if (c.trim().isEmpty()) continue;
			JsonObject o = Store.byField("adepts", "DictDetailCode", c.trim());
			if (o == null) return Api.fail(-1, "擅长项不存在");
			codes.append(codes.length() > 0 ? "，" : "").append(c.trim());
			names.append(text(o, "DictDetailName")).append(' ');
		}
		if (codes.length() == 0) return Api.fail(-1, "请选择自己的擅长项");
		CoreApi.put(d, "DictDetailCode", codes, "DictDetailName", names);
		return Api.ok();
	}

	/** New phone checked with the code SMSSENDCHECKCODE issued for it (SendType 0). */
	static JsonObject updateTel(Req r) {
		JsonObject d = r.need();
		String tel = r.str("Tel");
		if (!tel.matches("1\\d{10}")) return Api.fail(-1, "手机号有误");
		JsonObject row = CoreApi.code(r, "0"), other = Store.byField("doctors", "Tel", tel);
		if (other != null && other != d) return Api.fail(-1, "该手机号已注册");
		d.addProperty("Tel", tel);
		Store.table("checkCodes").remove(row);
		return Api.ok();
	}

	/** Sets the one privacy flag that the path names ("1"/"0") on the doctor row (numbers 1/0). */
	static JsonObject setAllow(Req r, String flag) {
		JsonObject d = r.need();
		if (!r.str(flag).matches("[01]")) return Api.fail(-1, "参数错误");
		d.addProperty(flag, Integer.parseInt(r.str(flag)));
		return Api.ok();
	}

	/** IsUpdated "1" (with UpdateUrl) when the newest seeded app version is above VersionNumber, else "0". */
	static JsonObject version(Req r) {
		JsonObject latest = null;
		for (JsonObject v : Store.table("appVersions"))
			if (latest == null || compare(text(v, "VersionNumber"), text(latest, "VersionNumber")) > 0) latest = v;
		boolean newer = latest != null && compare(text(latest, "VersionNumber"), r.str("VersionNumber")) > 0;
		return CoreApi.put(Api.ok(), "IsUpdated", newer ? "1" : "0", "UpdateUrl", newer ? text(latest, "UpdateUrl") : "");
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	// ---- certification ----

	static JsonObject certify(Req r) {
		JsonObject d = r.need();
		String name = r.str("DoctorName").trim();
		if (state(d) == 0 || state(d) == 1) return Api.fail(1, state(d) == 0 ? "认证审核中" : "已通过认证");
		if (name.length() < 2 || name.length() > 20) return Api.fail(-1, "医生姓名2-20字符长度");
		if (r.str("DoctorTitle").trim().isEmpty()) return Api.fail(-1, "职称不能为空");
		List<String> urls = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			String url = r.saveFile("CertificateImage" + i);
			if (!url.isEmpty()) urls.add(url);
		}
		if (urls.isEmpty()) return Api.fail(-1, "请上传医生认证图片");
		CoreApi.put(d, "DoctorName", name, "DoctorTitle", r.str("DoctorTitle").trim(), "CertificateImage", String.join(",", urls), "Message", "");
		d.addProperty("AuthenticationState", 0);
		d.addProperty("AuthenticationTime", System.currentTimeMillis());
		return Api.ok();
	}

	/** Passes certifications whose review time is over and credits invitations (run every second). */
	static void tick() {
		long now = System.currentTimeMillis();
		for (JsonObject d : Store.table("doctors")) {
			if (state(d) == 0 && d.has("AuthenticationTime") && d.get("AuthenticationTime").getAsLong() + REVIEW <= now) {
				d.addProperty("AuthenticationState", 1);
				earn(d, "Certify", "");
			}
			JsonObject inviter = text(d, "RegCode").isEmpty() ? null : Store.byField("doctors", "WorkerCode", text(d, "RegCode"));
			if (inviter != null && inviter != d && !done(code(inviter), "Invite", code(d))) earn(inviter, "Invite", code(d));
		}
	}

	// ---- cases, favourites, friends ----

	/** The case shares the doctor favourited, latest favourite first, in CasesApi's case shape. */
	static JsonObject favouriteCases(Req r) {
		String me = code(r.need());
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject f : Store.where("favourites", "WorkerCode", me)) {
			JsonObject c = "CaseShare".equals(text(f, "Type")) ? Store.byField("casesShares", "Id", text(f, "TargetId")) : null;
			if (c != null) rows.add(0, CasesApi.caseOut(c, me));
		}
		return CoreApi.put(Api.ok(), "caseShareList", Store.page(rows, r));
	}

	/** The doctors that are friends of me (table friends: WorkerCode, FriendWorkerCode; either direction). */
	static List<JsonObject> friends(String me) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject f : Store.table("friends")) {
			String a = text(f, "WorkerCode"), b = text(f, "FriendWorkerCode");
			JsonObject d = Store.byField("doctors", "WorkerCode", a.equals(me) ? b : b.equals(me) ? a : "");
			if (d != null && !out.contains(d) && !code(d).equals(me)) out.add(d);
		}
		return out;
	}

	static JsonObject friendList(Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : friends(code(r.need()))) {
			JsonObject p = CasesApi.doctorRow(d);
			p.addProperty("Id", num(d.get("UID")));
			rows.add(p);
		}
		return CoreApi.put(Api.ok(), "doctorList", Store.page(rows, r));
	}

	static JsonObject searchFriends(Req r) {
		String key = r.str("SearchComon").trim().toLowerCase(), me = code(r.need());
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : friends(me))
			if (text(d, "WorkerName").toLowerCase().contains(key)) rows.add(CasesApi.profile(d, me));
		return CoreApi.put(Api.ok(), "SearchFriendsList", Store.page(rows, r));
	}

	// ---- points and tasks (ledger table points: ID, UserCode, EarnTypeCode, Obj, Number, Remark, ChangeTime) ----

	static int balance(String me) {
		int sum = 0;
		for (JsonObject p : Store.where("points", "UserCode", me)) sum += num(p.get("Number"));
		return sum;
	}

	/** How often me earned the task in its current period (today for Daily, ever otherwise). */
	static int doneTimes(String me, JsonObject task) {
		String type = text(task, "EarnTypeCode"), day = CasesApi.nowT().substring(0, 10);
		int n = 0;
		for (JsonObject p : Store.where("points", "UserCode", me))
			if (type.equals(text(p, "EarnTypeCode")) && (!"Daily".equals(text(task, "Period")) || text(p, "ChangeTime").startsWith(day))) n++;
		return n;
	}

	static boolean done(String me, String type, String obj) {
		for (JsonObject p : Store.where("points", "UserCode", me))
			if (type.equals(text(p, "EarnTypeCode")) && obj.equals(text(p, "Obj"))) return true;
		return false;
	}

	static boolean signed(JsonObject d) {
		JsonObject task = Store.byField("earnTypes", "EarnTypeCode", "Sign");
		return task != null && doneTimes(code(d), task) > 0;
	}

	static void ledger(String me, String type, String obj, int number, String remark) {
		Store.table("points").add(CoreApi.put(new JsonObject(), "ID", Store.newId(), "UserCode", me, "EarnTypeCode", type, "Obj", obj,
				"Number", String.valueOf(number), "Remark", remark, "ChangeTime", CasesApi.nowT()));
	}

	/** Credits the task's Reward unless the doctor reached its MaxTimes (0 = no limit) this period; false then. */
	static boolean earn(JsonObject d, String type, String obj) {
		JsonObject task = Store.byField("earnTypes", "EarnTypeCode", type);
		int max = task == null ? 0 : num(task.get("MaxTimes"));
		if (task == null || max > 0 && doneTimes(code(d), task) >= max) return false;
		ledger(code(d), type, obj, num(task.get("Reward")), text(task, "EarnTypeName"));
		return true;
	}

	static JsonObject tasks(Req r) {
		String me = code(r.need());
		JsonObject out = Api.ok();
		for (String period : new String[] { "Daily", "One_off", "Other" }) {
			JsonArray a = new JsonArray();
			for (JsonObject t : Store.where("earnTypes", "Period", period)) {
				JsonObject o = t.deepCopy();
				o.addProperty("DoneTimes", String.valueOf(doneTimes(me, t)));
				a.add(o);
			}
			out.add(period, a);
		}
		return out;
	}

	// ---- shop, orders, addresses ----

	/** A goods row with this doctor's OrderCount and State: 1 buyable, 0 points short, 3 sold out or limit reached. */
	static JsonObject goods(JsonObject g, String me) {
		JsonObject o = g.deepCopy();
		int stock = num(g.get("Stock")), max = num(g.get("MaxLimit")), bought = bought(me, text(g, "ID"));
		o.addProperty("OrderCount", bought);
		o.addProperty("State", stock == 0 || max > 0 && bought >= max ? 3 : balance(me) < num(g.get("PointPrice")) ? 0 : 1);
		return o;
	}

	static int bought(String me, String goodsId) {
		int n = 0;
		for (JsonObject o : Store.where("orders", "UserCode", me))
			if (goodsId.equals(text(o, "GoodsID")) && !"3".equals(text(o, "State"))) n += num(o.get("Count"));
		return n;
	}

	/** Checks goods, stock, limit and balance, deducts the points, takes the stock and records the order. */
	static JsonObject createOrder(Req r) {
		JsonObject d = r.need(), g = Store.byField("goods", "ID", r.str("GoodsID"));
		String me = code(d);
		int n = r.num("Number", 0);
		if (g == null) return Api.fail(1, "商品不存在");
		if (state(d) != 1) return Api.fail(-1, "用户未认证");
		int stock = num(g.get("Stock")), max = num(g.get("MaxLimit")), cost = num(g.get("PointPrice")) * n;
		if (n < 1) return Api.fail(-1, "兑换数量有误");
		if (stock >= 0 && n > stock) return Api.fail(-1, "库存数量不足");
		if (max > 0 && n > max - bought(me, text(g, "ID"))) return Api.fail(-1, "超出最大限购数量");
		if (balance(me) < cost) return Api.fail(-1, "积分余额不足");
		String id = Store.newId(), phoneCharge = String.valueOf(num(g.get("IsPhoneCharge")));
		JsonObject o = CoreApi.put(new JsonObject(), "ID", id, "OrderCode", CasesApi.nowT().replaceAll("\\D", "") + id, "UserCode", me, "GoodsID", text(g, "ID"),
				"GoodsName", text(g, "GoodsName"), "GoodsImage", text(g, "GoodsImage"), "OriginalPrice", text(g, "OriginalPrice"), "PointPrice",
				text(g, "PointPrice"), "Count", n, "TotalPointCost", cost, "AddDateTime", CasesApi.nowT(), "IsPhoneCharge", phoneCharge, "WinningOrBuy", "1", "State", "0");
		if (phoneCharge.equals("1")) {
			if (!r.str("Phone").matches("1\\d{10}")) return Api.fail(-1, "请输入正确的手机号");
			CoreApi.put(o, "Receiver", text(d, "WorkerName"), "Phone", r.str("Phone"));
		} else {
			JsonObject a = Store.byField("addresses", "ID", r.str("AddressID"));
			if (a == null || !me.equals(text(a, "UserCode"))) return Api.fail(-1, "请先选择发货地址");
			for (String k : ADDRESS) o.addProperty(k.equals("_Address") ? "Address" : k, text(a, k));
		}
		if (stock > 0) g.addProperty("Stock", stock - n);
		ledger(me, "Order", id, -cost, "兑换" + text(g, "GoodsName"));
		Store.table("orders").add(o);
		return CoreApi.put(Api.ok(), "OrderID", id);
	}

	/** The doctor's addresses, the default one first. */
	static List<JsonObject> addresses(String me) {
		List<JsonObject> rows = new ArrayList<>(Store.where("addresses", "UserCode", me));
		rows.sort((a, b) -> text(b, "IsDefault").compareTo(text(a, "IsDefault")));
		return rows;
	}

	static JsonObject myAddress(Req r) {
		JsonObject a = Store.byField("addresses", "ID", r.str("AddressID"));
		if (a == null || !text(a, "UserCode").equals(code(r.need()))) throw new Api.Fail(1, "地址不存在");
		return a;
	}

	static JsonObject address(JsonObject a) {
		JsonObject o = a.deepCopy();
		o.remove("UserCode");
		return o;
	}

	/** AddressID "" creates an address, else edits one of the doctor's; IsDefault "1" (or being the only one) makes it the default. */
	static JsonObject editAddress(Req r) {
		String me = code(r.need());
		JsonObject a = r.str("AddressID").isEmpty() ? CoreApi.put(new JsonObject(), "ID", Store.newId(), "UserCode", me, "Type", "0") : myAddress(r);
		if (r.str("Receiver").trim().isEmpty() || r.str("Phone").trim().isEmpty() || r.str("_Address").trim().isEmpty())
			return Api.fail(-1, "请填写收货人、电话和详细地址");
		for (String k : ADDRESS) a.addProperty(k, r.str(k).trim());
		if (!Store.table("addresses").contains(a)) Store.table("addresses").add(a);
		List<JsonObject> mine = addresses(me);
		if ("1".equals(r.str("IsDefault")) || mine.size() == 1)
			for (JsonObject o : mine) o.addProperty("IsDefault", o == a ? "1" : "0");
		else a.addProperty("IsDefault", "0");
		return Api.ok();
	}

	// ---- pages ----

	/** The H5 goods list: pages of 6 rendered by loadNextPage(), which reports back through the app's "native" bridge. */
	static String goodsPage(Req r) {
		JsonArray list = new JsonArray();
		for (JsonObject g : Store.table("goods"))
			list.add(CoreApi.put(new JsonObject(), "ID", text(g, "ID"), "GoodsName", text(g, "GoodsName"), "GoodsImage", text(g, "GoodsImage"),
					"PointPrice", text(g, "PointPrice")));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分商城</title></head><body>"
				+ "<p>我的积分：" + num(r.str("PointBalance")) + " <a href=\"javascript:native.jumpToOrderList()\">我的订单</a></p><div id=\"list\"></div><script>"
				+ "var goods=" + Api.GSON.toJson(list).replace("</", "<\\/") + ",size=6,index=0;"
				+ "function loadNextPage(){var l=document.getElementById('list');"
				+ "goods.slice(index*size,++index*size).forEach(function(g){var d=document.createElement('div');"
				+ "d.innerHTML='<img width=\"64\" src=\"'+g.GoodsImage+'\"> '+g.GoodsName+' '+g.PointPrice+'积分';"
				+ "d.onclick=function(){native.loadGoodsDetail(g.ID)};l.appendChild(d)});"
				+ "native.loadNextPageComplete(JSON.stringify({PageIndex:index,PageCount:Math.ceil(goods.length/size)}))}"
				+ "loadNextPage()</script></body></html>";
	}

	static String rulePage(Req r) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分规则</title></head><body><h3>积分规则</h3><ul>");
		for (JsonObject t : Store.table("earnTypes"))
			b.append("<li>").append(text(t, "EarnTypeName")).append("：+").append(text(t, "Reward")).append(" 积分")
					.append(num(t.get("MaxTimes")) > 0 ? "，" + ("Daily".equals(text(t, "Period")) ? "每日" : "") + "最多 " + text(t, "MaxTimes") + " 次" : "").append("</li>");
		return b.append("</ul><p>积分可在积分商城兑换商品，兑换时扣除相应积分。</p></body></html>").toString();
	}

	// ---- small helpers ----

	static String code(JsonObject d) {
		return text(d, "WorkerCode");
	}

	static String text(JsonObject o, String key) {
		return Api.text(o.get(key));
	}

	static int num(JsonElement e) {
		return num(Api.text(e));
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Certification state: 0 in review, 1 passed, 2 rejected, -1 never submitted. */
	static int state(JsonObject d) {
		return d.has("AuthenticationState") ? num(d.get("AuthenticationState")) : -1;
	}

	/** A privacy flag of the doctor row: 1 (on) unless set to 0. */
	static int flag(JsonObject d, String key) {
		return d.has(key) ? num(d.get(key)) : 1;
	}
}
