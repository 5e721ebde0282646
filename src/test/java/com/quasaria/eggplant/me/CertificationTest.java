/*
 * Robolectric tests of doctor certification. A new account fills in the form in DoctorActivity and
 * is refused for a missing title, a missing photo and a too-short name. It adds and removes
 * certificate photos through the media picker and submits. It then sees the pending state, the
 * passed state and the result page. Helpers open the form from the me tab, drive the title wheel
 * with synthetic touch events, and write a real JPEG to external storage for the picker to list. A
 * second test starts the result page with status 0 and checks the failed layout and the retry
 * link.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quasaria.eggplant.my.activity.DoctorActivity;
import com.quasaria.eggplant.my.activity.RenZhengStatuActivity;
import com.quasaria.eggplant.util.PreferencesUtil;
import com.quasaria.eggplant.view.fang_ios.WheelView;
import com.wq.photo.MediaChoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Doctor certification (me.md B): fill in, pick a certificate photo, submit, see the state and the result page. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	/**
	 * The state label fills in after the activity opens, so the helper waits for it. The wait's
	 * result is not asserted; later text checks fail instead.
	 */
	private static Activity doctor(Activity me) {
		Activity doctor = open(me, "tv_my_renzheng");
		assertTrue(doctor instanceof DoctorActivity);
		waitFor(() -> !text(doctor, "tv_Doctor_remind").isEmpty(), 8000);
		return doctor;
	}

	/** Picks the title at the wheel's position in the title popup and confirms. */
	private static void pickTitle(Activity doctor, int position) {
		click(doctor, "rl_doctor_rank");
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		WheelView wheel = popup.findViewById(id("wheelView_office_name"));
		// All events share one timestamp; only their y coordinate changes.
		long t = SystemClock.uptimeMillis();
		float y = 500;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Drags upward 2 pixels per move until the wheel reports the wanted item. It stops once y
		// passes -5000, so a wheel that never gets there cannot loop forever. Position 0 needs no
		// moves at all.
		while (wheel.getCurrentItem() < position && y > -5000)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y -= 2, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		tap(popup.findViewById(id("tv_rank_ok")));
	}

	/** Taps "+" in the photo grid, chooses the album and picks the first image in the picker. */
	private static void addPhoto(Activity doctor) throws Exception {
		// unique gives a fresh file name, so the picker row can be matched by exact path even if
		// earlier photos remain.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/cert" + unique("") + ".jpg");
		photo.getParentFile().mkdirs();
		// An all-black 64 by 48 image is enough for the picker to list.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		GridView grid = (GridView) view(doctor, "add_delete_renzheng_photo");
		ListAdapter adapter = grid.getAdapter();
		// The add cell comes after the photos, so it is the last adapter position: index 0 with no
		// photos, index 1 with one.
		tap(shownRow(grid, adapter.getCount() - 1).findViewById(id("iv_adapter_Addcase_gridview")));
		// The chooser popup's item with id tv_view_girl is the album option.
		tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id("tv_view_girl")));
		// Keeps the picker request so its result can be handed back to DoctorActivity below.
		Intent request = next();
		Activity picker = follow();
		assertTrue(picker instanceof MediaChoseActivity);
		// Picker views are reached by position: child 1 of the layout root is the file list, and
		// child 2 of child 0 is the confirm button.
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		AdapterView<?> files = (AdapterView<?>) root.getChildAt(1);
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (photo.getPath().equals(files.getAdapter().getItem(i))) tapRow(files, i);
		View ok = ((ViewGroup) root.getChildAt(0)).getChildAt(2);
		tap(ok);
		assertTrue(picker.isFinishing());
		// Delivers the picker's result intent to DoctorActivity with the saved request, as a
		// return from the picker would.
		shadowOf(doctor).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		settle(300);
	}

	@Test
	public void submitCertification() throws Exception {
		MeAccount a = register("认证医生");
		Activity me = meTab(a.logIn());
		Activity doctor = doctor(me);
		assertEquals("未认证", text(doctor, "tv_Doctor_remind"));
		assertEquals("认证医生", text(doctor, "et_doctor_name"));
		click(doctor, "tv_main_title_setting");
		// The title is missing here. Later steps show the name is checked before the photo, since
		// the short name is reported while no photo is attached.
		assertTrue(toast("职称不能为空"));
		pickTitle(doctor, 0);
		assertEquals("医师", text(doctor, "tv_doctor_rank"));
		// Wheel position 1 is the title after position 0.
		pickTitle(doctor, 1);
		assertEquals("主治医师", text(doctor, "tv_doctor_rank"));
		click(doctor, "tv_main_title_setting");
		assertTrue(toast("请上传医生让认证图片"));
		type(doctor, "et_doctor_name", "王");
		click(doctor, "tv_main_title_setting");
		assertTrue(toast("医生姓名2-20字符长度"));
		type(doctor, "et_doctor_name", "认证王医生");
		addPhoto(doctor);
		GridView photos = (GridView) view(doctor, "add_delete_renzheng_photo");
		// One photo plus the add cell gives a count of 2.
		assertEquals(2, photos.getAdapter().getCount());
		tap(shownRow(photos, 0).findViewById(id("iv_adapter_Addcase_gridview")));
		// Tapping a photo, not the add cell, opens the large-image screen with a one-item list.
		Intent big = skip();
		assertEquals("com.quasaria.eggplant.login.activity.LookBigImage", big.getComponent().getClassName());
		assertEquals(1, ((List<?>) big.getSerializableExtra("look_big_image_list")).size());
		tap(shownRow(photos, 0).findViewById(id("iv_adapter_addcase_delete")));
		assertEquals(1, photos.getAdapter().getCount());
		addPhoto(doctor);
		assertEquals(2, photos.getAdapter().getCount());
		click(doctor, "tv_main_title_setting");
		assertTrue(toast("提交成功"));
		assertTrue(doctor.isFinishing());
		Activity again = doctor(me);
		assertEquals("认证中", text(again, "tv_Doctor_remind"));
		assertEquals("认证王医生", text(again, "et_doctor_name"));
		assertEquals("主治医师", text(again, "tv_doctor_rank"));
		assertEquals(2, ((GridView) view(again, "add_delete_renzheng_photo")).getAdapter().getCount());
		// Waits for the server record to reach AuthenticationState 1, which the screens below show
		// as passed.
		assertTrue(waitFor(() -> call("/WorkerCenter/GetDoctorAuthentication").get("AuthenticationState").getAsInt() == 1, 10000));
		// Logs in again so the me tab reloads and shows the certification alert and case count.
		Activity me2 = meTab(a.logIn());
		assertTrue(waitFor(() -> view(me2, "tv_my_renzheng_alert").getVisibility() == View.VISIBLE, 8000));
		assertTrue(waitFor(() -> text(me2, "tv_my_cases").matches(".*\\d"), 8000));
		Activity status = open(me2, "tv_my_renzheng");
		assertTrue(status instanceof RenZhengStatuActivity);
		assertTrue(screen(status).contains(": 认证通过\n") && !screen(status).contains("认证未通过"));
		assertTrue(view(status, "pass_renzheng_duihao").isShown());
		assertEquals(View.GONE, view(status, "chongxin_renzheng").getVisibility());
		// Opening the result page is expected to clear the renzheng_alert preference.
		assertEquals("", PreferencesUtil.getPreferences("renzheng_alert", "", app()));
		assertEquals("认证通过", text(doctor(meTab(a.logIn())), "tv_Doctor_remind"));
	}

	@Test
	public void failedResultPage() {
		// Status 0 is the value this page shows as failed.
		Intent intent = new Intent(app(), RenZhengStatuActivity.class).putExtra("status", "0");
		Activity status = start(RenZhengStatuActivity.class, intent);
		assertTrue(screen(status).contains(": 认证未通过\n") && !screen(status).contains("认证通过"));
		assertTrue(view(status, "nopass_renzheng_duihao").isShown());
		click(status, "chongxin_renzheng");
		assertEquals(DoctorActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(status.isFinishing());
	}
}
