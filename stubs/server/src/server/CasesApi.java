// Replacement server: the endpoints of shared/api/cases.md (case square, news, videos, search, H5 details, chat helpers, doctor friends).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URI;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class CasesApi {
	static final String CASE = "CaseShare";

	public static void register() {
		for (JsonObject c : Store.table("casesShares")) refresh(c, CASE); // seeded rows get their author fields and counts
		Api.on("/CaseShare/GetCaseShareList", CasesApi::caseList);
		Api.on("/CaseShare/GetCaseShare", CasesApi::caseDetail);
		Api.on("/CaseShare/GetCommentList", r -> put(Api.ok(), "commentList", Store.page(comments(CASE, s(visibleCase(r, r.str("Id")), "Id"), me(r)), r)));
		Api.on("/CaseShare/CreateComment", r -> {
			addComment(r, CASE, visibleCase(r, r.str("Id")), r.str("Comment"));
			return Api.ok();
		});
		Api.on("/CaseShare/DelComment", CasesApi::delComment);
		Api.on("/CaseShare/CreateFavorite", r -> caseFavourite(r, true));
		Api.on("/CaseShare/DelFavorite", r -> caseFavourite(r, false));
		Api.on("/CaseShare/DelCaseShare", CasesApi::delCase);
		Api.on("/CaseShare/CreateCaseShare", CasesApi::createCase);
		Api.on("/CaseShare/UploadImage", CasesApi::uploadImage);
		Api.on("/Point/ShareEarnPoint", CasesApi::sharePoint);
		for (String type : new String[] { "News", "Video" }) {
			Api.on("/" + type + "/Get" + type + "List", r -> items(r, type, false));
			Api.on("/" + type + "/GetFavorite" + type + "List", r -> items(r, type, true));
			Api.on("/" + type + "/CreateFavorite", r -> itemFavourite(r, type, true));
			Api.on("/" + type + "/DelFavorite", r -> itemFavourite(r, type, false));
			Api.on("/" + type + "/CreateComment", r -> {
				JsonObject item = item(type, r.str(type + "Id"));
				return put(Api.ok(), "CommentModel", commentOut(addComment(r, type, item, r.str("Content")), me(r)));
			});
			Api.page("/" + type + "/Get" + type + "Details", r -> page(r, type));
		}
		Api.on("/News/GetNewsList ", r -> items(r, "News", false)); // NewsFragment's URL ends with a space
		Api.on("/HomePage/MultipleSearch", CasesApi::multipleSearch);
		Api.on("/WXPatientUser/GetWXPatient", CasesApi::wxPatient);
		Api.on("/WXPatientUser/CreateWXPatient", CasesApi::createWxPatient);
		Api.on("/DoctorFriends/GetDoctorFriend", CasesApi::doctorFriend);
		Api.on("/DoctorFriends/AddValidation", CasesApi::addValidation);
		Api.on("/DoctorFriends/ValidateFriend", CasesApi::validate);
		Api.on("/DoctorFriends/DelDoctorFriend", r -> {
			String me = me(r), other = bare(r.str("FriendCode"));
			if (!friends(me, other)) return Api.fail(1, "对方不是您的好友");
			Store.table("friends").removeIf(f -> pair(f, me, other));
			return Api.ok();
		});
		Api.on("/DoctorFriends/SameHospitalDoctorList", CasesApi::sameHospital);
		Api.on("/DoctorFriends/SearchDoctorList", CasesApi::searchDoctors);
		Api.on("/DoctorFriends/SearchDoctorListByGps", CasesApi::nearby);
		Api.on("/DoctorFriends/GetFriendCaseShareList", CasesApi::friendCases);
		Api.on("/WorkerCenter/GetDoctorAuthentication", r -> {
			JsonObject d = r.need(), out = put(Api.ok(), "DoctorName", s(d, s(d, "DoctorName").isEmpty() ? "WorkerName" : "DoctorName"));
			for (String k : new String[] { "DoctorTitle", "HospitalName", "DepartmentName", "Image", "Sex", "Age", "BirthDate", "CertificateImage", "Message" })
				out.addProperty(k, s(d, k));
			out.addProperty("AuthenticationState", num(d, "AuthenticationState", -1));
			return out;
		});
	}

	// ---- case shares ----

	static JsonObject caseList(Req r) {
		String me = me(r), kw = r.str("SearchKeyword").trim(), code = r.str("DiseaseCode");
		JsonObject type = Store.byField("diseaseTypes", "DiseaseCode", code);
		boolean any = code.isEmpty() || type != null && "全部".equals(s(type, "DiseaseName")), mine = "0".equals(r.str("PrivateOrPublic"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : newest(Store.table("casesShares"), "AddDateTime"))
			if ((mine ? me.equals(s(c, "AuthorCode")) : "1".equals(s(c, "OpennessDegree"))) && (any || s(c, "DiseaseTypeList").contains("\"" + code + "\""))
					&& (s(c, "Title").contains(kw) || s(c, "Description").contains(kw)))
				rows.add(caseOut(c, me));
		if ("2".equals(r.str("AllOrRecommended"))) rows.sort(Comparator.comparing(c -> !"1".equals(s(c, "Recommended"))));
		return put(Api.ok(), "caseShareList", Store.page(rows, r));
	}

	static JsonObject caseDetail(Req r) {
		JsonObject c = visibleCase(r, r.str("Id"));
		return put(Api.ok(), "caseShare", caseOut(c, me(r)), "commentList", Store.page(comments(CASE, s(c, "Id"), me(r)), r));
	}

	/** A case share the caller may see (public, or his own), or ErrorCode 1. */
	static JsonObject visibleCase(Req r, String id) {
		JsonObject c = Store.byField("casesShares", "Id", id);
		if (c == null || !"1".equals(s(c, "OpennessDegree")) && !me(r).equals(s(c, "AuthorCode"))) throw new Api.Fail(1, "病例不存在");
		return c;
	}

	static JsonObject ownCase(Req r) {
		JsonObject c = Store.byField("casesShares", "Id", r.str("Id"));
		if (c == null || !me(r).equals(s(c, "AuthorCode"))) throw new Api.Fail(1, "只能操作自己的病例");
		return c;
	}

	/** A copy of the case for the caller: counts and author refreshed, IsFavorite, IsMine, FriendlyDateTime. */
	static JsonObject caseOut(JsonObject c, String me) {
		refresh(c, CASE);
		JsonObject o = CoreApi.favourite(c, CASE, s(c, "Id"), me);
		o.addProperty("FriendlyDateTime", friendly(s(c, "AddDateTime")));
		o.addProperty("IsMine", me.equals(s(c, "AuthorCode")) ? 1 : 0);
		if (!o.has("DiseaseTypeList")) o.add("DiseaseTypeList", new JsonArray());
		return o;
	}

	static JsonObject caseFavourite(Req r, boolean add) {
		JsonObject c = add ? visibleCase(r, r.str("Id")) : Store.byField("casesShares", "Id", r.str("Id"));
		favourite(r, CASE, c == null ? r.str("Id") : s(c, "Id"), add);
		int n = c == null ? 0 : refresh(c, CASE);
		JsonObject out = put(Api.ok(), "FavoriteCount", n);
		out.addProperty("NewFavoriteCount", n);
		return out;
	}

	static JsonObject delComment(Req r) {
		JsonObject cm = Store.byField("comments", "Id", r.str("Id"));
		if (cm == null) return Api.fail(1, "评论不存在");
		if (!me(r).equals(s(cm, "AuthorCode"))) return Api.fail(1, "只能删除自己的评论");
		Store.table("comments").remove(cm);
		JsonObject c = Store.byField("casesShares", "Id", s(cm, "TargetId"));
		if (c != null) refresh(c, CASE);
		return Api.ok();
	}

	static JsonObject delCase(Req r) {
		JsonObject c = ownCase(r);
		String id = s(c, "Id");
		Store.table("casesShares").remove(c);
		Store.table("comments").removeIf(x -> is(x, CASE, id));
		Store.table("favourites").removeIf(x -> is(x, CASE, id));
		if (c.has("AttachmentList")) for (JsonElement a : c.getAsJsonArray("AttachmentList")) Store.FILES.remove(URI.create(s(a.getAsJsonObject(), "Url")).getPath());
		return Api.ok();
	}

	static JsonObject createCase(Req r) {
		JsonObject d = r.need();
		String title = r.str("Title").trim(), open = r.str("OpennessDegree");
		JsonElement codes = r.body.get("DiseaseCodeList");
		if (title.length() < 4 || title.length() > 100) return Api.fail(1, "标题长度应为4到100");
		if (r.str("Description").length() > 1000) return Api.fail(1, "描述长度不能大于1000");
		if (codes == null || !codes.isJsonArray() || codes.getAsJsonArray().isEmpty()) return Api.fail(1, "请选择病例类型");
		if (!open.equals("0") && !open.equals("1")) return Api.fail(1, "请设置权限");
		JsonArray types = new JsonArray();
		for (JsonElement e : codes.getAsJsonArray()) {
			JsonObject t = Store.byField("diseaseTypes", "DiseaseCode", e.getAsString());
			types.add(put(new JsonObject(), "DiseaseCode", e.getAsString(), "DiseaseName", t == null ? e.getAsString() : s(t, "DiseaseName")));
		}
		String id = Store.newId();
		JsonObject c = put(new JsonObject(), "Id", id, "CaseShareId", id, "CaseId", id, "Title", title, "Description", r.str("Description"),
				"OpennessDegree", open, "AuthorCode", s(d, "WorkerCode"), "AddDateTime", nowT(), "Recommended", "0", "DiseaseTypeList", types,
				"AttachmentList", new JsonArray());
		for (String k : new String[] { "PatientGender", "PatientAge", "CaseShareContent" })
			if (r.body.has(k)) c.addProperty(k, r.str(k));
		Store.table("casesShares").add(c);
		refresh(c, CASE);
		return put(Api.ok(), "Id", id);
	}

	static JsonObject uploadImage(Req r) {
		JsonObject c = ownCase(r);
		String url = r.saveFile("Attachment");
		if (url.isEmpty()) return Api.fail(1, "没有图片");
		c.getAsJsonArray("AttachmentList").add(put(new JsonObject(), "Id", Store.newId(), "Url", url, "ThumbnailUrl", url, "Description", r.str("Description")));
		return Api.ok();
	}

	/** The "Share" task of the points ledger (MeApi: earnTypes, points; daily cap there). */
	static JsonObject sharePoint(Req r) {
		MeApi.earn(r.need(), "Share", "");
		return Api.ok();
	}

	// ---- news and videos ----

	static String table(String type) {
		return type.equals("News") ? "news" : "videos";
	}

	/** A news item / video by its ID or its NewsId / VideoId, or ErrorCode 1. */
	static JsonObject item(String type, String id) {
		for (JsonObject n : Store.table(table(type)))
			if (!id.isEmpty() && (id.equals(s(n, "ID")) || id.equals(s(n, type + "Id")))) return n;
		throw new Api.Fail(1, type.equals("News") ? "资讯不存在" : "视频不存在");
	}

	static JsonObject itemOut(JsonObject n, String type, String me) {
		refresh(n, type);
		JsonObject o = CoreApi.favourite(n, type, s(n, "ID"), me);
		put(o, "FriendlyTimeCreated", friendly(s(n, "AddDateTime")), "TimeCreated", s(n, "AddDateTime"), "Views", num(n, "FriendlyViews", 0));
		if (!o.has("Description")) o.addProperty("Description", s(n, type.equals("News") ? "Introduction" : "Title"));
		return o;
	}

	static JsonObject items(Req r, String type, boolean favourites) {
		String me = me(r), kw = r.str("SearchKeyword").trim(), category = r.str("CategoryID");
		boolean recommended = "2".equals(r.str("AllOrRecommended"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject n : newest(Store.table(table(type)), "AddDateTime")) {
			JsonObject o = itemOut(n, type, me);
			if ((category.isEmpty() || category.equals(s(n, "CategoryID"))) && (!recommended || "1".equals(s(n, "IsRecommended")))
					&& s(n, "Title").contains(kw) && (!favourites || "1".equals(s(o, "IsFavorite"))))
				rows.add(o);
		}
		return put(Api.ok(), type + "List", Store.page(rows, r));
	}

	static JsonObject itemFavourite(Req r, String type, boolean add) {
		String id = r.str(type + "Id");
		JsonObject f = Store.byField("favourites", "Id", id);
		if (!add && f != null && type.equals(s(f, "Type"))) id = s(f, "TargetId");
		JsonObject n = item(type, id);
		favourite(r, type, s(n, "ID"), add);
		refresh(n, type);
		return Api.ok();
	}

	static JsonObject multipleSearch(Req r) {
		String me = me(r), kw = r.str("SearchKeyword").trim();
		List<JsonObject> found = new ArrayList<>();
		List<JsonObject> items = new ArrayList<>(Store.table("news"));
		items.addAll(Store.table("videos"));
		for (JsonObject n : newest(items, "AddDateTime"))
			if (s(n, "Title").contains(kw)) {
				boolean news = n.has("NewsId");
				found.add(result(news ? 0 : 1, s(n, "ID"), s(n, news ? "NewsId" : "VideoId"), s(n, "Title"), s(itemOut(n, news ? "News" : "Video", me), "Description")));
			}
		int items0 = found.size();
		for (JsonObject c : newest(Store.table("casesShares"), "AddDateTime"))
			if ("1".equals(s(c, "OpennessDegree")) && s(c, "Title").contains(kw)) found.add(result(2, s(c, "Id"), s(c, "Id"), s(c, "Title"), s(c, "Description")));
		int size = r.num("PageSize", 0), end = size > 0 ? Math.min(found.size(), Math.max(1, r.num("PageIndex", 1)) * size) : found.size();
		return put(Api.ok(), "searchResult", Store.page(found, r), "newsAndVideoCount", Math.min(items0, end), "caseShareCount", Math.max(0, end - items0));
	}

	static JsonObject result(int type, String id, String typeId, String title, String description) {
		JsonObject o = put(new JsonObject(), "ID", id, "Id", id, "TypeId", typeId, "Title", title, "Description", description);
		o.addProperty("Type", type);
		return o;
	}

	/** The H5 detail page of a news item or video: article / player, comments, and the JS the app's WebView talks to. */
	static String page(Req r, String type) {
		JsonObject d = r.doctor() != null ? r.doctor() : Store.byField("doctors", "WorkerCode", r.str("WorkerCode"));
		String me = s(d, "WorkerCode"), id = r.str(type.equals("News") ? "NewsId" : "VideoID");
		JsonObject n;
		try {
			n = item(type, id.isEmpty() ? r.str(type + "Id") : id);
		} catch (Api.Fail f) {
			return "<html><body><p>" + f.getMessage() + "</p></body></html>";
		}
		n.addProperty("FriendlyViews", String.valueOf(num(n, "FriendlyViews", 0) + 1));
		JsonObject o = itemOut(n, type, me);
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(s(n, "Title"))).append("</title></head><body><h3>").append(esc(s(n, "Title"))).append("</h3><p><small>")
				.append(esc(s(o, "FriendlyTimeCreated"))).append(" · ").append(s(o, "FriendlyViews")).append("阅读</small></p>");
		if (type.equals("News")) b.append("<div id=\"content\">").append(s(n, "Content")).append("</div>");
		else b.append("<video src=\"").append(esc(s(n, "VideoUrl"))).append("\" poster=\"").append(esc(s(n, "CoverImage")))
				.append("\" controls width=\"100%\"></video><p>").append(esc(s(n, "Description"))).append("</p>");
		b.append("<h4>评论</h4><div id=\"comments\"></div><script>var model=").append(Api.GSON.toJson(o).replace("</", "<\\/"))
				.append(";var comments=").append(Api.GSON.toJson(comments(type, s(n, "ID"), me)).replace("</", "<\\/")).append(";")
				.append("function add(c,top){var d=document.createElement('div'),a=document.createElement('a');a.textContent=c.AuthorName;")
				.append("a.href='#';a.onclick=function(){if(window.native)native.showUserInfo(c.AuthorCode);return false;};d.appendChild(a);")
				.append("d.appendChild(document.createTextNode(' '+c.FriendlyTimeCreated+'：'+c.Content));var l=document.getElementById('comments');")
				.append("top?l.insertBefore(d,l.firstChild):l.appendChild(d);}")
				.append("function postCommet(j){add(typeof j=='string'?JSON.parse(j):j,true);}function SignJson_Callback(s){}")
				.append("comments.forEach(function(c){add(c,false);});if(window.native)native.deliverModel(JSON.stringify(model));</script></body></html>");
		return b.toString();
	}

	// ---- comments and favourites (tables comments, favourites: Type CaseShare | News | Video, TargetId) ----

	static boolean is(JsonObject row, String type, String id) {
		return type.equals(s(row, "Type")) && id.equals(s(row, "TargetId"));
	}

	static JsonObject addComment(Req r, String type, JsonObject target, String text) {
		if (text.trim().isEmpty()) throw new Api.Fail(1, "评论内容不能为空");
		JsonObject cm = put(new JsonObject(), "Id", Store.newId(), "Type", type, "TargetId", s(target, type.equals(CASE) ? "Id" : "ID"),
				"Content", text, "AuthorCode", me(r), "AddDateTime", nowT());
		Store.table("comments").add(cm);
		refresh(target, type);
		return cm;
	}

	static List<JsonObject> comments(String type, String id, String me) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject cm : newest(Store.table("comments"), "AddDateTime"))
			if (is(cm, type, id)) out.add(commentOut(cm, me));
		return out;
	}

	/** A comment in both reply shapes (CottomTtile of the case pages, APICommonVideoComment of news/videos). */
	static JsonObject commentOut(JsonObject cm, String me) {
		JsonObject a = Store.byField("doctors", "WorkerCode", s(cm, "AuthorCode"));
		String t = s(cm, "AddDateTime");
		JsonObject o = put(new JsonObject(), "Id", s(cm, "Id"), "ID", s(cm, "Id"), "Comment", s(cm, "Content"), "Content", s(cm, "Content"),
				"AuthorCode", s(cm, "AuthorCode"), "AuthorName", s(a, "WorkerName"), "AuthorHeadImageUrl", s(a, "Image"), "HospitalCode", s(a, "HospitalCode"),
				"HospitalName", s(a, "HospitalName"), "UserId", s(a, "UserId"), "AddDateTime", t, "TimeCreated", t, "FriendlyDateTime", friendly(t),
				"FriendlyTimeCreated", friendly(t), "VideoId", s(cm, "TargetId"), "AuthenticationState", "1".equals(s(a, "AuthenticationState")) ? "1" : "0");
		o.addProperty("IsMine", me.equals(s(cm, "AuthorCode")) ? 1 : 0);
		return o;
	}

	/** Adds or removes the caller's favourite (idempotent). */
	static void favourite(Req r, String type, String id, boolean add) {
		String me = me(r);
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject f : Store.where("favourites", "WorkerCode", me))
			if (is(f, type, id)) mine.add(f);
		if (!add) Store.table("favourites").removeAll(mine);
		else if (mine.isEmpty())
			Store.table("favourites").add(put(new JsonObject(), "Id", Store.newId(), "Type", type, "TargetId", id, "WorkerCode", me, "AddDateTime", nowT()));
	}

	/** Writes the current comment/favourite counts (and a case's author fields) onto the stored row; answers the favourite count. */
	static int refresh(JsonObject row, String type) {
		String id = s(row, type.equals(CASE) ? "Id" : "ID");
		int comments = 0, favourites = 0;
		for (JsonObject c : Store.table("comments")) if (is(c, type, id)) comments++;
		for (JsonObject f : Store.table("favourites")) if (is(f, type, id)) favourites++;
		if (type.equals(CASE)) {
			JsonObject a = Store.byField("doctors", "WorkerCode", s(row, "AuthorCode"));
			if (a != null) put(row, "AuthorName", s(a, "WorkerName"), "AuthorHeadImageUrl", s(a, "Image"), "HospitalCode", s(a, "HospitalCode"), "HospitalName", s(a, "HospitalName"));
			put(row, "CommentCount", comments, "FavoriteCount", favourites);
		} else put(row, "Comments", comments, "FriendlyComments", comments, "Favorites", favourites, "FriendlyFavorites", favourites);
		return favourites;
	}

	// ---- chat helpers: external (messenger) users, table wxUsers keyed by WXPatientUserOpenId ----

	static JsonObject wxPatient(Req r) {
		String open = bare(r.str("WXPatientUserOpenId").isEmpty() ? r.str("FriendCode") : r.str("WXPatientUserOpenId"));
		JsonObject linked = linkedPatient(r, open), wx = Store.byField("wxUsers", "WXPatientUserOpenId", open), from = linked != null ? linked : wx;
		if (open.isEmpty() || from == null) return Api.fail(1, "用户不存在");
		JsonObject out = Api.ok();
		for (String k : new String[] { "PatientName", "Sex", "Age", "Tel", "Image" })
			out.addProperty(k, s(from, k).isEmpty() ? s(wx, k) : s(from, k));
		return put(out, "IsCorrelation", linked != null ? "true" : "false");
	}

	static JsonObject linkedPatient(Req r, String open) {
		for (JsonObject p : Store.where("patients", "HospitalCode", s(r.need(), "HospitalCode")))
			if (!open.isEmpty() && open.equals(s(p, "WXPatientUserOpenId"))) return p;
		return null;
	}

	/** A patient of the caller's clinic made from the external user's details and linked to him (same row shape as PatientsApi). */
	static JsonObject createWxPatient(Req r) {
		String open = bare(r.str("WXPatientUserOpenId")), name = r.str("PatientName").trim();
		if (open.isEmpty() || name.isEmpty()) return Api.fail(1, "患者姓名不能为空");
		for (JsonObject p = linkedPatient(r, open); p != null; p = linkedPatient(r, open)) put(p, "IsCorrelation", "false", "WXPatientUserOpenId", "");
		int n = Store.table("patients").size() + 1;
		while (Store.byField("patients", "PatientCode", String.format("P%06d", n)) != null) n++;
		JsonObject wx = Store.byField("wxUsers", "WXPatientUserOpenId", open), p = put(new JsonObject(), "Id", Store.newId(), "PatientCode", String.format("P%06d", n),
				"PatientName", name, "Tel", r.str("Tel"), "Phone", "", "Sex", r.str("Sex").isEmpty() ? "2" : r.str("Sex"), "BirthDate", "",
				"Age", "0".equals(r.str("Age")) ? "" : r.str("Age"), "Image", s(wx, "Image"), "AddDateTime", nowT(), "LastVisit", "", "Aimz", "",
				"IsCorrelation", "true", "WXPatientUserOpenId", open, "HospitalCode", s(r.need(), "HospitalCode"), "DoctorCode", me(r));
		Store.table("patients").add(p);
		return put(Api.ok(), "PatientCode", s(p, "PatientCode"));
	}

	// ---- doctor friends (table friends: WorkerCode, FriendWorkerCode, either way round; validations: WorkerCode asks FriendWorkerCode) ----

	static boolean pair(JsonObject f, String a, String b) {
		String x = s(f, "WorkerCode"), y = s(f, "FriendWorkerCode");
		return a.equals(x) && b.equals(y) || a.equals(y) && b.equals(x);
	}

	static boolean friends(String a, String b) {
		for (JsonObject f : Store.table("friends")) if (pair(f, a, b)) return true;
		return false;
	}

	static JsonObject doctor(String code) {
		JsonObject d = Store.byField("doctors", "WorkerCode", code);
		if (d == null) throw new Api.Fail(-1, "医生不存在");
		return d;
	}

	/** The public profile of a doctor in the APICommonHospitalDoctors / APICommonSameHospitalDoctor / Register shape. */
	static JsonObject profile(JsonObject d, String me) {
		String code = s(d, "WorkerCode");
		JsonObject o = put(new JsonObject(), "DoctorFriendCode", code, "WorkerCode", code, "DoctorFriendName", s(d, "WorkerName"), "Image", s(d, "Image"),
				"BackgroundImage", s(d, "BackgroundImage"), "HospitalCode", s(d, "HospitalCode"), "HospitalName", s(d, "HospitalName"),
				"DepartmentName", s(d, "DepartmentName"), "DoctorTitle", s(d, "DoctorTitle"), "DoctorSignature", s(d, "Signature"),
				"DictDetailCode", s(d, "DictDetailCode"), "DictDetailName", s(d, "DictDetailName"), "IsFriend", friends(me, code) ? "true" : "false");
		o.addProperty("AuthenticationState", num(d, "AuthenticationState", -1));
		o.addProperty("Sex", num(d, "Sex", 0));
		return o;
	}

	static JsonObject doctorFriend(Req r) {
		JsonObject out = profile(doctor(bare(r.str("FriendCode"))), me(r));
		out.addProperty("ErrorCode", 0);
		out.addProperty("ErrorMessage", "成功");
		return out;
	}

	static JsonObject addValidation(Req r) {
		String me = me(r), to = bare(r.str("FriendWorkerCode"));
		doctor(to);
		if (to.equals(me)) return Api.fail(1, "不能添加自己为好友");
		if (friends(me, to)) return Api.fail(1, "对方已经是您的好友");
		JsonObject v = null;
		for (JsonObject x : Store.where("validations", "WorkerCode", me)) if (to.equals(s(x, "FriendWorkerCode"))) v = x;
		Store.table("validations").remove(v);
		Store.table("validations").add(put(v == null ? new JsonObject() : v, "WorkerCode", me, "FriendWorkerCode", to, "Validation", "2", "AddDateTime", nowT()));
		return Api.ok();
	}

	static JsonObject validate(Req r) {
		String me = me(r), from = bare(r.str("FriendWorkerCode"));
		JsonObject v = null;
		for (JsonObject x : Store.where("validations", "WorkerCode", from)) if (me.equals(s(x, "FriendWorkerCode"))) v = x;
		if (v == null) return Api.fail(-1, "好友申请不存在");
		boolean yes = r.num("Validate", 0) == 1;
		v.addProperty("Validation", yes ? "1" : "0");
		if (yes && !friends(me, from)) Store.table("friends").add(put(new JsonObject(), "WorkerCode", from, "FriendWorkerCode", me, "AddDateTime", nowT()));
		return Api.ok();
	}

	/** A doctor in the APICommonDoctor shape (no Signature when empty: MyGoodFriendAdapter shows its default then). */
	static JsonObject doctorRow(JsonObject d) {
		JsonObject o = put(new JsonObject(), "WorkerCode", s(d, "WorkerCode"), "WorkerName", s(d, "WorkerName"), "DoctorTitle", s(d, "DoctorTitle"),
				"Sex", s(d, "Sex"), "HeadImageUrl", s(d, "Image"));
		if (!s(d, "Signature").isEmpty()) o.addProperty("Signature", s(d, "Signature"));
		o.addProperty("State", 1);
		return o;
	}

	static JsonObject sameHospital(Req r) {
		String me = me(r);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : Store.where("doctors", "HospitalCode", s(r.need(), "HospitalCode")))
			if (!me.equals(s(d, "WorkerCode"))) rows.add(profile(d, me));
		return put(Api.ok(), "SameHospitalDoctorList", Store.page(rows, r));
	}

	/** Other doctors (AllowSearchMe not "0") whose name, login name or phone contains SearchComon; AuthenticationState 0 = request pending. */
	static JsonObject searchDoctors(Req r) {
		String me = me(r), q = r.str("SearchComon").trim();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : Store.table("doctors"))
			if (!me.equals(s(d, "WorkerCode")) && !"0".equals(s(d, "AllowSearchMe"))
					&& (s(d, "WorkerName").contains(q) || s(d, "WorkerCode").contains(q) || s(d, "Tel").contains(q))) {
				JsonObject o = profile(d, me);
				boolean pending = false;
				for (JsonObject v : Store.where("validations", "WorkerCode", me))
					pending |= s(d, "WorkerCode").equals(s(v, "FriendWorkerCode")) && "2".equals(s(v, "Validation"));
				o.addProperty("AuthenticationState", pending ? 0 : 1);
				rows.add(o);
			}
		return put(Api.ok(), "SearchDoctorList", Store.page(rows, r));
	}

	/** Other doctors with a stored position (NearbyVisiable not "0"), nearest first, Distance in km. */
	static JsonObject nearby(Req r) {
		String me = me(r);
		double lon = dbl(r.str("Longitude")), lat = dbl(r.str("Latitude"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject d : Store.table("doctors"))
			if (!me.equals(s(d, "WorkerCode")) && !"0".equals(s(d, "NearbyVisiable")) && !s(d, "Longitude").isEmpty() && !s(d, "Latitude").isEmpty()) {
				double dLon = dbl(s(d, "Longitude")), dLat = dbl(s(d, "Latitude"));
				double h = Math.pow(Math.sin(Math.toRadians(dLat - lat) / 2), 2)
						+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dLat)) * Math.pow(Math.sin(Math.toRadians(dLon - lon) / 2), 2);
				JsonObject o = put(doctorRow(d), "Longitude", s(d, "Longitude"), "Latitude", s(d, "Latitude"));
				o.addProperty("Distance", Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 100) / 100.0);
				rows.add(o);
			}
		rows.sort(Comparator.comparingDouble(o -> o.get("Distance").getAsDouble()));
		return put(Api.ok(), "doctorList", Store.page(rows, r));
	}

	static JsonObject friendCases(Req r) {
		String me = me(r);
		JsonObject d = doctor(bare(r.str("FriendCode")));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : newest(Store.where("casesShares", "AuthorCode", s(d, "WorkerCode")), "AddDateTime"))
			if ("1".equals(s(c, "OpennessDegree")) || me.equals(s(c, "AuthorCode"))) rows.add(caseOut(c, me));
		JsonObject out = put(Api.ok(), "CaseShareList", Store.page(rows, r), "Image", s(d, "Image"), "DoctorFriendName", s(d, "WorkerName"),
				"HospitalName", s(d, "HospitalName"));
		out.addProperty("CaseShareCount", rows.size());
		return out;
	}

	// ---- small helpers ----

	static String me(Req r) {
		return s(r.need(), "WorkerCode");
	}

	/** A chat user id without its "p_" / "d_" prefix. */
	static String bare(String id) {
		return id.replaceFirst("^[pd]_", "");
	}

	static String s(JsonObject o, String k) {
		return o == null ? "" : Api.text(o.get(k));
	}

	static int num(JsonObject o, String k, int def) {
		return (int) (s(o, k).matches("-?[0-9.]+") ? dbl(s(o, k)) : def);
	}

	static double dbl(String v) {
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static JsonObject put(JsonObject o, Object... kv) {
		return CoreApi.put(o, kv);
	}

	static String nowT() {
		return Store.now().replace(' ', 'T');
	}

	/** Rows newest first by the date field (later-added first among equal dates). */
	static List<JsonObject> newest(List<JsonObject> rows, String field) {
		List<JsonObject> out = new ArrayList<>(rows);
		Collections.reverse(out);
		out.sort(Comparator.comparing((JsonObject o) -> s(o, field).replace(' ', 'T')).reversed());
		return out;
	}

	/** "刚刚", "n分钟前", "n小时前", "n天前" or the date. */
	static String friendly(String time) {
		try {
			long m = Duration.between(LocalDateTime.parse(time.replace(' ', 'T').substring(0, 19)), LocalDateTime.now()).toMinutes();
			return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m < 30 * 1440 ? m / 1440 + "天前" : time.substring(0, 10);
		} catch (RuntimeException e) {
			return time;
		}
	}

	static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
