/*
 * Robolectric tests of the news and video tabs and their detail screens. tab() opens the tab
 * screen with case_type 2 for news or 3 for video. List rows and carousel banners open the detail
 * screens with the item ids, and favourite taps move the shown count to "1" and back to "0". The
 * news list still shows its cached rows once the network is gone. The detail tests play the H5
 * page's part through deliver(), then check empty and sent comments and the favourite toggle
 * toasts.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.quasaria.eggplant.cottoms.fragment.activity.CaseActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class NewsVideoTest {

	static AdapterView<?> tab(int type, String listId) {
		Activity a = start(CaseActivity.class, new Intent().putExtra("case_type", type));
		return list(a, listId);
	}

	/** What the H5 page does on load: finishes loading and hands the item to the native side. */
	static void deliver(Activity a, String webId, String json) throws Exception {
		// Calls onPageFinished with the last loaded URL, as a real page load would, then looks up
		// the object registered under "native" and calls its deliverModel(String) by reflection.
		// setAccessible lets the call through when the interface class is not public; without a
		// registered interface the bridge is null and the call fails.
		WebView web = (WebView) view(a, webId);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf((WebView) view(a, webId)).getJavascriptInterface("native");
		Method m = bridge.getClass().getMethod("deliverModel", String.class);
		m.setAccessible(true);
		m.invoke(bridge, json);
	}

	@Test
	public void newsTabListsNewsAndOpensOne() {
		logIn();
		View row = waitRow(tab(2, "lv_news_fragment_detail"), "口腔健康月启动");
		assertNotNull(row);
		tap(row, "ll_news_items_onclick");
		Intent next = next();
		assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("news_detail_id"));
		assertEquals("口腔健康月启动", next.getStringExtra("news_detail_title"));
	}

	static Intent tapBanner(AdapterView<?> list) {
		View[] image = new View[1];
		// inRows signals a miss by throwing AssertionError, so each poll turns that into false and
		// the wait retries for up to 8 s.
		assertTrue(waitFor(() -> {
			try {
				image[0] = inRows(list, "iv_fragment_carousel_image");
				return true;
			} catch (AssertionError e) {
				return false;
			}
		}, 8000));
		tap(image[0]);
		// A short settle lets the tap's start reach the queue before next() reads it.
		settle(100);
		return next();
	}

	@Test
	public void bannersOpenTheirTargets() {
		logIn();
		Intent news = tapBanner(tab(2, "lv_news_fragment_detail"));
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		// The news banner opens news item "2", while the video banner opens video "1".
		assertEquals("2", news.getStringExtra("news_detail_id"));
		Intent video = tapBanner(tab(3, "video_listview"));
		assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("1", video.getStringExtra("video_detail_id"));
	}

	@Test
	public void offlineNewsTabShowsCachedNews() {
		logIn();
		waitRow(tab(2, "lv_news_fragment_detail"), "口腔健康月启动");
		// The tab is loaded online first so the story is cached; removing the active network then
		// makes the new screen read from that cache.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = start(CaseActivity.class, new Intent().putExtra("case_type", 2));
		// the story is cached under whichever of its two tabs answered last (recommended shows it as "[行业资讯]口腔健康月启动")
		ViewPager pages = (ViewPager) view(offline, "vp_home_fragment_detail");
		assertTrue(waitFor(() -> {
			// Each poll flips between pages 0 and 1. The screen dump must hold the exact title
			// line, with or without the tag prefix, and (?s) lets .* cross line breaks.
			pages.setCurrentItem(1 - pages.getCurrentItem());
			settle(300);
			return screen(offline).matches("(?s).*tv_adapter_news_title: (\\[行业资讯])?口腔健康月启动\n.*");
		}, 6000));
	}

	@Test
	public void newsRowNeedsNetwork() {
		logIn();
		View row = waitRow(tab(2, "lv_news_fragment_detail"), "口腔健康月启动");
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(row, "ll_news_items_onclick");
		assertTrue(toast("请检查网络"));
		// With no network, the tap shows the toast and starts no screen.
		assertNull(next());
	}

	@Test
	public void favouriteNewsFromList() {
		logIn();
		View row = waitRow(tab(2, "lv_news_fragment_detail"), "口腔健康月启动");
		tap(row, "ll_adapter_news_item_collect");
		// One tap must show "1" and the reopened tab must keep it; a second tap brings it back to
		// "0", leaving the item unfavourited.
		assertTrue(waitFor(() -> textIn(row, "tv_adapter_news_collect").equals("1"), 8000));
		View again = waitRow(tab(2, "lv_news_fragment_detail"), "口腔健康月启动");
		assertEquals("1", textIn(again, "tv_adapter_news_collect"));
		tap(again, "ll_adapter_news_item_collect");
		assertTrue(waitFor(() -> textIn(again, "tv_adapter_news_collect").equals("0"), 8000));
	}

	@Test
	public void videoTabListsVideosFavouriteAndOpen() {
		logIn();
		View row = waitRow(tab(3, "video_listview"), "种植手术演示");
		assertNotNull(row);
		tap(row, "layout_collect_amount");
		// The same round trip is run for the video, ending unfavourited, after which the row opens
		// video "1".
		assertTrue(waitFor(() -> textIn(row, "click_collect_txt").equals("1"), 8000));
		View again = waitRow(tab(3, "video_listview"), "种植手术演示");
		assertEquals("1", textIn(again, "click_collect_txt"));
		tap(again, "layout_collect_amount");
		assertTrue(waitFor(() -> textIn(again, "click_collect_txt").equals("0"), 8000));
		tap(again, "ll_video_items_onclick");
		Intent next = next();
		assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("video_detail_id"));
	}

	@Test
	public void newsDetailCommentAndFavourite() throws Exception {
		logIn();
		Activity a = start(NewsDetailActivity.class, new Intent().putExtra("news_id", "2").putExtra("news_detail_id", "2")
				.putExtra("news_detail_title", "根管治疗要点").putExtra("news_detail_deptionscri", "<p>x</p>").putExtra("new_is+colloct", "0"));
		WebView web = (WebView) view(a, "wv_news_detail");
		// The detail page loads from the server's news-detail address. deliver then hands in the
		// item, so the comment and favourite controls act on item "2".
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.dental.example/News/GetNewsDetails?"));
		deliver(a, "wv_news_detail", "{\"ID\":\"2\",\"IsFavorite\":\"0\",\"Content\":\"<p>x</p>\"}");
		click(a, "tv_send_message_news_detail");
		assertTrue(toast("评论内容不能为空"));
		String comment = unique("资讯评论");
		type(a, "edt_send_message_news_detail", comment);
		click(a, "tv_send_message_news_detail");
		// A sent comment clears the edit box, and the last URL the WebView loaded is a postCommet
		// javascript call that carries the comment text.
		assertTrue(waitFor(() -> text(a, "edt_send_message_news_detail").isEmpty(), 8000));
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:postCommet(") && js.contains(comment));
		// The item arrives with IsFavorite "0", so the first tap favourites and the second
		// cancels, each told by its toast.
		click(a, "iv_right_view_two");
		assertTrue(toast("收藏成功"));
		click(a, "iv_right_view_two");
		assertTrue(toast("取消成功"));
	}

	@Test
	public void videoDetailCommentAndFavourite() throws Exception {
		logIn();
		Activity a = start(VideoDetailActivity.class, new Intent().putExtra("video_id", "2").putExtra("video_detail_id", "2")
				.putExtra("video_detail_title", "正畸讲座").putExtra("video_detail_deptionscri", "http://app.doctorapp.example/Static/Video/2.mp4")
				.putExtra("video_colloct", "0"));
		WebView web = (WebView) view(a, "ll_webview_video_detail");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://app.sample.example/Video/GetVideoDetails?"));
		deliver(a, "ll_webview_video_detail", "{\"ID\":\"2\",\"IsFavorite\":\"0\",\"Description\":\"隐形矫治入门。\"}");
		click(a, "tv_send_message_video_detail");
		assertTrue(toast("评论内容不能为空"));
		String comment = unique("视频评论");
		type(a, "edt_send_message_video_detail", comment);
		click(a, "tv_send_message_video_detail");
		// The video screen passes the comment on to the page the same way, seen in the WebView's
		// last loaded URL.
		assertTrue(waitFor(() -> shadowOf(web).getLastLoadedUrl().contains(comment), 8000));
		click(a, "iv_right_view_two");
		assertTrue(toast("收藏成功"));
		click(a, "iv_right_view_two");
		assertTrue(toast("取消成功"));
	}
}
