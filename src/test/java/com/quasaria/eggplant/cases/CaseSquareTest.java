/*
 * Tests the public case square (CaseActivity with case_type 1) and the publish flow
 * (PulishCaseActivity with its type and visibility screens) end to end through the replacement
 * server. Each test logs in first, so the app's requests carry the seeded doctor's identity. Cards
 * are found by text with the Cases helpers, which wait up to 8 seconds for server data. square
 * builds a fresh list on each call, so calling it again reloads from the server and shows whether
 * a change was stored. Titles made with unique keep cards left by earlier runs from matching.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.quasaria.eggplant.appointment.activity.AeeDoctorActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.PulishCaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SearchActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SettingActivity;
import com.quasaria.eggplant.login.activity.LookBigImage;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;

import com.wq.photo.MediaChoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CaseSquareTest {

	/**
	 * The returned list is empty until the server answers, so callers pass it to waitRow rather
	 * than reading it at once.
	 */
	static AdapterView<?> square() {
		Activity cases = start(CaseActivity.class, new Intent().putExtra("case_type", 1));
		return list(cases, "lv_fragment_cottoms");
	}

	@Test
	public void openCaseSquareListsPublicCases() {
		Activity main = logIn();
		click(main, "rl_main_patient");
		// The square is reached through the header view ll_newhome_header_bl; inRows also searches
		// header rows, which is why it finds it.
		tapInRows(main, "lv_newhome_fragment_detail", "ll_newhome_header_bl");
		Activity cases = follow();
		assertTrue(cases instanceof CaseActivity);
		assertEquals(1, cases.getIntent().getIntExtra("case_type", 0));
		AdapterView<?> list = list(cases, "lv_fragment_cottoms");
		assertNotNull(waitRow(list, "前牙美学修复一例"));
		// A seeded case that the public square must leave out.
		assertNull(row(list, "种植失败病例复盘"));
	}

	@Test
	public void searchIconOpensCaseSearch() {
		logIn();
		Activity cases = start(CaseActivity.class, new Intent().putExtra("case_type", 1));
		click(cases, "iv_right_view");
		Intent next = next();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("search_type", 0));
	}

	@Test
	public void favouriteAndUnfavouriteCase() {
		logIn();
		View card = waitRow(square(), "下颌磨牙种植即刻修复");
		tap(card, "iv_adapter_costtoms_collect");
		// texts ends each text with '|', so "|1|" matches a count showing exactly 1 and not 10 or
		// 21.
		assertTrue(waitFor(() -> texts(card).contains("|1|"), 8000));
		// A second square load confirms the favourite was stored on the server and not only in the
		// first card.
		View again = waitRow(square(), "下颌磨牙种植即刻修复");
		assertTrue(texts(again).contains("|1|"));
		tap(again, "tv_adapter_costtoms_collect");
		assertTrue(waitFor(() -> texts(again).contains("|0|") && !texts(again).contains("|1|"), 8000));
	}

	@Test
	public void openCaseAuthorAndPhotos() {
		logIn();
		View card = waitRow(square(), "前牙美学修复一例");
		tap(card, "tv_adapter_costtoms_head_title");
		Activity detail = follow();
		assertTrue(detail instanceof SendCommonActivity);
		assertEquals("1", detail.getIntent().getStringExtra("send_current_position"));
		assertTrue(waitFor(() -> text(detail, "tv_common_title_head_title").contains("前牙美学修复一例"), 8000));
		tap(card, "iv_adapter_costtoms_head_photo");
		Activity author = follow();
		assertTrue(author instanceof MessageDoctorActivity);
		assertTrue(waitFor(() -> text(author, "tv_message_doctor_name").equals("张医生"), 8000));
		// The card's photo grid is an AdapterView of its own, so inRows finds its first thumbnail
		// inside the card.
		View thumb = inRows(list(card, "gid_adapter_costtoms"), "iv_gridview");
		tap(thumb);
		settle(100);
		assertEquals(LookBigImage.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void publishValidation() {
		logIn();
		Activity a = start(PulishCaseActivity.class, new Intent());
		// Each pair is a title and the toast the publish button must show: 3 and 101 characters
		// probe the 4 and 100 limits, and a valid title without a chosen type stops at the type
		// check.
		String[][] cases = { { "", "标题不能为空" }, { "abc", "标题长度不能小于4" }, { "x".repeat(101), "标题长度不能大于100" },
				{ "正常的标题", "请选择病例类型" } };
		for (String[] c : cases) {
			type(a, "tv_pulish_case_title", c[0]);
			click(a, "tv_main_title_setting");
			assertTrue(c[1], toast(c[1]));
		}
		// With type extras present but the visibility extra nulled, validation gets past title and
		// type and stops at permission.
		Activity typed = start(PulishCaseActivity.class, publishExtras("正常的标题", "D02").putExtra("publish_case_title", (String) null));
		click(typed, "tv_main_title_setting");
		assertTrue(toast("请设置权限"));
	}

	/**
	 * Extras as the type and visibility screens hand them back: content, visibility label, type
	 * code, typed title and description.
	 */
	static Intent publishExtras(String title, String code) {
		return new Intent().putExtra("publish_case_content", "正畸").putExtra("publish_case_title", "公开发布")
				.putExtra("publish_case_code", code).putExtra("publish_case_first_title", title)
				.putExtra("publish_case_describle", "测试描述");
	}

	@Test
	public void publishThenDeleteOwnCase() {
		logIn();
		String title = unique("新病例");
		Activity a = start(PulishCaseActivity.class, publishExtras(title, "D01-D02"));
		click(a, "tv_main_title_setting");
		// A successful publish finishes the screen, so isFinishing serves as the success signal
		// here.
		assertTrue(waitFor(a::isFinishing, 8000));
		View card = waitRow(square(), title);
		assertNotNull(card);
		assertTrue(texts(card).contains("测试描述"));
		// A separate fresh square is used for the delete, so the removal is watched on a list
		// loaded after the publish.
		AdapterView<?> list = square();
		View mine = waitRow(list, title);
		tap(mine, "tv_adapter_costtoms_delete");
		assertTrue(waitFor(() -> row(list, title) == null, 8000));
		AdapterView<?> reloaded = square();
		// Waiting for a seeded card first ensures the reload finished; otherwise the null below
		// could just mean the list was still empty.
		assertNotNull(waitRow(reloaded, "前牙美学修复一例"));
		assertNull(row(reloaded, title));
	}

	@Test
	public void publishWithPhotoUploadsIt() throws Exception {
		logIn();
		ArrayList<String> chosen = new ArrayList<>();
		// Two real 40x30 PNG files are written to external storage so the picker result points at
		// images the app can read.
		for (int i = 0; i < 2; i++) {
			File png = new File(Environment.getExternalStorageDirectory(), unique("p") + ".png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			chosen.add(png.getPath());
		}
		String title = unique("带图病例");
		Activity a = start(PulishCaseActivity.class, publishExtras(title, "D03"));
		tap(inRows(list(a, "grd_pulish_case_imageview"), "iv_adapter_pulish_gridview"));
		// Tapping the grid cell opens a popup; its tv_view_girl entry is the one that starts the
		// media picker.
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		tap(popup, "tv_view_girl");
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(MediaChoseActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(9, pick.getIntExtra("max_chose_count", 0));
		// Delivering the picker's result by hand takes the place of the picker screen; the "data"
		// extra carries the chosen paths.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", chosen));
		AdapterView<?> grid = list(a, "grd_pulish_case_imageview");
		// The grid holds one item more than it has photos, so 3 means both photos were added.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 3, 8000));
		// The first cell is now a photo, so tapping it opens LookBigImage instead of the popup.
		tap(inRows(grid, "iv_adapter_pulish_gridview"));
		assertEquals(LookBigImage.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		tap(inRows(grid, "iv_adapter_pulish_delete"));
		assertEquals(2, grid.getAdapter().getCount());
		click(a, "tv_main_title_setting");
		assertTrue(toast("成功"));
		View card = waitRow(square(), title);
		// After one photo was deleted, one is uploaded, and the published card's own grid shows
		// exactly that one.
		assertEquals(1, list(card, "gid_adapter_costtoms").getAdapter().getCount());
	}

	@Test
	public void publishOnlyForMeStaysOutOfSquare() {
		logIn();
		String title = unique("私密病例");
		Activity a = start(PulishCaseActivity.class, publishExtras(title, "D02"));
		click(a, "rl_pulish_case_setting");
		tap(shadowOf(app()).getLatestPopupWindow().getContentView(), "tv_view_girl");
		// The visibility label is checked before publishing, so a wrong popup choice fails here
		// instead of at the square check.
		assertEquals("仅自己可见", text(a, "tv_pilish_case_setting"));
		click(a, "tv_main_title_setting");
		assertTrue(waitFor(a::isFinishing, 8000));
		AdapterView<?> list = square();
		// Waiting for a seeded public card makes sure the list loaded before the private title's
		// absence is asserted.
		waitRow(list, "前牙美学修复一例");
		assertNull(row(list, title));
	}

	@Test
	public void chooseTypesAndVisibilityScreens() {
		logIn();
		Activity a = start(PulishCaseActivity.class, new Intent());
		type(a, "tv_pulish_case_title", "未完成的标题");
		click(a, "rl_public_case_type");
		Intent types = next();
		assertEquals(AeeDoctorActivity.class.getName(), types.getComponent().getClassName());
		assertEquals("未完成的标题", types.getStringExtra("aeedoctor_docttor_frist_title"));
		assertEquals("公开发布", types.getStringExtra("aeedoctor_docttor_title"));
		// Opening the type screen also finishes the publish screen; the typed title and visibility
		// travel on in extras instead.
		assertTrue(a.isFinishing());
		// SettingActivity is started directly with the extras the type screen passes; choosing
		// "only me" must send them back to PulishCaseActivity with the new label.
		Activity setting = start(SettingActivity.class, new Intent().putExtra("setting_setting_title", "公开发布")
				.putExtra("setting_setting_code", "D01").putExtra("setting_setting_content", "牙体牙髓").putExtra("setting_setting_first_title", "未完成的标题"));
		click(setting, "rl_setting_not_public_see");
		Intent back = next();
		assertEquals(PulishCaseActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("仅自己可见", back.getStringExtra("publish_case_title"));
		assertEquals("D01", back.getStringExtra("publish_case_code"));
	}

	@Test
	public void shareCaseEarnsPoints() {
		logIn();
		// The balance is read through a direct signed API call; sharing must add exactly 2, polled
		// because the award can land after the toast.
		int before = api("/Point/GetPointBalance").get("PointBlance").getAsInt();
		tap(waitRow(square(), "青少年隐形矫治"), "iv_adapter_costtoms_share");
		assertTrue(toast("成功"));
		assertTrue(waitFor(() -> api("/Point/GetPointBalance").get("PointBlance").getAsInt() == before + 2, 8000));
	}
}
