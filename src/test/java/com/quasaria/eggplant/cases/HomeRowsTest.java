/*
 * Robolectric tests of the mixed home list on the main screen. Case rows and news rows open their
 * detail screens with the right extras. Their favourite buttons change both the count shown and
 * the server's IsFavorite. A tap below the last rows brings in older cases. home() clears the
 * started-screen queue and logs in afresh on each use, and rowShowing finds the first row whose
 * given part is visible.
 */
package com.quasaria.eggplant.cases;

import static com.quasaria.eggplant.AppDriver.*;
import static com.quasaria.eggplant.cases.Cases.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quasaria.eggplant.cottoms.fragment.activity.NewsDetailActivity;
import com.quasaria.eggplant.cottoms.fragment.activity.SendCommonActivity;
import com.quasaria.eggplant.me.MeAccount;
import com.quasaria.eggplant.messageinfo.activity.MessageDoctorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {

	static AdapterView<?> home() {
		// Drains every queued started intent, so a later next() only sees what this test's own
		// taps start.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		Activity main = logIn();
		click(main, "rl_main_patient");
		return list(main, "lv_newhome_fragment_detail");
	}

	/** The first row showing the given part, as the list shows it. */
	static View rowShowing(AdapterView<?> list, String idName) {
		int id = list.getResources().getIdentifier(idName, "id", app().getPackageName());
		View[] found = new View[1];
		waitFor(() -> {
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			// Starts after the header views so only adapter rows are checked. Each pass builds a
			// throwaway view per position to read the part's visibility, then returns that
			// position as the list shows it; after 8 s without a match the result is null.
			for (int i = ((ListView) list).getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, list);
				if (v != null && v.findViewById(id) != null && v.findViewById(id).getVisibility() == View.VISIBLE) {
					found[0] = shownRow(list, i);
					return true;
				}
			}
			return false;
		}, 8000);
		return found[0];
	}

	@Test
	public void homeLoadsMoreBelowShownRows() {
		logIn();
		// Two cases are created through the API; the second one is newer and must appear in the
		// first loaded page.
		String newest = unique("首页新病例");
		for (String title : new String[] { unique("首页病例"), newest })
			MeAccount.call("/CaseShare/CreateCaseShare", "Title", title, "Description", "描述", "OpennessDegree", "1", "DiseaseCodeList",
					new String[] { "D02" });
		AdapterView<?> list = home();
		assertNotNull(waitRow(list, newest));
		// Taps the first child of the last adapter position. Afterwards an older seeded case must
		// be in the list while the newest one stays, so the load adds rows rather than replacing
		// them.
		tap(((ViewGroup) shownRow(list, list.getAdapter().getCount() - 1)).getChildAt(0));
		assertNotNull(waitRow(list, "前牙美学修复一例"));
		assertNotNull(row(list, newest));
	}

	@Test
	public void homeCaseRowOpensAndFavourites() {
		AdapterView<?> list = home();
		View card = rowShowing(list, "ll_adapter_newhome_bl");
		assertNotNull(card);
		tap(card, "ll_adapter_newhome_bl");
		Intent open = next();
		assertEquals(SendCommonActivity.class.getName(), open.getComponent().getClassName());
		// The card body opens the shared case at position "0"; the comment part opens it at "2".
		assertEquals("0", open.getStringExtra("send_current_position"));
		String id = open.getStringExtra("send_common_id");
		tap(card, "ll_adapter_newhome_costtoms");
		assertEquals("2", next().getStringExtra("send_current_position"));
		tap(card, "iv_adapter_newhome_head_photo");
		assertEquals(MessageDoctorActivity.class.getName(), next().getComponent().getClassName());
		// Worked case: a count of 3 must become "4" after the first tap and "3" after the second,
		// and between the two taps the server must report the case as a favourite.
		int before = Integer.parseInt(textIn(card, "tv_adapter_costtoms_collect"));
		tap(card, "ll_adapter_newhome_collect");
		assertTrue(waitFor(() -> textIn(card, "tv_adapter_costtoms_collect").equals("" + (before + 1)), 8000));
		assertTrue(waitFor(() -> api("/CaseShare/GetCaseShare", "Id", id, "PageIndex", "1", "PageSize", "20").getAsJsonObject("caseShare")
				.get("IsFavorite").getAsString().equals("1"), 8000));
		tap(card, "ll_adapter_newhome_collect");
		assertTrue(waitFor(() -> textIn(card, "tv_adapter_costtoms_collect").equals("" + before), 8000));
	}

	@Test
	public void homeNewsRowOpensAndFavourites() {
		AdapterView<?> list = home();
		View row = waitRow(list, "口腔健康月启动");
		assertNotNull(row);
		tap(row, "headline_selection");
		Intent open = next();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("news_detail_id"));
		tap(row, "headline_comment_img");
		assertEquals("1", next().getStringExtra("news_id"));
		String before = textIn(row, "tv_adapter_newhome_tt_costtoms_collect");
		tap(row, "headline_collection_img");
		assertTrue(waitFor(() -> !textIn(row, "tv_adapter_newhome_tt_costtoms_collect").equals(before), 8000));
		// Reopening home shows the changed count came back from the server. The second tap is
		// checked through the news search answer, whose first item must no longer be a favourite.
		View again = waitRow(home(), "口腔健康月启动");
		assertNotEquals(before, textIn(again, "tv_adapter_newhome_tt_costtoms_collect"));
		tap(again, "headline_collection_img");
		assertTrue(waitFor(() -> api("/News/GetNewsList", "PageIndex", "1", "PageSize", "20", "SearchKeyword", "口腔健康月启动", "AllOrRecommended", "0",
				"CategoryID", "").getAsJsonArray("NewsList").get(0).getAsJsonObject().get("IsFavorite").getAsString().equals("0"), 8000));
	}
}
