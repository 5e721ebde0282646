/*
 * Covers the search screen. One activity, SearchActivity, is opened with an integer search_type
 * extra. A keyword is typed, and the tests wait for the result rows that the keyword should bring
 * up. Clicking a row must start the matching detail activity, with the item id in a type-specific
 * extra. The last test covers the clear and cancel controls.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SearchActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Typing goes into the search field, and the result list is read from the list view. The list
	 * may still be empty when it is returned.
	 */
	static AdapterView<?> search(Activity a, String text) {
		type(a, "edt_acivity_search_search_ed", text);
		return list(a, "lv_acivity_search_search");
	}

	static Activity open(int type) {
		return start(SearchActivity.class, new Intent().putExtra("search_type", type));
	}

	@Test
	public void searchCasesAndOpenOne() {
		logIn();
		Activity a = open(12);
		AdapterView<?> list = search(a, "种植");
		assertNotNull(waitRow(list, "下颌磨牙种植即刻修复"));
		// row checks once without waiting, so this absence test relies on the waitRow above having
		// already filled the list.
		assertNull(row(list, "种植失败病例复盘"));
		clickRow(list, "下颌磨牙种植即刻修复");
		Intent next = next();
		assertEquals(SendCommonActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C2", next.getStringExtra("send_common_id"));
		// Opening a case must also finish the search screen. The other tests do not assert this.
		assertTrue(a.isFinishing());
	}

	@Test
	public void searchEverythingOpensByType() {
		logIn();
		// Under search_type 11 this test expects both a video row and a case row for one keyword.
		Activity a = open(11);
		AdapterView<?> list = search(a, "种植");
		assertNotNull(waitRow(list, "种植手术演示"));
		assertNotNull(row(list, "下颌磨牙种植即刻修复"));
		clickRow(list, "种植手术演示");
		Intent next = next();
		assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
		// A video row must open VideoDetailActivity with its id as the video_detail_id extra.
		assertEquals("1", next.getStringExtra("video_detail_id"));
	}

	@Test
	public void searchNewsAndVideosOpenDetail() {
		logIn();
		AdapterView<?> news = search(open(14), "根管");
		waitRow(news, "根管治疗要点");
		assertNull(row(news, "口腔健康月启动"));
		clickRow(news, "根管治疗要点");
		Intent next = next();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("news_detail_id"));
		// A second search activity is started in the same test. next() then answers the intent
		// started from this new list.
		AdapterView<?> videos = search(open(13), "讲座");
		waitRow(videos, "正畸讲座");
		clickRow(videos, "正畸讲座");
		assertEquals("2", next().getStringExtra("video_detail_id"));
	}

	@Test
	public void clearAndCancel() {
		logIn();
		Activity a = open(12);
		search(a, "种植");
		click(a, "iv_activity_search_close");
		// The close icon must empty the search field. The cancel text then finishes the screen.
		assertEquals("", text(a, "edt_acivity_search_search_ed"));
		click(a, "tv_acivity_search_search");
		assertTrue(a.isFinishing());
	}
}
