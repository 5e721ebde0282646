/*
 * Robolectric tests of the profile screen reached from the me tab header. One test renames the
 * doctor, with an empty name refused; the other chooses areas of expertise from a tag layout.
 * Results are checked by toasts and by the text shown when the profile is reopened.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quasaria.eggplant.my.activity.AdeptListActivity;
import com.quasaria.eggplant.my.activity.MyInfoActivity;
import com.quasaria.eggplant.my.activity.UpdataNameActivtiy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profile (me.md A): the "me" tab header, display name, areas of expertise. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static Activity profile(Activity me) {
		Activity info = open(me, "ll_my_header");
		assertTrue(info instanceof MyInfoActivity);
		// The name fills in after opening, so the helper waits for it; the wait's result is not
		// asserted.
		waitFor(() -> !text(info, "tv_my_info_name").isEmpty(), 8000);
		return info;
	}

	@Test
	public void changeName() {
		MeAccount a = register("旧名医生");
		Activity me = meTab(a.logIn());
		assertTrue(waitFor(() -> "旧名医生".equals(text(me, "tv_my_name")), 8000));
		Activity info = profile(me);
		assertEquals("旧名医生", text(info, "tv_my_info_name"));
		Activity name = open(info, "tv_my_info_name");
		assertTrue(name instanceof UpdataNameActivtiy);
		assertEquals("旧名医生", text(name, "tv_updataname"));
		type(name, "tv_updataname", "");
		click(name, "tv_main_title_setting");
		assertTrue(toast("姓名不能为空"));
		type(name, "tv_updataname", "新名医生");
		click(name, "tv_main_title_setting");
		assertTrue(toast("修改姓名成功"));
		// Saving returns to MyInfoActivity, which must then show the new name.
		Activity back = follow();
		assertTrue(back instanceof MyInfoActivity);
		assertTrue(waitFor(() -> "新名医生".equals(text(back, "tv_my_info_name")), 8000));
	}

	@Test
	public void chooseExpertise() {
		MeAccount a = register("擅长医生");
		Activity me = meTab(a.logIn());
		Activity adept = open(profile(me), "tv_my_info_adept");
		assertTrue(adept instanceof AdeptListActivity);
		ViewGroup tags = (ViewGroup) view(adept, "mobile_flow_layout");
		// More than one child means the tags have loaded.
		assertTrue(waitFor(() -> tags.getChildCount() > 1, 8000));
		click(adept, "tv_main_title_setting");
		assertTrue(toast("请选择自己的擅长项"));
		tap(tag(tags, "牙周病"));
		tap(tag(tags, "口腔修复"));
		click(adept, "tv_main_title_setting");
		assertTrue(toast("保存成功"));
		assertTrue(adept.isFinishing());
		Activity info = profile(me);
		// The chosen tags are shown in tap order, joined by a full-width comma.
		assertTrue(waitFor(() -> "牙周病，口腔修复".equals(text(info, "tv_my_info_adept")), 8000));
	}

	/**
	 * Returns the tv_tag view inside the first child whose texts include the name, and fails the
	 * test when no child matches.
	 */
	private static View tag(ViewGroup tags, String name) {
		for (int i = 0; i < tags.getChildCount(); i++)
			if (texts(tags.getChildAt(i)).contains(name)) return tags.getChildAt(i).findViewById(id("tv_tag"));
		throw new AssertionError("no tag " + name);
	}
}
