/*
 * Robolectric tests of the favourites list with its cases, news and videos tabs. Fixtures are
 * created through call as the logged-in account: case shares are created, favourited and one made
 * private, and fixed news and video ids are favourited. The list is opened from the me tab, and
 * each row's tap targets are checked by the intent they start. Unfavouriting is checked by its
 * toast and the row's removal. A reopened list confirms that the removal persisted.
 */
package com.quasaria.eggplant.me;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.me.MeAccount.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.quasaria.eggplant.my.activity.CollectInfoActivity;
import com.quasaria.eggplant.my.activity.CollectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My favourites (me.md C): the cases / news / videos tabs, opening and removing favourites, search, back. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private static Activity favourites(MeAccount a) {
		Activity list = open(meTab(a.logIn()), "tv_my_collect");
		assertTrue(list instanceof CollectListActivity);
		return list;
	}

	@Test
	public void favouriteCases() {
		MeAccount a = register("收藏医生");
		a.logIn();
		// unique keeps titles distinct across runs, so rows can be found by their text.
		String open = unique("公开收藏病例"), closed = unique("私密收藏病例");
		String openId = call("/CaseShare/CreateCaseShare", "Title", open, "Description", "描述", "OpennessDegree", "1", "DiseaseCodeList",
				new String[] { "D01" }).get("Id").getAsString();
		String closedId = call("/CaseShare/CreateCaseShare", "Title", closed, "Description", "描述", "OpennessDegree", "1", "DiseaseCodeList",
				new String[] { "D01" }).get("Id").getAsString();
		call("/CaseShare/CreateFavorite", "Id", openId);
		call("/CaseShare/CreateFavorite", "Id", closedId);
		// This share becomes private after being favourited; it must still be listed, and tapping
		// it opens CollectInfoActivity instead of the share detail.
		call("/CaseShare/UpdateCaseShareOpennessDegree", "Id", closedId, "OpennessDegree", "0");
		Activity list = favourites(a);
		AdapterView<?> cases = list(list, "lv_xlistview_collection");
		assertNotNull(waitRow(cases, open));
		tap(waitRow(cases, closed), "tv_adapter_collectlist_head_context");
		assertEquals(CollectInfoActivity.class.getName(), next().getComponent().getClassName());
		follow();
		tap(row(cases, open), "tv_adapter_collectlist_head_context");
		Intent detail = next();
		assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity", detail.getComponent().getClassName());
		assertEquals(openId, detail.getStringExtra("send_common_id"));
		// The title opens the detail at position 1; the comment area below opens it at position 2.
		assertEquals("1", detail.getStringExtra("send_current_position"));
		skip();
		tap(row(cases, open), "ll_collection_adapter_common");
		assertEquals("2", skip().getStringExtra("send_current_position"));
		tap(row(cases, open), "iv_adapter_collectlist_head_photo");
		// The avatar opens the author's profile, which here is the account itself.
		assertEquals(a.login, skip().getStringExtra("workcode"));
		tap(row(cases, open), "ll_adapter_collection_item_collect");
		assertTrue(toast("取消收藏成功"));
		assertTrue(gone(cases, open));
		Activity again = favourites(a);
		AdapterView<?> reloaded = list(again, "lv_xlistview_collection");
		assertNotNull(waitRow(reloaded, closed));
		// After reopening, the unfavourited share is absent while the private one is still listed.
		assertNull(row(reloaded, open));
		// Deletes both shares so repeated runs do not pile them up on the account.
		call("/CaseShare/DelCaseShare", "Id", openId);
		call("/CaseShare/DelCaseShare", "Id", closedId);
	}

	@Test
	public void favouriteNewsAndVideos() {
		MeAccount a = register("资讯医生");
		a.logIn();
		// News 2 and video 1 are items the server already holds, with the titles checked below.
		call("/News/CreateFavorite", "NewsId", "2");
		call("/Video/CreateFavorite", "VideoId", "1");
		Activity list = favourites(a);
		ViewPager pager = (ViewPager) view(list, "vip_my_poient_coloct");
		// Pager page 1 holds the news favourites and page 2 the videos.
		pager.setCurrentItem(1);
		settle(200);
		AdapterView<?> news = list(list, "lv_news_fragment_collect");
		assertNotNull(waitRow(news, "根管治疗要点"));
		// A news item that was never favourited must not appear.
		assertNull(row(news, "口腔健康月启动"));
		tap(row(news, "根管治疗要点"), "ll_news_items_onclick");
		Intent detail = next();
		assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity", detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("news_detail_id"));
		skip();
		tap(row(news, "根管治疗要点"), "iv_adapter_news_share");
		assertTrue(toast("成功"));
		tap(row(news, "根管治疗要点"), "ll_adapter_news_item_collect");
		assertTrue(toast("取消收藏成功"));
		assertTrue(gone(news, "根管治疗要点"));
		click(list, "iv_right_view");
		// The search button started from the favourites screen passes search_type 17.
		assertEquals(17, next().getIntExtra("search_type", 0));
		skip();
		pager.setCurrentItem(2);
		settle(200);
		AdapterView<?> videos = list(list, "lv_video_fragment_my_collect_listview");
		assertNotNull(waitRow(videos, "种植手术演示"));
		tap(row(videos, "种植手术演示"), "rl_my_colloct_video_item");
		Intent video = skip();
		assertEquals("com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity", video.getComponent().getClassName());
		assertEquals("1", video.getStringExtra("video_detail_id"));
		// Reset so the video share toast cannot be matched by the earlier news share toast.
		ShadowToast.reset();
		tap(row(videos, "种植手术演示"), "iv_collectvideo_share_img");
		assertTrue(toast("成功"));
		tap(row(videos, "种植手术演示"), "ll_collectvideo_collect_amount");
		assertTrue(toast("取消收藏成功"));
		assertTrue(gone(videos, "种植手术演示"));
		click(list, "ll_left_layout");
		// Going back opens main with main_current 3 and finishes the list.
		assertEquals("3", next().getStringExtra("main_current"));
		assertTrue(list.isFinishing());
	}
}
