/*
 * Drives the points mall screens end to end under Robolectric. Each test opens the mall from the
 * "me" tab and waits for the goods list page to load in its WebView. It then makes the page's
 * bridge calls through Points.bridge and follows the native screens for counting, ordering, paying
 * and order history. Every step reaches its screen through next() or Points.awaitNext(), so it
 * depends on the tap before it having started an activity. The goods helper holds the common route
 * to a goods detail view.
 */
package com.quasaria.eggplant.me.points;

import static com.quasaria.eggplant.AppDriver.click;
import static com.quasaria.eggplant.AppDriver.text;
import static com.quasaria.eggplant.AppDriver.type;
import static com.quasaria.eggplant.AppDriver.view;
import static com.quasaria.eggplant.me.points.Points.await;
import static com.quasaria.eggplant.me.points.Points.awaitToast;
import static com.quasaria.eggplant.me.points.Points.fromMe;
import static com.quasaria.eggplant.me.points.Points.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import android.support.v4.view.ViewPager;

import com.quasaria.eggplant.AppDriver;
import com.quasaria.eggplant.my.activity.DoctorActivity;
import com.quasaria.eggplant.my.membership_point.activity.EditGainsAddressActivity;
import com.quasaria.eggplant.my.membership_point.activity.ManagerAddressActivity;
import com.quasaria.eggplant.my.membership_point.activity.FirmDummyActivity;
import com.quasaria.eggplant.my.membership_point.activity.FirmOrderActivity;
import com.quasaria.eggplant.my.membership_point.activity.MyPoient;
import com.quasaria.eggplant.my.membership_point.activity.MyTask;
import com.quasaria.eggplant.my.membership_point.activity.OrderInfoActivity;
import com.quasaria.eggplant.my.membership_point.activity.PayFailActivity;
import com.quasaria.eggplant.my.membership_point.activity.PaySuccessfullActivity;
import com.quasaria.eggplant.my.membership_point.activity.PointShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointShopTest {

	/**
	 * An uncertified doctor can see goods, but every buy action is refused until certification.
	 */
	@Test
	public void uncertifiedDoctorIsSentToCertification() throws Exception {
		Activity shop = fromMe(Points.newDoctor(), "tv_my_shop");
		WebView web = (WebView) view(shop, "ll_webview");
		// A new doctor's list URL carries PointBalance=0, so the wait ends only when the page has
		// loaded with that zero balance.
		await("goods list page", () -> "https://vip.pointmall.example/App/Goods/GoodsList?PointBalance=0".equals(shadowOf(web).getLastLoadedUrl()));
		Points.bridge(shop, "loadGoodsDetail", "G1");
		// The text check below must wait for the buy bar, which appears only after the goods
		// detail has been laid out.
		await("buy bar", () -> view(shop, "rl_point_shop_away").getVisibility() == View.VISIBLE);
		assertTrue(text(shop, "tv_point_shop_away").startsWith("认证后才能兑换商品"));
		// The count button and the exchange button both answer with the same not-certified toast;
		// only the bar itself goes on to DoctorActivity.
		click(shop, "iv_point_shop_add");
		awaitToast("用户未认证");
		click(shop, "tv_immediately_exchange");
		awaitToast("用户未认证");
		click(shop, "rl_point_shop_away");
		assertEquals(DoctorActivity.class, next().getClass());
	}

	/**
	 * Balance arithmetic: one G2 costs 30 and the paid screen later shows 20 left, so the starting
	 * balance is 50.
	 */
	@Test
	public void certifiedDoctorBuysPhoneChargeAndALaterOrderFailsForPoints() throws Exception {
		Activity main = Points.certifiedDoctor();
		Activity first = goods(main, "G2");
		assertEquals("合计:30积分", text(first, "tv_point_shop_need_point"));
		click(first, "iv_point_shop_add");
		// Raising the count from 1 to 2 would need 60 points, which is more than 50, so the count
		// stays at 1.
		awaitToast("积分余额不足");
		click(first, "tv_immediately_exchange");
		// This first order screen is kept open and reused after the points have been spent.
		Activity stale = next();
		assertEquals(FirmDummyActivity.class, stale.getClass());
		// "1380000" has only 7 digits, so it is refused as a phone number before the two numbers
		// are compared.
		type(stale, "et_firmorder_phone", "1380000");
		click(stale, "bt_order_dummy_commit");
		awaitToast("请输入正确的手机号");
		type(stale, "et_firmorder_phone", "13800001234");
		type(stale, "et_firmorder_rephone", "13800004321");
		click(stale, "bt_order_dummy_commit");
		awaitToast("两次输入号码不一致");
		// A mismatch clears the first phone field, so the next attempt has to type both fields
		// again.
		assertEquals("", text(stale, "et_firmorder_phone"));

		// A second mall instance makes the real purchase while stale still holds the earlier order
		// form.
		Activity shop = goods(main, "G2");
		click(shop, "tv_immediately_exchange");
		Activity dummy = next();
		type(dummy, "et_firmorder_phone", "13800001234");
		type(dummy, "et_firmorder_rephone", "13800001234");
		click(dummy, "bt_order_dummy_commit");
		Activity paid = Points.awaitNext();
		assertEquals(PaySuccessfullActivity.class, paid.getClass());
		await("order shown", () -> "手机话费充值10元".equals(text(paid, "tv_pay_successful_goodsname")));
		assertEquals("30", text(paid, "tv_pay_successful_paypoint"));
		await("balance", () -> "20".equals(text(paid, "tv_pay_successful_mypoint")));
		// The goods-info block stays hidden for a phone charge order, which has no shipping
		// address.
		assertEquals(View.GONE, view(paid, "ll_order_goods_info").getVisibility());
		// The order code is kept so the order can be found later in the exchange history.
		String code = text(paid, "tv_pay_successful_code");

		// The same valid numbers now fail: 50 - 30 leaves 20, which is less than 30. The refusal
		// arrives on submit and leads to PayFailActivity.
		type(stale, "et_firmorder_phone", "13800001234");
		type(stale, "et_firmorder_rephone", "13800001234");
		click(stale, "bt_order_dummy_commit");
		Activity failed = Points.awaitNext();
		assertEquals(PayFailActivity.class, failed.getClass());
		awaitToast("积分余额不足");
		click(failed, "tv_pay_fail_mall");
		assertEquals(PointShopActivity.class, next().getClass());
		Activity points = fromMe(main, "tv_my_point");
		// Switches the points screen to its exchange-history tab by its label, then opens the row
		// that holds the saved code.
		Points.clickText(view(points, "my_fragment_indicator"), "兑换明细");
		Points.clickRow(points, "lv_fragment_exchange", code);
		Activity info = next();
		await("order detail", () -> code.equals(text(info, "tv_order_goods_info_code")));
		// The detail screen of a phone charge order hides the address line.
		assertFalse(view(info, "tv_firm_order_info_address").isShown());
	}

	/**
	 * The count can go from 1 to 2 (60 points), but a third (90 points) is refused. Lowering to 1
	 * and raising again must still reach 2 and a total of 60, so hitting the limit once does not
	 * block the count.
	 */
	@Test
	public void countLoweredAfterThePointsLimitCanBeRaisedAgain() throws Exception {
		Activity main = Points.certifiedDoctor();
		// Binds an e-mail from the safety settings, starting from the unbound state, before the
		// goods are opened.
		Activity safety = Points.open(fromMe(main, "tv_my_set"), "tv_my_set_safety");
		await("e-mail state", () -> "未绑定".equals(text(safety, "tv_safety_email")));
		Activity email = Points.open(safety, "rl_safety_email");
		type(email, "edt_email_set_name", "points@clinic.example");
		click(email, "bt_email_set_ok");
		awaitToast("发送成功");
		Activity shop = goods(main, "G2");
		click(shop, "iv_point_shop_add");
		assertEquals("2", text(shop, "tv_point_shop_counts"));
		click(shop, "iv_point_shop_add");
		awaitToast("积分余额不足");
		click(shop, "iv_point_shop_mitigation");
		click(shop, "iv_point_shop_add");
		assertEquals("2", text(shop, "tv_point_shop_counts"));
		assertEquals("合计:60积分", text(shop, "tv_point_shop_need_point"));
	}

	/**
	 * G1 costs the whole balance: after one is bought the paid screen shows 0 left, and the mall
	 * then offers only the points-short bar.
	 */
	@Test
	public void certifiedDoctorBuysGoodsToANewAddressAndFindsTheOrder() throws Exception {
		Activity main = Points.certifiedDoctor();
		Activity shop = goods(main, "G1");
		// Lowering the count when it is already 1 leaves it at 1, so the count cannot drop below
		// one.
		click(shop, "iv_point_shop_mitigation");
		assertEquals("1", text(shop, "tv_point_shop_counts"));
		click(shop, "tv_immediately_exchange");
		Activity order = next();
		assertEquals(FirmOrderActivity.class, order.getClass());
		await("no address hint", () -> view(order, "ll_firm_order_speak").getVisibility() == View.VISIBLE);
		// Submitting with no address picked is refused with a toast, and the order screen stays
		// open.
		click(order, "bt_order_goods_commit");
		awaitToast("请先选择发货地址");
		click(order, "ll_order_goods_info");
		Activity edit = next();
		assertEquals(EditGainsAddressActivity.class, edit.getClass());
		// Saving a completely empty form is refused with a general message before any single field
		// is checked.
		click(edit, "tv_main_title_setting");
		awaitToast("请填写完整的收货信息");
		// The receiver name gets a varying numeric tail (nanoTime modulo 100000, so 0 to 99999),
		// so the await below matches only the address saved by this run.
		String receiver = "收货人" + System.nanoTime() % 100000;
		// Each key is appended to "et_edit_address_" to find its input field; street is left empty
		// and the 7-digit phone is meant to fail.
		String[][] fields = { { "receiver", receiver }, { "phone", "1380000" }, { "province", "北京市" }, { "city", "北京市" },
				{ "area", "朝阳区" }, { "street", "" }, { "detail", "建国路1号" } };
		for (String[] f : fields) {
			type(edit, "et_edit_address_" + f[0], f[1]);
		}
		click(edit, "tv_main_title_setting");
		// Only the phone is wrong at this point, so only the phone is retyped before saving again.
		awaitToast("请输入正确的手机号");
		type(edit, "et_edit_address_phone", "13900001111");
		click(edit, "tv_main_title_setting");
		awaitToast("保存地址成功");
		// A successful save finishes the editor and shows ManagerAddressActivity; going back to
		// the order screen then shows the new address.
		assertTrue(edit.isFinishing());
		assertEquals(ManagerAddressActivity.class, next().getClass());
		Points.back(order);
		await("address shown", () -> receiver.equals(text(order, "tv_firm_order_name")));
		// Province, city, area and detail are run together with no separators: 北京市 + 北京市 + 朝阳区 +
		// 建国路1号.
		assertEquals("北京市北京市朝阳区建国路1号", text(order, "tv_firm_order_address"));
		// The second address is added through three screens: the order's address entry, the
		// address manager and the add button.
		Activity add = Points.open(Points.open(Points.open(order, "ll_order_goods_info"), "tv_main_title_setting"), "bt_add_address");
		for (String[] f : fields) {
			// Uses the same values as the first address except for a valid phone and detail 建国路2号,
			// so the two rows differ only in their detail.
			type(add, "et_edit_address_" + f[0], f[0].equals("phone") ? "13900001111" : f[0].equals("detail") ? "建国路2号" : f[1]);
		}
		click(add, "tv_main_title_setting");
		awaitToast("保存地址成功");
		// On the screen shown after saving, the left title area opens the chooser list, where the
		// row is picked by its detail text.
		Activity choose = Points.open(next(), "ll_left_layout");
		Points.clickRow(choose, "lv_choose_gains_address", "建国路2号");
		Points.back(order);
		// The order screen must now show the second address that was picked, not the first one.
		await("picked address", () -> "北京市北京市朝阳区建国路2号".equals(text(order, "tv_firm_order_address")));
		click(order, "bt_order_goods_commit");
		Activity paid = Points.awaitNext();
		assertEquals(PaySuccessfullActivity.class, paid.getClass());
		await("order shown", () -> receiver.equals(text(paid, "tv_pay_successful_name")));
		assertEquals("北京市北京市朝阳区建国路2号", text(paid, "tv_pay_successful_address"));
		await("balance", () -> "0".equals(text(paid, "tv_pay_successful_mypoint")));
		String code = text(paid, "tv_pay_successful_code");

		click(paid, "tv_pay_successful_mall");
		Activity again = next();
		Points.bridge(again, "loadGoodsDetail", "G1");
		await("points short bar", () -> view(again, "rl_point_shop_away").getVisibility() == View.VISIBLE);
		// With 0 points the bar text starts with the points-short message, and tapping the bar
		// leads to MyTask instead of DoctorActivity.
		assertTrue(text(again, "tv_point_shop_away").startsWith("积分不足"));
		click(again, "rl_point_shop_away");
		assertEquals(MyTask.class, next().getClass());

		Activity points = fromMe(main, "tv_my_point");
		Points.clickText(view(points, "my_fragment_indicator"), "兑换明细");
		AdapterView<?> history = (AdapterView<?>) view(points, "lv_fragment_exchange");
		// Joins all texts of the history row that holds the code, so the goods name, source and
		// state can be checked on one string; each expected value is followed by "|".
		String row = Points.texts(history.getAdapter().getView(Points.position(history, code), null, history));
		assertTrue(row, row.contains("口腔检查口镜套装|") && row.contains("来源 :兑换|") && row.contains("未发货|"));
		Points.clickRow(points, "lv_fragment_exchange", code);
		Activity info = next();
		assertEquals(OrderInfoActivity.class, info.getClass());
		await("order detail", () -> code.equals(text(info, "tv_order_goods_info_code")));
		assertEquals("未发货", text(info, "tv_order_goods_info_state"));
		// The order detail shows the unshipped state and the second address chosen when ordering.
		assertEquals("北京市北京市朝阳区建国路2号", text(info, "tv_firm_order_info_address"));
	}

	/**
	 * A plain logged-in user, not a certified doctor, is enough to drive paging and navigation to
	 * the order list.
	 */
	@Test
	public void mallPageLoadsMorePagesAndOpensMyOrders() throws Exception {
		Activity main = AppDriver.logIn();
		Activity shop = fromMe(main, "tv_my_shop");
		WebView web = (WebView) view(shop, "ll_webview");
		await("goods list page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/App/Goods/GoodsList?PointBalance="));
		// The list URL is kept so its PointBalance value can be compared with the order screen
		// later.
		String list = shadowOf(web).getLastLoadedUrl();
		// Reporting page 1 of 2 leaves one page remaining, so the pull below must ask for the next
		// page.
		Points.bridge(shop, "loadNextPageComplete", "{\"PageIndex\":1,\"PageCount\":2}");
		// Drags refresh_view from 400 up to 100, which must load javascript:loadNextPage() and
		// move the WebView up.
		Points.pull(view(shop, "refresh_view"), 400, 100);
		assertEquals("javascript:loadNextPage()", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getTranslationY() < 0);
		// Reporting page 2 of 2 ends the paging and moves the WebView back to translation 0.
		Points.bridge(shop, "loadNextPageComplete", "{\"PageIndex\":2,\"PageCount\":2}");
		assertEquals(0f, web.getTranslationY(), 0f);

		Points.bridge(shop, "jumpToOrderList");
		Activity orders = next();
		assertEquals(MyPoient.class, orders.getClass());
		// The order list must open on tab index 1.
		assertEquals(1, ((ViewPager) view(orders, "vip_my_poient")).getCurrentItem());
		// The text after the first '=' in the list URL is the balance, for example
		// ...PointBalance=50 gives "50", and it must match the points detail text.
		assertEquals(list.substring(list.indexOf('=') + 1), text(orders, "tv_my_point_detail"));

		Points.bridge(shop, "loadGoodsDetail", "G3");
		// A visible navigation bar marks the goods detail state; tapping its left area starts a
		// fresh PointShopActivity and finishes this one.
		await("goods detail", () -> view(shop, "rl_navigation").getVisibility() == View.VISIBLE);
		click(shop, "ll_left_layout");
		assertEquals(PointShopActivity.class, next().getClass());
		assertTrue(shop.isFinishing());
	}

	/** Opens the mall from the "me" tab and taps a goods of the H5 list; answers the mall once its buy bar shows. */
	static Activity goods(Activity main, String id) throws Exception {
		// Follows the same route as the tests: open the mall from the "me" tab, wait for a list
		// URL with any balance, then request the given goods.
		Activity shop = fromMe(main, "tv_my_shop");
		WebView web = (WebView) view(shop, "ll_webview");
		await("goods list page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/App/Goods/GoodsList?PointBalance="));
		Points.bridge(shop, "loadGoodsDetail", id);
		// Returns only once rl_navigation is visible, so callers can tap the buy controls straight
		// away.
		await("goods detail", () -> view(shop, "rl_navigation").getVisibility() == View.VISIBLE);
		return shop;
	}
}
