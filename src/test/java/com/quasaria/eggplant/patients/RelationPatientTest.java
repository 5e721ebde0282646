/*
 * Tests the screen that shows whether a patient is linked. open starts it directly with intent
 * extras built from the {id, code} pair that AppointData.patient returns. linked reads
 * IsCorrelation back from the server, so the unlink test checks the server state and not only the
 * toast. One test links the patient on the server, then unlinks it through the cancel button and
 * its confirming dialog. The other opens an unlinked patient and expects the link-code image in
 * place of the operations button.
 */
package com.quasaria.eggplant.patients;

import static com.quasaria.eggplant.AppDriver.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.quasaria.eggplant.patient.activity.RelationPatientPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RelationPatientTest {

	/**
	 * The linked flag is passed as a string ("true" or "false" in these tests) under
	 * IsCorrelation. The id goes in as userId, the code as patientCode, and headImg is empty.
	 */
	static RelationPatientPageActivity open(String[] p, String name, String linked) {
		Intent i = new Intent(app(), RelationPatientPageActivity.class);
		i.putExtra("name", name);
		i.putExtra("headImg", "");
		i.putExtra("userId", p[0]);
		i.putExtra("IsCorrelation", linked);
		i.putExtra("patientCode", p[1]);
		i.putExtra("PatientName", name);
		return start(RelationPatientPageActivity.class, i);
	}

	static String linked(String[] p) throws Exception {
		Map<String, String> f = new HashMap<>();
		f.put("Id", p[0]);
		f.put("PatientCode", p[1]);
		// Fetches one patient by id and code and returns IsCorrelation through getAsString, so a
		// JSON boolean false reads as "false".
		return AppointData.post("/Patient/GetPatient_1_1", f, null).get("IsCorrelation").getAsString();
	}

	@Test
	public void unlinksLinkedPatientAfterConfirming() throws Exception {
		logIn();
		String name = AppointData.name("解除");
		String[] p = AppointData.patient(name, "");
		Map<String, String> f = new HashMap<>();
		f.put("flag", "true");
		f.put("WXPatientUserOpenId", "p_" + name);
		f.put("PatientCode", p[1]);
		AppointData.post("/WXPatientUser/WXPatientCorrelation", f, null);
		// Passing "true" opens the screen in its linked state, matching what was just set on the
		// server.
		RelationPatientPageActivity a = open(p, name, "true");
		assertEquals(View.VISIBLE, view(a, "relation_oraption_button").getVisibility());
		click(a, "cancel_relation");
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(waitFor(() -> "关联取消成功".equals(ShadowToast.getTextOfLatestToast()), AppointData.NET));
		// The server must now report the patient as unlinked.
		assertEquals("false", linked(p));
	}

	@Test
	public void unlinkedPatientGetsQrCodeToLink() throws Exception {
		logIn();
		String name = AppointData.name("扫码");
		String[] p = AppointData.patient(name, "");
		// With "false" the screen should show the not-linked panel and hide the operations button.
		RelationPatientPageActivity a = open(p, name, "false");
		assertEquals(View.VISIBLE, view(a, "none_relation_patient").getVisibility());
		assertEquals(View.GONE, view(a, "relation_oraption_button").getVisibility());
		// A drawable on the code image shows that one was set; its content is not checked.
		assertNotNull(((ImageView) view(a, "my_erweima_card")).getDrawable());
	}
}
