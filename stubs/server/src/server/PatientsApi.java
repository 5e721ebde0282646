// Replacement server: the endpoints of shared/api/patients.md (patients, groups, bookings, case records, visits,
// costs, images, lemmas, case templates).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement server: the patients area (shared/api/patients.md): patients, tags/groups, bookings, case records,
 * costs, images, follow-ups, case templates with their categories, lemmas.
 * Patients belong to the doctor's clinic (HospitalCode); groups, templates, categories and lemmas to the doctor
 * (DoctorCode = WorkerCode); seed rows without DoctorCode are the system ones every doctor sees.
 */
public final class PatientsApi {
	private static final String[] SECTIONS = {"ZS", "XBS", "JWS", "JC", "XGJC", "ZD", "ZLJH", "ZL"};
	private static final String[] SECTION_NAMES = {"主诉", "现病史", "既往史", "检查", "X光检查", "诊断", "治疗计划", "治疗"};
	private static final String SYS = "sys", MINE = "mine";

	public static void register() {
		on("/Patient/GetPatientList_1_1", PatientsApi::patientList);
		on("/Patient/GetPatient_1_1", r -> patient(r) == null ? Api.fail(1, "患者不存在") : patientOut(Api.ok(), r, patient(r), false));
		on("/Patient/DelPatient", PatientsApi::delPatient);
		on("/Patient/CreatePatient_1_1", PatientsApi::createPatient);
		on("/Patient/EditPatient", PatientsApi::editPatient);
		on("/Patient/CreatePatientList", PatientsApi::createPatients);
		on("/Patient/GetRelationList", PatientsApi::groups);
		on("/Patient/RelationList", PatientsApi::groups);
		on("/Patient/ShowRelationList", PatientsApi::groupMembers);
		on("/Patient/AddNewRelation", r -> saveGroup(r, true));
		on("/Patient/EditRelation", r -> saveGroup(r, false));
		on("/Patient/DelRelation", PatientsApi::delGroup);
		on("/Booking/CreateBooking", PatientsApi::createBooking);
		on("/Booking/GetPatientBooking", PatientsApi::booking);
		on("/Booking/BookTransToPatlog", PatientsApi::checkIn);
		on("/Booking/GetPatientBookingListByCode", PatientsApi::patientBookings);
		on("/Patient/GetPatientCaseList_1_2", r -> caseList(r, "caseList"));
		on("/Patient/GetCaseNotes_1_2", r -> caseList(r, "CaseNotesList"));
		on("/Patient/GetPatientCaseList", r -> caseList(r, "caseList"));
		on("/Patient/GetPatientCase", PatientsApi::caseDetail);
		on("/Case/UpdateCase", PatientsApi::saveCase);
		on("/Case/UploadImage", PatientsApi::caseImage);
		on("/Patient/UploadImage", PatientsApi::patientImage);
		on("/Patient/GetPatientCostList", PatientsApi::costs);
		on("/Patient/GetPatientImageList", PatientsApi::images);
		on("/Patient/GetPatientInterviewList", PatientsApi::interviews);
		on("/Patient/GetPatientInterview", PatientsApi::interview);
		on("/Patient/SetPatientInterview", PatientsApi::setInterview);
		on("/WXPatientUser/WXPatientCorrelation", PatientsApi::correlation);
		on("/CaseModel/LemmaTypes", r -> put(Api.ok(), "MainLemmaTypeList", typeTree(r, "SubLemmaTypeList", r.str("GroupType"))));
		on("/CaseModel/LemmaList", PatientsApi::lemmaList);
		on("/CaseModel/LemmaTypesAndGroups", PatientsApi::typesAndGroups);
		on("/CaseModel/AddLemma", PatientsApi::addLemma);
		on("/CaseModel/EditLemma", PatientsApi::editLemma);
		on("/CaseModel/DeleteLemma", PatientsApi::editLemma);
		on("/CaseModel/CaseTemplateTypes", PatientsApi::templateTypes);
		on("/CaseModel/CaseTemplateList", PatientsApi::templateList);
		on("/CaseModel/GetCaseTemplate", PatientsApi::template);
		on("/CaseModel/SetCaseTemplate", PatientsApi::saveTemplate);
		on("/CaseModel/DeleCaseTemplate", PatientsApi::delTemplate);
		on("/CaseModel/AddCaseTemplateTypes", PatientsApi::addType);
		on("/CaseModel/GetSubTemplateTypeList", r -> put(Api.ok(), "SubTemplateTypeList", subTypes(r, r.str("Pid"))));
		on("/CaseModel/TemplateTypesList", r -> put(Api.ok(), "PCaseModelTypeList", typeTree(r, "CaseModelTypeList", null)));
		on("/CaseModel/EditCaseTemplateType", PatientsApi::editType);
		on("/CaseModel/DeleteCaseTemplateType", PatientsApi::editType);
	}

	// ---- patients ----

	private static JsonObject patientList(Req r) throws Exception {
		String q = r.str("SearchComon").trim();
		int type = r.num("SearchType", 0);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject p : Store.where("patients", "HospitalCode", hos(r)))
			if (q.isEmpty() || s(p, "PatientName").contains(q) || s(p, "Tel").contains(q) || s(p, "PatientCode").contains(q))
				rows.add(p);
		Collator c = Collator.getInstance(Locale.CHINA);
		rows.sort(type == 2 ? Comparator.comparing((JsonObject p) -> s(p, "PatientName"), c)
				: Comparator.comparing((JsonObject p) -> type == 1 ? s(p, "AddDateTime") : lastVisit(p)).reversed());
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : rows)
			out.add(patientOut(new JsonObject(), r, p, type == 1));
		return page(Api.ok(), "patientList", out, r, 20);
	}

	private static JsonObject delPatient(Req r) throws Exception {
		JsonObject p = find("patients", "Id", r.str("Id"), "HospitalCode", hos(r));
		if (p == null)
			return Api.fail(1, "患者不存在");
		if (linked(p))
			return Api.fail(-1, "该患者已关联，请先取消关联");
		Store.table("patients").remove(p);
		for (JsonObject g : Store.table("groups"))
			members(g).remove(new JsonPrimitive(s(p, "PatientCode")));
		return Api.ok();
	}

	private static JsonObject createPatient(Req r) throws Exception {
		if (r.str("PatientName").trim().isEmpty())
			return Api.fail(1, "患者姓名不能为空");
		JsonObject p = newPatient(r, r.str("PatientName").trim(), r.str("Tel"));
		fillPatient(r, p);
		return put(Api.ok(), "PatientCode", s(p, "PatientCode"), "PatientId", s(p, "Id"));
	}

	private static JsonObject editPatient(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		if (r.str("PatientName").trim().isEmpty())
			return Api.fail(1, "患者姓名不能为空");
		put(p, "PatientName", r.str("PatientName").trim(), "Tel", r.str("Tel"));
		for (JsonObject g : Store.where("groups", "DoctorCode", me(r)))
			members(g).remove(new JsonPrimitive(s(p, "PatientCode")));
		fillPatient(r, p);
		return put(Api.ok(), "PatientCode", s(p, "PatientCode"), "PatientId", s(p, "Id"));
	}

	/** Sex, BirthDate, Phone, Image and the tags named in RelationName[] of CreatePatient_1_1 / EditPatient. */
	private static void fillPatient(Req r, JsonObject p) throws Exception {
		put(p, "Sex", r.str("Sex").isEmpty() ? "2" : r.str("Sex"), "BirthDate", r.str("BirthDate"), "Phone", r.str("Phone"));
		if (r.body.has("Image"))
			put(p, "Image", r.str("Image"));
		JsonElement names = r.body.get("RelationName");
		if (names != null && names.isJsonArray())
			for (JsonElement n : names.getAsJsonArray()) {
				String name = n.getAsString().trim();
				if (name.isEmpty())
					continue;
				JsonObject g = find("groups", "RelationName", name, "DoctorCode", me(r));
				if (g == null)
					g = newGroup(r, name);
				if (!members(g).contains(new JsonPrimitive(s(p, "PatientCode"))))
					members(g).add(s(p, "PatientCode"));
			}
	}

	private static JsonObject createPatients(Req r) throws Exception {
		JsonElement list = r.body.get("PatientList");
		if (list == null || !list.isJsonArray())
			return Api.fail(1, "患者列表不能为空");
		for (JsonElement e : list.getAsJsonArray()) {
			String name = s(e.getAsJsonObject(), "PatientName").trim(), tel = s(e.getAsJsonObject(), "Tel").replaceAll("[\\s-]", "");
			if (!name.isEmpty() && (tel.isEmpty() || find("patients", "Tel", tel, "HospitalCode", hos(r)) == null))
				put(newPatient(r, name, tel), "Sex", "2");
		}
		return Api.ok();
	}

	private static JsonObject newPatient(Req r, String name, String tel) throws Exception {
		int n = Store.table("patients").size() + 1;
		while (Store.byField("patients", "PatientCode", String.format("P%06d", n)) != null)
			n++;
		JsonObject p = put(new JsonObject(), "Id", Store.newId(), "PatientCode", String.format("P%06d", n), "PatientName", name,
				"Tel", tel, "Phone", "", "Sex", "2", "BirthDate", "", "Age", "", "Image", "", "AddDateTime", nowT(), "LastVisit", "",
				"Aimz", "", "IsCorrelation", "false", "HospitalCode", hos(r), "DoctorCode", me(r));
		Store.table("patients").add(p);
		return p;
	}

	private static JsonObject correlation(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		if ("false".equals(r.str("flag"))) {
			put(p, "IsCorrelation", "false", "WXPatientUserOpenId", "");
			return Api.ok();
		}
		String user = r.str("WXPatientUserOpenId").replaceFirst("^[pd]_", "");
		if (user.isEmpty())
			return Api.fail(1, "用户不能为空");
		for (JsonObject o : Store.where("patients", "HospitalCode", hos(r)))
			if (user.equals(s(o, "WXPatientUserOpenId")))
				put(o, "IsCorrelation", "false", "WXPatientUserOpenId", "");
		put(p, "IsCorrelation", "true", "WXPatientUserOpenId", user);
		return Api.ok();
	}

	// ---- tags / groups ----

	private static JsonObject groups(Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (JsonObject g : Store.where("groups", "DoctorCode", me(r))) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"Id", "RelationCode", "RelationName", "AddDateTime", "AddUser", "EditUser", "EditDateTime", "HospitalCode", "DoctorCode"})
				put(o, k, s(g, k));
			int n = 0;
			for (JsonElement m : members(g))
				if (find("patients", "PatientCode", m.getAsString(), "HospitalCode", hos(r)) != null)
					n++;
			a.add(put(o, "Num", n, "Enabled", 1));
		}
		return put(Api.ok(), "doctorPatientRelationList", a, "CurrentPage", 1, "TotalPages", 1, "TotalItems", a.size(), "ItemsPerPage", a.size());
	}

	private static JsonObject groupMembers(Req r) throws Exception {
		JsonObject g = find("groups", "RelationCode", r.str("RelationCode"), "DoctorCode", me(r));
		if (g == null)
			return Api.fail(1, "分组不存在");
		JsonArray a = new JsonArray();
		for (JsonElement m : members(g)) {
			JsonObject p = find("patients", "PatientCode", m.getAsString(), "HospitalCode", hos(r));
			if (p != null)
				a.add(patientOut(new JsonObject(), r, p, false));
		}
		return put(Api.ok(), "Id", s(g, "Id"), "RelationCode", s(g, "RelationCode"), "RelationName", s(g, "RelationName"), "PatientList", a);
	}

	private static JsonObject saveGroup(Req r, boolean add) throws Exception {
		String name = r.str("RelationName").trim();
		JsonObject g = add ? null : find("groups", "RelationCode", r.str("RelationCode"), "DoctorCode", me(r));
		if (!add && g == null)
			return Api.fail(1, "分组不存在");
		if (name.isEmpty())
			return Api.fail(1, "分组名称不能为空");
		JsonObject same = find("groups", "RelationName", name, "DoctorCode", me(r));
		if (same != null && same != g)
			return Api.fail(-1, "分组名称已存在");
		if (add)
			g = newGroup(r, name);
		put(g, "RelationName", name, "EditUser", s(r.need(), "WorkerName"), "EditDateTime", nowT());
		JsonArray m = new JsonArray();
		JsonElement list = r.body.get("PatientList");
		if (list != null && list.isJsonArray())
			for (JsonElement e : list.getAsJsonArray()) {
				String code = s(e.getAsJsonObject(), "PatientCode");
				if (find("patients", "PatientCode", code, "HospitalCode", hos(r)) != null && !m.contains(new JsonPrimitive(code)))
					m.add(code);
			}
		g.add("Members", m);
		return Api.ok();
	}

	private static JsonObject delGroup(Req r) throws Exception {
		JsonObject g = find("groups", "RelationCode", r.str("RelationCode"), "DoctorCode", me(r));
		if (g == null)
			return Api.fail(1, "分组不存在");
		Store.table("groups").remove(g);
		return Api.ok();
	}

	private static JsonObject newGroup(Req r, String name) throws Exception {
		String id = Store.newId();
		JsonObject g = put(new JsonObject(), "Id", id, "RelationCode", "R" + id, "RelationName", name, "AddDateTime", nowT(),
				"AddUser", s(r.need(), "WorkerName"), "HospitalCode", hos(r), "DoctorCode", me(r));
		g.add("Members", new JsonArray());
		Store.table("groups").add(g);
		return g;
	}

	private static JsonArray members(JsonObject g) {
		if (!g.has("Members") || !g.get("Members").isJsonArray())
			g.add("Members", new JsonArray());
		return g.getAsJsonArray("Members");
	}

	// ---- bookings ----

	private static JsonObject createBooking(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		LocalDateTime start;
		try {
			start = when(r.str("Date"));
		} catch (Exception e) {
			return Api.fail(1, "预约时间格式错误");
		}
		if (start.plusMinutes(30).isBefore(LocalDateTime.now()))
			return Api.fail(-1, "预约时间不能早于当前时间");
		StringBuilder names = new StringBuilder();
		int items = 0;
		for (String key : r.str("StrAim").split(","))
			for (JsonObject w : Store.table("workContents"))
				if (!key.isEmpty() && key.equals(s(w, "key"))) {
					names.append(names.length() == 0 ? "" : " ").append(s(w, "value"));
					items++;
				}
		int minutes = r.num("WorkHourLong", 0) > 0 ? r.num("WorkHourLong", 0) : 30 * Math.max(1, items);
		LocalDateTime end = start.plusMinutes(minutes);
		JsonObject b = find("bookings", "Id", r.str("BookingId"), "HospitalCode", hos(r));
		if (b == null) {
			b = put(new JsonObject(), "Id", Store.newId(), "HospitalCode", hos(r), "OrderTime", nowT(), "Status", "0");
			Store.table("bookings").add(b);
		}
		JsonObject d = r.need();
		put(b, "PatientCode", s(p, "PatientCode"), "Date", start.format(T), "Time", "" + start.getHour(), "Minute", "" + start.getMinute(),
				"Time2", "" + end.getHour(), "Minute2", "" + end.getMinute(), "Aim", r.str("StrAim"), "AimStr", names.toString(),
				"PatlogType", "1".equals(r.str("PatlogType")) ? "1" : "0", "IsArrive", "2",
				"DoctorCode", r.str("DoctorCode").isEmpty() ? me(r) : r.str("DoctorCode"),
				"DoctorName", r.str("DoctorName").isEmpty() ? s(d, "WorkerName") : r.str("DoctorName"));
		bookingOut(r, b);
		return Api.ok();
	}

	private static JsonObject booking(Req r) throws Exception {
		JsonObject b = find("bookings", "Id", r.str("Id"), "HospitalCode", hos(r)), out = Api.ok();
		if (b != null)
			out.add("booking", bookingOut(r, b).deepCopy());
		JsonArray a = new JsonArray();
		for (JsonObject w : Store.table("workContents"))
			a.add(put(new JsonObject(), "key", s(w, "key"), "value", s(w, "value"), "ObjeValue", s(w, "ObjeValue")));
		return put(out, "WorkContent", a);
	}

	private static JsonObject checkIn(Req r) throws Exception {
		JsonObject b = find("bookings", "Id", r.str("BookingId"), "HospitalCode", hos(r));
		if (b == null)
			return Api.fail(1, "预约不存在");
		if ("1".equals(s(b, "IsArrive")))
			return Api.fail(-1, "该预约已签到");
		JsonObject p = find("patients", "PatientCode", s(b, "PatientCode"), "HospitalCode", hos(r)), d = r.need();
		if (p == null)
			return Api.fail(-1, "患者不存在");
		put(b, "IsArrive", "1");
		String id = Store.newId(), now = Store.now();
		JsonObject c = put(new JsonObject(), "Id", id, "CaseCode", "C" + id, "PatientCode", s(p, "PatientCode"), "HospitalCode", hos(r),
				"DoctorCode", me(r), "DoctorName", s(d, "WorkerName"), "DepartmentName", s(d, "DepartmentName"),
				"CaseType", s(b, "PatlogType"), "VisitingTime", now, "AddDateTime", now.replace(' ', 'T'), "Aim", s(b, "Aim"),
				"AimStr", s(b, "AimStr"), "Aimz", s(b, "AimStr"), "BookingId", s(b, "Id"),
				"MainSuit", "", "MedicalHistory", "", "PastHistory", "", "DoctorAdvice", "");
		c.add("CaseItemList", new JsonArray());
		Store.table("cases").add(c);
		put(p, "LastVisit", now.replace(' ', 'T'), "Aimz", s(b, "AimStr"));
		// a visit leaves a pending follow-up (回访) for the clinic
		Store.table("interviews").add(put(new JsonObject(), "Id", Store.newId(), "PatientCode", s(p, "PatientCode"), "HospitalCode", hos(r),
				"CaseCode", s(c, "CaseCode"), "DoctorCode", me(r), "DoctorName", s(d, "WorkerName"), "IsReturn", "0", "InterviewUser", "",
				"InterviewDate", "", "Content", "", "Service", "", "Quality", "", "Note", "", "AddDateTime", now.replace(' ', 'T')));
		return Api.ok();
	}

	private static JsonObject patientBookings(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject b : Store.where("bookings", "PatientCode", s(p, "PatientCode")))
			if (hos(r).equals(s(b, "HospitalCode")))
				rows.add(bookingOut(r, b).deepCopy());
		rows.sort(Comparator.comparing((JsonObject b) -> s(b, "Date")).reversed());
		return page(put(Api.ok(), "Image", s(p, "Image"), "PatientName", s(p, "PatientName"), "Sex", s(p, "Sex"), "Age", age(p)),
				"bookingList", rows, r, 20);
	}

	/** Refreshes a booking row's patient fields and marks a passed, unattended booking as missed ("0"). */
	private static JsonObject bookingOut(Req r, JsonObject b) throws Exception {
		JsonObject p = find("patients", "PatientCode", s(b, "PatientCode"), "HospitalCode", s(b, "HospitalCode"));
		if (p != null)
			put(b, "PatientName", s(p, "PatientName"), "Sex", s(p, "Sex"), "Age", age(p), "Tel", s(p, "Tel"), "Image", s(p, "Image"));
		try {
			LocalDateTime end = when(s(b, "Date")).toLocalDate().atTime(Integer.parseInt(s(b, "Time2")), Integer.parseInt(s(b, "Minute2")));
			if ("2".equals(s(b, "IsArrive")) && end.isBefore(LocalDateTime.now()))
				put(b, "IsArrive", "0");
		} catch (Exception ignored) {
		}
		return b;
	}

	// ---- case records, costs, images, follow-ups ----

	private static JsonObject caseList(Req r, String key) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		List<JsonObject> rows = new ArrayList<>();
		double total = 0;
		for (JsonObject c : Store.where("cases", "PatientCode", s(p, "PatientCode")))
			if (hos(r).equals(s(c, "HospitalCode"))) {
				double paid = paid(r, s(c, "CaseCode"));
				total += paid;
				JsonObject o = new JsonObject();
				for (String k : new String[] {"Id", "CaseCode", "PatientCode", "VisitingTime", "AddDateTime", "DepartmentName", "CaseType",
						"DoctorName", "DoctorCode", "Aim", "AimStr", "Aimz", "MainSuit", "MedicalHistory", "HospitalCode"})
					put(o, k, s(c, k));
				rows.add(put(o, "PatientName", s(p, "PatientName"), "PayPrice", money(paid)));
			}
		rows.sort(Comparator.comparing((JsonObject c) -> s(c, "AddDateTime")).reversed());
		JsonObject out = put(Api.ok(), "PatientName", s(p, "PatientName"), "Name", s(p, "PatientName"), "Sex", s(p, "Sex"), "Age", age(p),
				"CaseNum", "" + rows.size(), "TotalPrice", money(total), "HeadImage", s(p, "Image"), "Image", s(p, "Image"));
		return page(out, key, rows, r, 20);
	}

	private static JsonObject caseDetail(Req r) throws Exception {
		JsonObject c = find("cases", "CaseCode", r.str("CaseCode"), "HospitalCode", hos(r));
		if (c == null)
			return Api.fail(1, "病历不存在");
		JsonObject p = find("patients", "PatientCode", s(c, "PatientCode"), "HospitalCode", hos(r)), out = Api.ok();
		if (p == null)
			p = new JsonObject();
		for (String k : new String[] {"Id", "CaseCode", "PatientCode", "CaseType", "VisitingTime", "DepartmentName", "DoctorName", "DoctorCode",
				"AimStr", "MainSuit", "MedicalHistory", "PastHistory", "DoctorAdvice"})
			put(out, k, s(c, k));
		StringBuilder img = new StringBuilder();
		for (JsonObject i : Store.where("images", "CaseCode", s(c, "CaseCode")))
			img.append(img.length() == 0 ? "" : ",").append(s(i, "ImgPath"));
		JsonArray items = new JsonArray();
		for (JsonElement e : c.getAsJsonArray("CaseItemList"))
			items.add(e.deepCopy());
		return put(out, "Image", s(p, "Image"), "PatientName", s(p, "PatientName"), "PatientSex", s(p, "Sex"), "PatientAge", age(p),
				"Tel", s(p, "Tel"), "CaseImage", img.toString(), "CaseItemList", items);
	}

	/**
	 * /Case/UpdateCase (for the missing AddCaseActivity): [sign1] + CaseCode (absent = new record), PatientCode, CaseType,
	 * VisitingTime, MainSuit, MedicalHistory, PastHistory, DoctorAdvice, CaseItemList [{Type, ToothPlace, TeethStyle, Content}],
	 * CaseImage (the photo URLs kept, joined by ","; new photos follow by /Case/UploadImage); answers CaseCode and CaseId.
	 */
	private static JsonObject saveCase(Req r) throws Exception {
		JsonObject c = find("cases", "CaseCode", r.str("CaseCode"), "HospitalCode", hos(r)), d = r.need();
		JsonObject p = find("patients", "PatientCode", c == null ? r.str("PatientCode") : s(c, "PatientCode"), "HospitalCode", hos(r));
		if (p == null)
			return Api.fail(1, "患者不存在");
		if (c == null) {
			String id = Store.newId(), now = Store.now();
			c = put(new JsonObject(), "Id", id, "CaseCode", "C" + id, "PatientCode", s(p, "PatientCode"), "HospitalCode", hos(r),
					"DoctorCode", me(r), "DoctorName", s(d, "WorkerName"), "DepartmentName", s(d, "DepartmentName"), "VisitingTime", now,
					"AddDateTime", now.replace(' ', 'T'), "Aim", "", "AimStr", "", "Aimz", "");
			Store.table("cases").add(c);
			put(p, "LastVisit", now.replace(' ', 'T'));
		}
		put(c, "CaseType", "1".equals(r.str("CaseType")) ? "1" : "0");
		try {
			put(c, "VisitingTime", when(r.str("VisitingTime")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		} catch (Exception ignored) { // absent or not a date: keep the visit time
		}
		for (String k : new String[] {"MainSuit", "MedicalHistory", "PastHistory", "DoctorAdvice"})
			put(c, k, r.str(k));
		JsonArray items = new JsonArray();
		JsonElement list = r.body.get("CaseItemList");
		if (list != null && list.isJsonArray())
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject i = e.getAsJsonObject();
				items.add(put(new JsonObject(), "Id", Store.newId(), "CaseCode", s(c, "CaseCode"), "Type", s(i, "Type"),
						"ToothPlace", s(i, "ToothPlace").replaceAll(",+", ",").replaceAll("^,|,$", ""), "TeethStyle", s(i, "TeethStyle"), "Content", s(i, "Content")));
			}
		c.add("CaseItemList", items);
		if (r.body.has("CaseImage")) {
			String code = s(c, "CaseCode");
			Store.table("images").removeIf(i -> code.equals(s(i, "CaseCode")));
			for (String url : r.str("CaseImage").split(","))
				if (url.trim().startsWith("http"))
					addImage(c, url.trim());
		}
		return put(Api.ok(), "CaseCode", s(c, "CaseCode"), "CaseId", s(c, "Id"));
	}

	/** /Case/UploadImage, multipart as /CaseShare/UploadImage: Id (CaseId or CaseCode) and one photo (part Attachment); answers Url. */
	private static JsonObject caseImage(Req r) throws Exception {
		JsonObject c = find("cases", "Id", r.str("Id"), "HospitalCode", hos(r));
		if (c == null)
			c = find("cases", "CaseCode", r.str("Id").isEmpty() ? r.str("CaseCode") : r.str("Id"), "HospitalCode", hos(r));
		if (c == null)
			return Api.fail(1, "病历不存在");
		String url = upload(r);
		if (url.isEmpty())
			return Api.fail(1, "图片不能为空");
		addImage(c, url);
		return put(Api.ok(), "Url", url);
	}

	/** /Patient/UploadImage, multipart: PatientCode (or Id) and the head image; answers Image. */
	private static JsonObject patientImage(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		String url = upload(r);
		if (url.isEmpty())
			return Api.fail(1, "图片不能为空");
		put(p, "Image", url);
		return put(Api.ok(), "Image", url, "Url", url);
	}

	private static String upload(Req r) {
		return r.files.containsKey("Attachment") ? r.saveFile("Attachment") : r.files.isEmpty() ? "" : r.saveFile(r.files.keySet().iterator().next());
	}

	private static void addImage(JsonObject c, String url) {
		Store.table("images").add(put(new JsonObject(), "Id", Store.newId(), "ImgName", url.substring(url.lastIndexOf('/') + 1), "ImgPath", url,
				"PatientCode", s(c, "PatientCode"), "CaseCode", s(c, "CaseCode"), "HospitalCode", s(c, "HospitalCode"), "AddDateTime", nowT()));
	}

	private static JsonObject costs(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		List<JsonObject> rows = new ArrayList<>();
		double total = 0;
		for (JsonObject c : Store.where("costs", "PatientCode", s(p, "PatientCode")))
			if (hos(r).equals(s(c, "HospitalCode"))) {
				total += num(s(c, "PayPrice"));
				JsonObject o = new JsonObject();
				for (String k : new String[] {"Id", "CostCode", "CaseCode", "PatientCode", "PayPrice", "Debt", "VisitingTime", "DoctorName", "AddDateTime", "Status"})
					put(o, k, s(c, k));
				rows.add(put(o, "PatientName", s(p, "PatientName"), "Select", 0));
			}
		rows.sort(Comparator.comparing((JsonObject c) -> s(c, "AddDateTime")).reversed());
		return page(put(Api.ok(), "ZongPrice", money(total), "TotalPrice", money(total)), "costList", rows, r, 20);
	}

	private static JsonObject images(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		JsonArray a = new JsonArray();
		for (JsonObject i : Store.where("images", "PatientCode", s(p, "PatientCode")))
			if (hos(r).equals(s(i, "HospitalCode")))
				a.add(put(new JsonObject(), "Id", s(i, "Id"), "ImgName", s(i, "ImgName"), "ImgPath", s(i, "ImgPath"),
						"PatientName", s(p, "PatientName"), "PatientCode", s(p, "PatientCode")));
		return put(Api.ok(), "imageList", a);
	}

	private static JsonObject interviews(Req r) throws Exception {
		JsonObject p = patient(r);
		if (p == null)
			return Api.fail(1, "患者不存在");
		int done = r.num("IsReturn", -1);
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject i : Store.where("interviews", "PatientCode", s(p, "PatientCode")))
			if (hos(r).equals(s(i, "HospitalCode")) && (done < 0 || s(i, "IsReturn").equals("" + done))) {
				JsonObject o = new JsonObject();
				for (String k : new String[] {"Id", "IsReturn", "InterviewUser", "InterviewDate", "DoctorName", "DoctorCode", "PatientCode", "Content", "AddDateTime"})
					put(o, k, s(i, k));
				rows.add(put(o, "PatientName", s(p, "PatientName")));
			}
		rows.sort(Comparator.comparing((JsonObject i) -> s(i, "AddDateTime")).reversed());
		return page(Api.ok(), "interviewlist", rows, r, 20);
	}

	private static JsonObject interview(Req r) throws Exception {
		JsonObject i = find("interviews", "Id", r.str("Id"), "HospitalCode", hos(r)), out = Api.ok();
		if (i == null)
			return Api.fail(1, "回访不存在");
		JsonObject p = find("patients", "PatientCode", s(i, "PatientCode"), "HospitalCode", hos(r));
		if (p == null)
			p = new JsonObject();
		for (String k : new String[] {"Id", "PatientCode", "InterviewUser", "InterviewDate", "Content", "Service", "Quality", "Note", "DoctorCode", "DoctorName"})
			put(out, k, s(i, k));
		JsonArray docs = new JsonArray();
		for (JsonObject d : Store.where("doctors", "HospitalCode", hos(r)))
			docs.add(put(new JsonObject(), "Key", s(d, "WorkerCode"), "Value", s(d, "WorkerName")));
		return put(out, "IsReturn", (int) num(s(i, "IsReturn")), "PatientImg", s(p, "Image"), "PatientName", s(p, "PatientName"),
				"PatientTel", s(p, "Tel"), "Doctor", docs);
	}

	private static JsonObject setInterview(Req r) throws Exception {
		JsonObject i = find("interviews", "Id", r.str("Id"), "HospitalCode", hos(r));
		if (i == null)
			return Api.fail(1, "回访不存在");
		String done = r.num("IsReturn", 0) == 1 ? "1" : "0";
		if (done.equals("1") && !"1".equals(s(i, "IsReturn")))
			put(i, "InterviewDate", nowT());
		JsonObject d = find("doctors", "WorkerCode", r.str("DoctorCode"), "HospitalCode", hos(r));
		put(i, "IsReturn", done, "InterviewUser", r.str("InterviewUser"), "Content", r.str("Content"), "Service", r.str("Service"),
				"Quality", r.str("Quality"), "Note", r.str("Note"), "DoctorCode", r.str("DoctorCode"), "DoctorName", d == null ? "" : s(d, "WorkerName"));
		return Api.ok();
	}

	// ---- categories, lemmas, case templates ----

	/** Top-level categories visible to the doctor, each with its sub-categories under subKey (with lemma counts when lemmaType != null). */
	private static JsonArray typeTree(Req r, String subKey, String lemmaType) throws Exception {
		JsonArray a = new JsonArray();
		for (JsonObject t : visible(r, "caseTypes"))
			if (s(t, "Pid").isEmpty()) {
				JsonObject o = typeOut(r, t);
				JsonArray subs = subTypes(r, s(t, "Id"));
				if (lemmaType != null)
					for (JsonElement e : subs) {
						int n = 0;
						for (JsonObject l : visible(r, "lemmas"))
							if (s(l, "SubTypeId").equals(s(e.getAsJsonObject(), "Id")) && (lemmaType.isEmpty() || lemmaType.equals(s(l, "GroupType"))))
								n++;
						put(e.getAsJsonObject(), "Count", "" + n);
					}
				a.add(put(o, subKey, subs));
			}
		return a;
	}

	private static JsonArray subTypes(Req r, String pid) throws Exception {
		JsonArray a = new JsonArray();
		for (JsonObject t : visible(r, "caseTypes"))
			if (!pid.isEmpty() && pid.equals(s(t, "Pid")))
				a.add(typeOut(r, t));
		return a;
	}

	private static JsonObject typeOut(Req r, JsonObject t) throws Exception {
		int n = templates(r, s(t, "Id"), false).size();
		return put(new JsonObject(), "Id", s(t, "Id"), "CaseModelTypeId", s(t, "Id"), "Pid", s(t, "Pid"), "CaseModelTypeName",
				s(t, "CaseModelTypeName"), "Count", n, "CaseModelNum", n, "TypeSumNum", templates(r, s(t, "Id"), true).size());
	}

	private static JsonObject lemmaList(Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (JsonObject g : Store.table("lemmaGroups"))
			if (r.str("GroupType").isEmpty() || r.str("GroupType").equals(s(g, "GroupType"))) {
				JsonArray ls = new JsonArray();
				for (JsonObject l : visible(r, "lemmas"))
					if (s(l, "GroupId").equals(s(g, "GroupId")) && (r.str("MainTypeId").isEmpty() || r.str("MainTypeId").equals(s(l, "MainTypeId")))
							&& (r.str("SubTypeId").isEmpty() || r.str("SubTypeId").equals(s(l, "SubTypeId"))))
						ls.add(put(new JsonObject(), "LemmaId", s(l, "LemmaId"), "LemmaName", s(l, "LemmaName")));
				a.add(put(new JsonObject(), "GroupId", s(g, "GroupId"), "GroupName", s(g, "GroupName"), "GroupType", s(g, "GroupType"), "LemmaList", ls));
			}
		return put(Api.ok(), "LemmaGroupList", a);
	}

	private static JsonObject typesAndGroups(Req r) throws Exception {
		JsonArray types = new JsonArray();
		for (int t = 1; t <= 6; t++) {
			JsonArray gs = new JsonArray();
			for (JsonObject g : Store.where("lemmaGroups", "GroupType", "" + t))
				gs.add(put(new JsonObject(), "GroupId", s(g, "GroupId"), "GroupName", s(g, "GroupName")));
			types.add(put(new JsonObject(), "GroupType", "" + t, "LemmaGroupList", gs));
		}
		return put(Api.ok(), "MainLemmaTypeList", typeTree(r, "SubLemmaTypeList", null), "LemmaGroupTypeList", types);
	}

	private static JsonObject addLemma(Req r) throws Exception {
		JsonObject g = Store.byField("lemmaGroups", "GroupId", r.str("GroupId"));
		if (g == null || !s(g, "GroupType").equals(r.str("GroupType")))
			return Api.fail(1, "词条分组不存在");
		JsonObject main = type(r, r.str("MainTypeId")), sub = type(r, r.str("SubTypeId"));
		if (main == null || sub == null || !s(sub, "Pid").equals(s(main, "Id")))
			return Api.fail(1, "类别不存在");
		if (r.str("Lemma").trim().isEmpty())
			return Api.fail(1, "词条内容不能为空");
		Store.table("lemmas").add(put(new JsonObject(), "LemmaId", Store.newId(), "LemmaName", r.str("Lemma").trim(), "GroupType", r.str("GroupType"),
				"GroupId", r.str("GroupId"), "MainTypeId", r.str("MainTypeId"), "SubTypeId", r.str("SubTypeId"), "DoctorCode", me(r)));
		return Api.ok();
	}

	/** EditLemma (Id, Lemma) and DeleteLemma (Id): only the doctor's own lemmas. */
	private static JsonObject editLemma(Req r) throws Exception {
		JsonObject l = Store.byField("lemmas", "LemmaId", r.str("Id"));
		if (l == null || !(s(l, "DoctorCode").isEmpty() || me(r).equals(s(l, "DoctorCode"))))
			return Api.fail(1, "词条不存在");
		if (s(l, "DoctorCode").isEmpty())
			return Api.fail(-1, "系统词条不能修改");
		if (!r.body.has("Lemma"))
			Store.table("lemmas").remove(l);
		else if (r.str("Lemma").trim().isEmpty())
			return Api.fail(1, "词条内容不能为空");
		else
			put(l, "LemmaName", r.str("Lemma").trim());
		return Api.ok();
	}

	private static JsonObject templateTypes(Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (String[] b : new String[][] {{SYS, "系统模板"}, {MINE, "我的模板"}}) {
			int n = templates(r, b[0], true).size();
			a.add(put(new JsonObject(), "Id", b[0], "CaseModelTypeId", b[0], "Pid", "", "CaseModelTypeName", b[1], "Count", n,
					"CaseModelNum", n, "TypeSumNum", n, "CaseModelTypeList", new JsonArray()));
		}
		a.addAll(typeTree(r, "CaseModelTypeList", null));
		return put(Api.ok(), "PCaseModelTypeList", a);
	}

	private static JsonObject templateList(Req r) throws Exception {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : templates(r, r.str("Id"), r.num("flag", 0) == 0))
			rows.add(put(new JsonObject(), "CaseModelTypeName", s(t, "Title"), "CaseModelTypeId", s(t, "Id"), "Id", s(t, "Id"),
					"Pid", s(t, "CaseModelTypeId"), "Count", ""));
		return page(Api.ok(), "CaseModelTypeList", rows, r, 20);
	}

	private static JsonObject template(Req r) throws Exception {
		JsonObject t = mineOrSystem(r, "templates", "Id", r.str("Id")), out = Api.ok();
		if (t == null)
			return Api.fail(1, "模板不存在");
		put(out, "Id", s(t, "Id"), "Title", s(t, "Title"), "Type", s(t, "Type"), "Sort", s(t, "Sort"), "CaseModelTypeId", s(t, "CaseModelTypeId"));
		for (int i = 0; i < SECTIONS.length; i++) {
			JsonObject sec = t.has(SECTIONS[i]) && t.get(SECTIONS[i]).isJsonObject() ? t.getAsJsonObject(SECTIONS[i]) : new JsonObject();
			out.add(SECTIONS[i], put(new JsonObject(), "ModeType", (int) num(s(sec, "ModeType")), "Type", (int) num(s(sec, "Type")),
					"TypeName", s(sec, "TypeName").isEmpty() ? SECTION_NAMES[i] : s(sec, "TypeName"), "Content", s(sec, "Content")));
		}
		return out;
	}

	private static JsonObject saveTemplate(Req r) throws Exception {
		JsonObject t = null;
		if (!r.str("Id").isEmpty()) {
			t = mineOrSystem(r, "templates", "Id", r.str("Id"));
			if (t == null)
				return Api.fail(1, "模板不存在");
			if (s(t, "DoctorCode").isEmpty())
				return Api.fail(-1, "系统模板不能修改");
		}
		if (r.str("Title").trim().isEmpty())
			return Api.fail(1, "模板名称不能为空");
		String cat = r.str("CaseModelTypeId");
		if (!cat.equals(SYS) && !cat.equals(MINE) && type(r, cat) == null)
			cat = MINE;
		if (t == null) {
			t = put(new JsonObject(), "Id", Store.newId(), "DoctorCode", me(r), "Sort", "" + (Store.table("templates").size() + 1), "AddDateTime", nowT());
			Store.table("templates").add(t);
		}
		put(t, "Title", r.str("Title").trim(), "CaseModelTypeId", cat, "Type", cat.equals(SYS) ? "2" : cat.equals(MINE) ? "0" : "1");
		for (int i = 0; i < SECTIONS.length; i++) {
			JsonElement e = r.body.get(SECTIONS[i]);
			JsonObject sec = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			t.add(SECTIONS[i], put(new JsonObject(), "ModeType", s(sec, "ModeType"), "Type", s(sec, "Type"),
					"TypeName", s(sec, "TypeName").isEmpty() ? SECTION_NAMES[i] : s(sec, "TypeName"), "Content", s(sec, "Content").trim()));
		}
		return Api.ok();
	}

	private static JsonObject delTemplate(Req r) throws Exception {
		JsonObject t = mineOrSystem(r, "templates", "Id", r.str("Id"));
		if (t == null)
			return Api.fail(1, "模板不存在");
		if (s(t, "DoctorCode").isEmpty())
			return Api.fail(-1, "系统模板不能删除");
		Store.table("templates").remove(t);
		return Api.ok();
	}

	private static JsonObject addType(Req r) throws Exception {
		String name = r.str("CaseModelTypeName").trim(), pid = r.str("Pid");
		if (name.isEmpty())
			return Api.fail(1, "类别名称不能为空");
		JsonObject parent = pid.isEmpty() ? null : type(r, pid);
		if (!pid.isEmpty() && (parent == null || !s(parent, "Pid").isEmpty()))
			return Api.fail(1, "上级类别不存在");
		for (JsonObject t : visible(r, "caseTypes"))
			if (name.equals(s(t, "CaseModelTypeName")) && pid.equals(s(t, "Pid")))
				return Api.fail(-1, "类别已存在");
		Store.table("caseTypes").add(put(new JsonObject(), "Id", Store.newId(), "Pid", pid, "CaseModelTypeName", name, "DoctorCode", me(r)));
		return Api.ok();
	}

	/** EditCaseTemplateType (Id, TypeName) and DeleteCaseTemplateType (Id): only the doctor's own categories. */
	private static JsonObject editType(Req r) throws Exception {
		JsonObject t = type(r, r.str("Id"));
		if (t == null)
			return Api.fail(1, "类别不存在");
		if (s(t, "DoctorCode").isEmpty())
			return Api.fail(-1, "系统类别不能修改");
		if (r.body.has("TypeName")) {
			if (r.str("TypeName").trim().isEmpty())
				return Api.fail(1, "类别名称不能为空");
			put(t, "CaseModelTypeName", r.str("TypeName").trim());
			return Api.ok();
		}
		if (subTypes(r, s(t, "Id")).size() > 0)
			return Api.fail(-1, "分类含有子分类，请先删除子类别");
		if (templates(r, s(t, "Id"), false).size() > 0)
			return Api.fail(-1, "该类别下还有模板，请先删除模板");
		for (JsonObject l : Store.table("lemmas"))
			if (s(t, "Id").equals(s(l, "MainTypeId")) || s(t, "Id").equals(s(l, "SubTypeId")))
				return Api.fail(-1, "该类别下还有词条，请先删除词条");
		Store.table("caseTypes").remove(t);
		return Api.ok();
	}

	/** The doctor's and the system templates filed under category id (deep: also under its sub-categories). */
	private static List<JsonObject> templates(Req r, String id, boolean deep) throws Exception {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : visible(r, "templates")) {
			JsonObject cat = deep ? type(r, s(t, "CaseModelTypeId")) : null;
			if (!id.isEmpty() && (id.equals(s(t, "CaseModelTypeId")) || cat != null && id.equals(s(cat, "Pid"))))
				l.add(t);
		}
		return l;
	}

	private static JsonObject type(Req r, String id) throws Exception {
		return mineOrSystem(r, "caseTypes", "Id", id);
	}

	private static JsonObject mineOrSystem(Req r, String table, String field, String value) throws Exception {
		for (JsonObject o : visible(r, table))
			if (!value.isEmpty() && value.equals(s(o, field)))
				return o;
		return null;
	}

	private static List<JsonObject> visible(Req r, String table) throws Exception {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : Store.table(table))
			if (s(o, "DoctorCode").isEmpty() || me(r).equals(s(o, "DoctorCode")))
				l.add(o);
		return l;
	}

	// ---- shared helpers ----

	/** Registers h behind the [sign1] check; every call needs the logged-in doctor (ErrorCode 2 otherwise). */
	private static void on(String path, Api.Handler h) {
		Api.on(path, r -> {
			r.need();
			return h.handle(r);
		});
	}

	private static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private static String hos(Req r) throws Exception {
		return s(r.need(), "HospitalCode");
	}

	private static String me(Req r) throws Exception {
		return s(r.need(), "WorkerCode");
	}

	/** The clinic's patient named by PatientCode, or by Id when no code is sent. */
	private static JsonObject patient(Req r) throws Exception {
		return r.str("PatientCode").isEmpty() ? find("patients", "Id", r.str("Id"), "HospitalCode", hos(r))
				: find("patients", "PatientCode", r.str("PatientCode"), "HospitalCode", hos(r));
	}

	/** The CommonPatient fields of p put on o; AddDateTime = last visit, or the creation time when added. */
	private static JsonObject patientOut(JsonObject o, Req r, JsonObject p, boolean added) throws Exception {
		for (String k : new String[] {"Id", "PatientCode", "PatientName", "Image", "Sex", "Tel", "Phone", "Aimz"})
			put(o, k, s(p, k));
		JsonArray tags = new JsonArray();
		for (JsonObject g : Store.where("groups", "DoctorCode", me(r)))
			if (members(g).contains(new JsonPrimitive(s(p, "PatientCode"))))
				tags.add(s(g, "RelationName"));
		return put(o, "Age", age(p), "BirthDate", s(p, "BirthDate").length() >= 10 ? s(p, "BirthDate").substring(0, 10) : "",
				"AddDateTime", added ? s(p, "AddDateTime") : lastVisit(p), "IsCorrelation", linked(p) ? "true" : "false", "RelationName", tags);
	}

	private static String lastVisit(JsonObject p) {
		return s(p, "LastVisit").isEmpty() ? s(p, "AddDateTime") : s(p, "LastVisit");
	}

	private static boolean linked(JsonObject p) {
		return "true".equals(s(p, "IsCorrelation")) || !s(p, "WXPatientUserOpenId").isEmpty();
	}

	private static String age(JsonObject p) {
		try {
			return "" + Period.between(LocalDate.parse(s(p, "BirthDate").substring(0, 10)), LocalDate.now()).getYears();
		} catch (Exception e) {
			return s(p, "Age");
		}
	}

	private static double paid(Req r, String caseCode) throws Exception {
		double n = 0;
		for (JsonObject c : Store.where("costs", "CaseCode", caseCode))
			n += num(s(c, "PayPrice"));
		return n;
	}

	private static double num(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	/** Lenient date-time: "yyyy-MM-dd HH:mm", "yyyy-M-d H:m", "yyyy-MM-ddTHH:mm:ss", "yyyy/MM/dd ...". */
	private static LocalDateTime when(String v) {
		String[] n = v.trim().split("\\D+");
		return LocalDateTime.of(Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]),
				n.length > 3 ? Integer.parseInt(n[3]) : 0, n.length > 4 ? Integer.parseInt(n[4]) : 0);
	}

	private static String nowT() {
		return Store.now().replace(' ', 'T');
	}

	private static JsonObject find(String table, String field, String value, String scopeField, String scope) {
		for (JsonObject o : Store.table(table))
			if (!value.isEmpty() && value.equals(s(o, field)) && scope.equals(s(o, scopeField)))
				return o;
		return null;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** Sets key/value pairs (String, Number, JsonElement) on o and returns it. */
	private static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	/** Puts one page of rows under key (PageIndex 1-based, PageSize default def) with the paging fields as strings. */
	private static JsonObject page(JsonObject out, String key, List<JsonObject> rows, Req r, int def) {
		int size = Math.max(1, r.num("PageSize", def)), idx = Math.max(1, r.num("PageIndex", 1)), total = rows.size();
		JsonArray a = new JsonArray();
		for (int i = (idx - 1) * size; i < Math.min(total, idx * size); i++)
			a.add(rows.get(i));
		return put(out, key, a, "CurrentPage", "" + idx, "TotalPages", "" + (total + size - 1) / size, "TotalItems", "" + total,
				"ItemsPerPage", "" + size);
	}
}
