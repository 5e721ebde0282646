/*
 * Drives the doctor-profile screens end to end: the user's own card, the invite-link page, the
 * add-friends menu, another doctor's profile, and the QR scanner. Each test logs in first, starts
 * one activity with a plain or extra-laden intent, and then checks views, toasts, the clipboard or
 * the next started intent. The scanner test builds a camera frame itself, fills it with an encoded
 * QR code, and feeds it to the activity's preview callback.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasaria.eggplant.messageinfo.activity.AddDoctorFriendsActivity;
import com.quasaria.eggplant.messageinfo.activity.CaptureActivity;
import com.quasaria.eggplant.messageinfo.activity.EqualHospitalDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.InviteDoctorFriendsActivity;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.MyQieZiCardActivity;
import com.quasaria.eggplant.messageinfo.activity.NearlyDoctorActivity;
import com.quasaria.eggplant.messageinfo.activity.SearchDoctorResultActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void myCardShowsProfileAndQrCode() {
		logIn();
		Activity a = start(MyQieZiCardActivity.class, new Intent());
		// Only the name is waited for, with an 8000 ms limit. The hospital and QR checks run
		// straight after it, so they rely on being filled in by the same pass.
		assertTrue(waitFor(() -> text(a, "my_name").contains("王医生"), 8000));
		assertTrue(text(a, "my_hospital_name").contains("茄子口腔诊所"));
		// The QR image is checked by drawable type only. Its pixels are never decoded.
		assertTrue(((ImageView) view(a, "my_erweima_card")).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void inviteLinkCopied() {
		logIn();
		Activity a = start(InviteDoctorFriendsActivity.class, new Intent());
		assertTrue(text(a, "tv_invitefriends_url").endsWith("RegStep1?Code=dentist01"));
		click(a, "tv_intivity_friends_copy");
		assertTrue(toast("已经复制到剪贴板"));
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied clip's first item must carry the same invite link that the URL view shows.
		assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("RegStep1?Code=dentist01"));
		click(a, "tv_intivity_friends_friend");
		// The friend button must fire an ACTION_SENDTO intent whose sms_body carries the invite
		// link.
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("RegStep1?Code=dentist01"));
		// After one copy and one SMS the counter view must read exactly "1".
		assertEquals("1", text(a, "invite_seccess_alert_number"));
	}

	@Test
	public void addFriendsMenuOpensEachWay() {
		logIn();
		Activity a = start(AddDoctorFriendsActivity.class, new Intent());
		// Each pair holds a clickable view id name and the activity class name that the click must
		// start.
		String[][] entries = { { "add_doctor_click_turnoff_search", SearchDoctorResultActivity.class.getName() },
				{ "finder_qiezi_code", CaptureActivity.class.getName() }, { "together_doctor", EqualHospitalDoctorActivity.class.getName() },
				{ "near_doctor", NearlyDoctorActivity.class.getName() }, { "invite_doctor_friends", InviteDoctorFriendsActivity.class.getName() } };
		for (String[] e : entries) {
			click(a, e[0]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only its own
			// click's intent. A click that starts nothing yields null and fails here.
			assertEquals(e[1], shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
		click(a, "back_before_page");
		assertTrue(a.isFinishing());
	}

	@Test
	public void doctorCardDialogShowsQrCode() {
		logIn();
		Activity p = start(MessageDoctorActivity.class, new Intent().putExtra("workcode", "dentist03"));
		// This wait's result is not asserted. A profile that never loads shows up as a failure at
		// the dialog checks below.
		waitFor(() -> text(p, "tv_message_doctor_hospital").length() > 0, 8000);
		click(p, "rl_message_doctor_card");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The name and QR views live in the dialog, not the activity, so their ids are resolved by
		// name and looked up on the dialog itself.
		int name = p.getResources().getIdentifier("view_my_name", "id", p.getPackageName());
		int qr = p.getResources().getIdentifier("view_my_erweima_card", "id", p.getPackageName());
		assertEquals("张医生", ((TextView) d.findViewById(name)).getText().toString());
		assertTrue(((ImageView) d.findViewById(qr)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void favouriteDoctorsCase() {
		logIn();
		Activity p = start(MessageDoctorActivity.class, new Intent().putExtra("workcode", "dentist02"));
		waitFor(() -> text(p, "tv_message_doctor_name").length() > 0, 8000);
		click(p, "tv_meassage_doctor_title");
		AdapterView<?> cases = list(p, "lv_message_doctor_case");
		// waitRow answers the row view holding that case title. Both taps below act on this same
		// view.
		View card = waitRow(cases, "隐形矫治");
		tap(card, "iv_adapter_costtoms_collect");
		// The first tap must make a field reading exactly 1 appear. The second tap must make it
		// vanish again.
		assertTrue(waitFor(() -> texts(card).contains("|1|"), 8000));
		tap(card, "iv_adapter_costtoms_collect");
		assertTrue(waitFor(() -> !texts(card).contains("|1|"), 8000));
	}

	@Test
	public void unknownDoctorClosesProfile() {
		logIn();
		Activity p = start(MessageDoctorActivity.class, new Intent().putExtra("workcode", "nobody"));
		// An unknown workcode must make the profile activity finish itself within 8000 ms.
		assertTrue(waitFor(p::isFinishing, 8000));
	}

	@Test
	public void scanDoctorCodeOpensProfile() throws Exception {
		logIn();
		// Camera permission is granted before the activity starts, so the activity finds it
		// already held.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		Activity a = start(CaptureActivity.class, new Intent());
		// The fake surface holder does not fire its callbacks, so the test calls surfaceCreated on
		// each registered callback itself to start the activity's camera setup.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(a, "sv_capture")).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The activity keeps its Camera in a private field, so reflection reads it to reach the
		// shadow camera.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(a);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("dentist02", BarcodeFormat.QR_CODE, 200, 200);
		// A YUV 4:2:0 frame is a full luma plane plus half as much chroma. For example, a 640×480
		// preview needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luma plane is written: dark QR modules are 0 and every other pixel is
				// 255. Because && short-circuits, qr.get is only called inside the 200×200 matrix.
				frame[y * size.width + x] = (byte) (x < 200 && y < 200 && qr.get(x, y) ? 0 : 255);
			}
		}
		// The hand-built frame goes to whatever preview callback the activity registered.
		shadowOf(camera).invokePreviewCallback(frame);
		settle(100);
		Intent next = next();
		// The decoded text must arrive as the workcode extra of a MessageDoctorActivity intent,
		// and the scanner must finish.
		assertEquals(MessageDoctorActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("dentist02", next.getStringExtra("workcode"));
		assertTrue(a.isFinishing());
	}
}
