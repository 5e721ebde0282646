/*
 * Drives the case detail screen (SendCommonActivity) against the seeded server. One test posts a
 * comment, opens its author's profile, deletes the comment and reloads the case to confirm the
 * server dropped it. The other checks the toasts shown for an empty comment, a blank position
 * extra and case C4. detail starts the screen with fixed extras for the collect flag and head
 * image, so only id and position vary.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaseDetailTest {

	static Activity detail(String id, String position) {
		return start(SendCommonActivity.class, new Intent().putExtra("send_common_id", id).putExtra("send_current_position", position)
				.putExtra("send_common_coloct", "0").putExtra("send_headimage", ""));
	}

	@Test
	public void postAndDeleteOwnComment() {
		logIn();
		Activity a = detail("C3", "2");
		assertTrue(waitFor(() -> text(a, "tv_common_title_head_title").contains("青少年隐形矫治"), 8000));
		String comment = unique("很好的病例");
		type(a, "edt_send_message", comment);
		click(a, "tv_send_message");
		AdapterView<?> list = list(a, "lv_fragment_common");
		View row = waitRow(list, comment);
		assertNotNull(row);
		tap(row, "iv_adapter_costtoms_head_photo");
		assertEquals("dentist01", next().getStringExtra("workcode"));
		tap(row, "tv_adapter_common_delate");
		// This checks the shown list; the second detail load below checks that the server no
		// longer returns the comment.
		assertTrue(waitFor(() -> row(list, comment) == null, 8000));
		Activity again = detail("C3", "1");
		AdapterView<?> reloaded = list(again, "lv_fragment_common");
		waitFor(() -> text(again, "tv_common_title_head_title").length() > 0, 8000);
		// The title proves only the header arrived, so the extra half second lets the comment list
		// load before absence is asserted.
		settle(500);
		assertNull(row(reloaded, comment));
	}

	@Test
	public void emptyCommentMissingPositionAndPrivateCaseAreRefused() {
		logIn();
		Activity a = detail("C1", "1");
		click(a, "tv_send_message");
		assertTrue(toast("评论内容不能为空"));
		// Each refusal is read from the latest toast, so these starts must stay in this order;
		// their screens are not kept.
		detail("C1", "");
		assertTrue(toast("CaseId为空不能進行下一步操作"));
		detail("C4", "1");
		assertTrue(toast("病例不存在"));
	}
}
