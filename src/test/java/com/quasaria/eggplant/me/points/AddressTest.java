/*
 * Walks one certified doctor through the delivery addresses of a points order: the first address
 * is saved from the order screen itself, a second one is added as default through the managing
 * list, then the default is moved, the second address deleted, the first edited and finally picked
 * in the chooser. After each return the order screen is brought forward again with Points.back and
 * its receiver label checked, with every wait bounded by Points.await.
 */
package com.quasaria.eggplant.me.points;

import static com.quasaria.eggplant.AppDriver.click;
import static com.quasaria.eggplant.AppDriver.text;
import static com.quasaria.eggplant.AppDriver.type;
import static com.quasaria.eggplant.AppDriver.view;
import static com.quasaria.eggplant.me.points.Points.await;
import static com.quasaria.eggplant.me.points.Points.awaitToast;
import static com.quasaria.eggplant.me.points.Points.back;
import static com.quasaria.eggplant.me.points.Points.clickInRow;
import static com.quasaria.eggplant.me.points.Points.next;
import static com.quasaria.eggplant.me.points.Points.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.AdapterView;

import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.my.membership_point.activity.ChooseAddressActivity;
import com.quasaria.eggplant.my.membership_point.activity.EditGainsAddressActivity;
import com.quasaria.eggplant.my.membership_point.activity.ManagerAddressActivity;
import com.quasaria.eggplant.my.membership_point.activity.PointShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Test
	public void doctorManagesAndPicksDeliveryAddresses() throws Exception {
		// The exchange button on the goods screen of a newly certified doctor opens the order
		// screen.
		Activity order = open(PointShopTest.goods(Points.certifiedDoctor(), "G1"), "tv_immediately_exchange");
		// Receiver names get the last five digits of nanoTime, e.g. a nanoTime ending in 123456789
		// gives 甲56789, so addresses from earlier runs are not mistaken for these.
		String a = "甲" + System.nanoTime() % 100000, b = "乙" + System.nanoTime() % 100000;
		// With no address yet, the order's address row opens the edit screen directly, as save
		// asserts.
		save(open(order, "ll_order_goods_info"), a, false);
		// Replays the order screen's pause-to-resume lifecycle, as returning from another screen
		// would, before its label is checked.
		back(order);
		await("first address", () -> a.equals(text(order, "tv_firm_order_name")));

		// Once an address exists, the same row opens a list whose title button opens the address
		// manager.
		Activity manager = open(open(order, "ll_order_goods_info"), "tv_main_title_setting");
		assertEquals(ManagerAddressActivity.class, manager.getClass());
		save(open(manager, "bt_add_address"), b, true);
		// Saving a new address starts a list screen, which must show the new receiver.
		Activity added = next();
		await("added", () -> Points.find((AdapterView<?>) view(added, "lv_choose_address"), b) >= 0);
		back(order);
		await("new default address", () -> b.equals(text(order, "tv_firm_order_name")));

		manager = open(open(order, "ll_order_goods_info"), "tv_main_title_setting");
		AdapterView<?> list = (AdapterView<?>) view(manager, "lv_choose_address");
		clickInRow(manager, "lv_choose_address", a, "rl_choose_item_default_address");
		// Choosing a as default moves it to the first row.
		await("default moved", () -> Points.find(list, a) == 0);
		clickInRow(manager, "lv_choose_address", b, "tv_choose_delete_address");
		// Deleting b removes its row and leaves a first.
		await("deleted", () -> Points.find(list, b) < 0 && Points.find(list, a) == 0);
		clickInRow(manager, "lv_choose_address", a, "tv_choose_edit_address");
		Activity edit = next();
		assertEquals(EditGainsAddressActivity.class, edit.getClass());
		await("address loaded", () -> a.equals(text(edit, "et_edit_address_receiver")));
		// Appends a character to the receiver so the edited row can be told from the old one.
		type(edit, "et_edit_address_receiver", a + "改");
		click(edit, "tv_main_title_setting");
		awaitToast("保存地址成功");
		Activity edited = next();
		await("edited", () -> Points.find((AdapterView<?>) view(edited, "lv_choose_address"), a + "改") >= 0);

		Activity choose = open(edited, "ll_left_layout");
		assertEquals(ChooseAddressActivity.class, choose.getClass());
		// Waits for the chooser to show the edited row before its whole screen text is searched.
		Points.position((AdapterView<?>) view(choose, "lv_choose_gains_address"), a + "改");
		// The chooser lists addresses without edit or delete actions.
		assertFalse(AppDriver.screen(choose).contains("编辑") || AppDriver.screen(choose).contains("删除"));
		Points.clickRow(choose, "lv_choose_gains_address", a + "改");
		back(order);
		await("picked address", () -> (a + "改").equals(text(order, "tv_firm_order_name")));
		// Leaving the order screen returns to the point shop.
		assertEquals(PointShopActivity.class, open(order, "ll_left_layout").getClass());
	}

	/**
	 * Fills the editor's six fields, optionally ticks the default box, saves and waits for the
	 * success toast.
	 */
	private static void save(Activity edit, String receiver, boolean asDefault) {
		assertEquals(EditGainsAddressActivity.class, edit.getClass());
		String[][] fields = { { "receiver", receiver }, { "phone", "13900002222" }, { "province", "上海市" }, { "city", "上海市" },
				{ "area", "徐汇区" }, { "detail", "漕溪路" + receiver } };
		for (String[] f : fields) {
			// Field ids are built from the key, e.g. city gives et_edit_address_city; the detail
			// field includes the receiver so it differs per address.
			type(edit, "et_edit_address_" + f[0], f[1]);
		}
		if (asDefault) {
			click(edit, "cb_edit_address_default");
		}
		click(edit, "tv_main_title_setting");
		// awaitToast clears the toast afterwards, so a later wait cannot match this one.
		awaitToast("保存地址成功");
	}
}
