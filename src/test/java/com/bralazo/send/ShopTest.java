/*
 * Runs the shopping flow against the stub server. The catalogue and goods detail fill a local cart
 * cached under shop and submit it to the server's carts table, and the cart screen changes those
 * server rows. Order confirmation then writes one order and moves the wallet, coupons and payment
 * handoff. logIn caches user 1 as the logged-in user and notes how many orders are seeded, so
 * order() can require exactly one new order and return it. Helpers seed cart rows directly and
 * open screens with the extras their callers pass, and ShadowWxApi captures what would go to
 * WeChat.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralazo.send.activity.CashCouponActivity;
import com.bralazo.send.activity.DetailActivity;
import com.bralazo.send.activity.GoodsTypeActivity;
import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.activity.OrderConfirmActivity;
import com.bralazo.send.activity.SearchProductActivity;
import com.bralazo.send.activity.ShopCarActivity;
import com.bralazo.send.activity.ShopChildDetailActivity;
import com.bralazo.send.entity.AreaShopListEntity;
import com.bralazo.send.entity.CashEntity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.view.AdvertisementView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop: catalogue, detail, search, cart, order confirmation and payment, on the stub server. */
public class ShopTest extends AppCase {

	/**
	 * The seeded shop every test buys from; some screens take it as an int extra, others as a
	 * string.
	 */
	private static final int SHOP = 21;
	/**
	 * Orders present before the test; the test's new order sits at this index.
	 */
	private int seededOrders;

	@Before
	public void logIn() {
		// Stores user 1's server row under app_userinfo before each test; confirmWithTwoCoupons
		// overwrites the same key.
		CacheUtils.saveCacheString("app_userinfo", server.find("users", "id", "1").toString(), app);
		seededOrders = server.table("orders").size();
	}

	@Test
	public void catalogueCountsGoodsAndSubmitsThemToTheServerCart() throws Exception {
		Intent intent = new Intent(app, GoodsTypeActivity.class).putExtra(GoodsTypeActivity.SELLERID, SHOP);
		GoodsTypeActivity shop = Robolectric.buildActivity(GoodsTypeActivity.class, intent).setup().get();
		ListView types = (ListView) shop.findViewById(R.id.goods_type_lv);
		// Five categories load from the server for this shop.
		waitFor("categories", () -> types.getAdapter().getCount() == 5);
		assertEquals("水果", types.getAdapter().getItem(0));
		ListView goods = (ListView) shop.findViewById(R.id.goods_item_lv);
		plus(row(goods, "红富士苹果"), 2);
		// Switching to the second category before adding the tomato shows that the count spans
		// categories.
		types.performItemClick(types.getChildAt(1), 1, 1);
		plus(row(goods, "西红柿"), 1);
		assertEquals("3", text(shop, R.id.order_count));
		// Two apples at 6.80 and one tomato at 3.50 give 13.60 + 3.50 = 17.10. Both unit prices
		// follow from the cart test's totals.
		assertEquals("￥17.10元", text(shop, R.id.order_amount));
		screenshot(shop, "shop-catalogue");

		// Tapping the count opens the cart popup with both goods and the same total count.
		shop.findViewById(R.id.order_count).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(2, ((ListView) popup.findViewById(R.id.shop_car_lv)).getAdapter().getCount());
		assertEquals("3", ((TextView) popup.findViewById(R.id.order_count)).getText().toString());
		popup.findViewById(R.id.order_submit).performClick();
		waitFor("cart", () -> shadowOf(shop).peekNextStartedActivity() != null);
		// The window's alpha must be back at 1 once the popup has led on to the cart.
		assertEquals(1f, shop.getWindow().getAttributes().alpha, 0);
		follow(shop, ShopCarActivity.class);
		// The submit wrote the local counts into the server cart.
		assertEquals(2, cartCount("101"));
		assertEquals(1, cartCount("201"));
	}

	@Test
	public void detailStepperKeepsTheLocalCartAndSubmitsIt() throws Exception {
		Intent intent = new Intent(app, DetailActivity.class).putExtra(DetailActivity.EXTRA_ID, "101")
				.putExtra(DetailActivity.EXTRA_SELLERID, SHOP);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		waitFor("detail", () -> "红富士苹果".equals(text(detail, R.id.goods_title)));
		AdvertisementView pictures = (AdvertisementView) detail.findViewById(R.id.main_ad_list);
		waitFor("pictures", () -> pictures.getDataCount() == 2);
		plus(detail.findViewById(R.id.goods_count), 5);
		assertEquals("5", text(detail, R.id.order_count));
		// Five apples at 6.80 make 34.00.
		assertEquals("￥34.00元", text(detail, R.id.order_amount));
		// The local cart is cached as JSON under shop, with the stepper's count stored as
		// curCount.
		assertTrue(CacheUtils.getCacheString("shop", app).contains("\"curCount\":5"));
		screenshot(detail, "shop-detail");

		detail.findViewById(R.id.order_submit).performClick();
		waitFor("cart", detail::isFinishing);
		// The cart is opened for this shop through an int sellerId extra.
		assertEquals(SHOP, follow(detail, ShopCarActivity.class).getIntent().getIntExtra("sellerId", 0));
		assertEquals(5, cartCount("101"));
	}

	@Test
	public void searchFindsGoodsByKeywordAndAddsOneToTheCart() throws Exception {
		Intent intent = new Intent(app, SearchProductActivity.class).putExtra(SearchProductActivity.EXTRA_ID, String.valueOf(SHOP));
		SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class, intent).setup().get();
		search.findViewById(R.id.search_btn).performClick();
		// An empty query is refused with a toast.
		assertEquals("请输入商品内容", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.search_input)).setText("蛋");
		search.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.area_list_content);
		View egg = row(list, "土鸡蛋");
		// The keyword matches two goods.
		assertEquals(2, list.getAdapter().getCount());
		plus(egg, 1);
		egg.findViewById(R.id.shopdetail_car).performClick();
		waitFor("added", () -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		// One plus followed by the cart button leaves 2 of good 301 in the server cart.
		assertEquals(2, cartCount("301"));
	}

	@Test
	public void cartPlusMinusAndDeleteChangeTheServerCart() throws Exception {
		// Rows go straight into the server table, and the cart screen reads them back.
		putInCart("101", 2);
		putInCart("201", 1);
		ShopCarActivity car = openCart();
		ListView list = (ListView) car.findViewById(R.id.fragment_simple_list_lv);
		// The total is 2 × 6.80 + 3.50 = 17.10.
		waitFor("total", () -> "合计:17.10元".equals(text(car, R.id.shopcar_list_sum)));
		plus(row(list, "红富士苹果"), 1);
		waitFor("plus", () -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, cartCount("101"));
		// A third apple adds 6.80, giving 23.90.
		assertEquals("合计:23.90元", text(car, R.id.shopcar_list_sum));
		// the tomatoes sell out meanwhile, so one more is refused and only they keep their count
		server.find("goods", "id", "201").addProperty("num", 1);
		plus(row(list, "西红柿"), 1);
		waitFor("refused", () -> "西红柿库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", ((TextView) row(list, "红富士苹果").findViewById(R.id.count_title)).getText().toString());
		assertEquals("1", ((TextView) row(list, "西红柿").findViewById(R.id.count_title)).getText().toString());
		assertEquals("合计:23.90元", text(car, R.id.shopcar_list_sum));
		assertEquals(1, cartCount("201"));
		// Minus on three apples lowers the count to two; minus on the single tomato deletes its
		// row instead.
		row(list, "红富士苹果").findViewById(R.id.count_remove).performClick();
		waitFor("minus", () -> "已减少".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, cartCount("101"));
		row(list, "西红柿").findViewById(R.id.count_remove).performClick();
		waitFor("deleted", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
		// Two apples alone come to 13.60.
		assertEquals("合计:13.60元", text(car, R.id.shopcar_list_sum));
		assertEquals(0, cartCount("201"));
		assertEquals(1, list.getAdapter().getCount());

		car.findViewById(R.id.shopcar_list_order).performClick();
		// 13.60 is below the 30 named in the refusal, so no screen opens.
		assertEquals("只有满30元才能配送哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void cashOnDeliveryOrderWithWalletIsHeldByTheServerAndOpensTheOrdersTab() throws Exception {
		// Good 401 alone totals 39.90, the same total confirm() passes.
		putInCart("401", 1);
		ShopCarActivity car = openCart();
		waitFor("address", () -> "收货人：张三".equals(text(car, R.id.sign_address)));
		waitFor("total", () -> "合计:39.90元".equals(text(car, R.id.shopcar_list_sum)));
		((EditText) car.findViewById(R.id.tv_order_remark)).setText("放门口");
		car.findViewById(R.id.shopcar_list_order).performClick();
		OrderConfirmActivity confirm = follow(car, OrderConfirmActivity.class);
		confirm.findViewById(R.id.orderconfirm_date_content).performClick();
		// Accepting the date dialog's default fills the send time. It must read like MM-dd HH:mm,
		// and it is later stored as the order's schTime.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		String time = text(confirm, R.id.tv_send_time);
		assertTrue(time, time.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Switching the wallet on and spending 5 takes 39.9 to 34.9.
		confirm.findViewById(R.id.iv_switch).performClick();
		((EditText) confirm.findViewById(R.id.orderconfirm_order_money_input)).setText("5");
		assertEquals("34.9", text(confirm, R.id.order_user_total));
		// The pay-on-delivery choice is stored as payment 3 and leaves the order at status 2.
		confirm.findViewById(R.id.ll_nopay).performClick();
		screenshot(confirm, "shop-order-confirm");
		confirm.findViewById(R.id.order_user_paybtn).performClick();
		waitFor("order", () -> shadowOf(confirm).peekNextStartedActivity() != null);

		// the main screen under the cart is the task's one main screen, and the order brings it to the orders tab
		Intent back = shadowOf(confirm).getNextStartedActivity();
		// The launch mode is read from the manifest, because with single task the intent arrives
		// through newIntent, which the next lines replay on a fresh main screen.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.newIntent(back);
		assertTrue(main.get().findViewById(R.id.main_tab_order).isSelected());
		JsonObject order = order();
		assertEquals("3", order.get("payment").getAsString());
		assertEquals("2", order.get("status").getAsString());
		assertEquals(time, order.get("schTime").getAsString());
		assertEquals("放门口", order.get("brief").getAsString());
		assertEquals("601", order.get("addressId").getAsString());
		assertEquals("34.90", order.get("paymentMon").getAsString());
		// The wallet of 30 loses the 5 spent; the coupon tests find the same 30 untouched.
		assertEquals(25, server.find("users", "id", "1").get("wallet").getAsInt());
		// The ordered cart row is gone.
		assertEquals(0, cartCount("401"));
	}

	@Test
	public void alipayAnswersUnpaidAndTheAppSaysSoWithTheCouponApplied() throws Exception {
		OrderConfirmActivity confirm = confirmWithTwoCoupons();
		// the wallet switched on is switched off by choosing a coupon, and the order leaves it out
		waitFor("wallet", () -> {
			// Clicked on every poll until the amount field is visible, so the loop ends with the
			// wallet switched on.
			confirm.findViewById(R.id.iv_switch).performClick();
			return confirm.findViewById(R.id.orderconfirm_order_money_input).getVisibility() == View.VISIBLE;
		});
		((EditText) confirm.findViewById(R.id.orderconfirm_order_money_input)).setText("5");
		View chooser = confirm.findViewById(R.id.orderconfirm_order_quan_text);
		waitFor("coupon chooser", () -> {
			// Clicked on every poll until it has started an activity for a result.
			chooser.performClick();
			return shadowOf(confirm).peekNextStartedActivityForResult() != null;
		});
		Intent asked = shadowOf(confirm).getNextStartedActivity();
		assertEquals(CashCouponActivity.class.getName(), asked.getComponent().getClassName());
		CashEntity coupon = new CashEntity();
		coupon.setId("702");
		coupon.setFacevalue(10);
		// Result code 189 brings a coupon with face value 10, so 39.9 − 10 = 29.9, and the
		// wallet's 5 no longer counts.
		shadowOf(confirm).receiveResult(asked, 189, new Intent().putExtra("cash", coupon));
		assertEquals("29.9", text(confirm, R.id.order_user_total));
		confirm.findViewById(R.id.order_user_paybtn).performClick();
		waitFor("paid", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		follow(confirm, MainActivity.class);

		JsonObject order = order();
		// Payment 1 with status 1 marks the unpaid order. Coupon 702 moves to state 2, and the
		// wallet stays at 30.
		assertEquals("1", order.get("payment").getAsString());
		assertEquals("1", order.get("status").getAsString());
		assertEquals("29.90", order.get("paymentMon").getAsString());
		assertEquals(2, server.find("coupons", "id", "702").get("state").getAsInt());
		assertEquals(30, server.find("users", "id", "1").get("wallet").getAsInt());
	}

	@Test
	@Config(shadows = ShadowWxApi.class)
	public void wechatIsHandedTheServersPrepayAnswer() throws Exception {
		OrderConfirmActivity confirm = confirm(putInCart("401", 1));
		// The WeChat option is chosen before paying.
		confirm.findViewById(R.id.ll_wxpay).performClick();
		confirm.findViewById(R.id.order_user_paybtn).performClick();
		waitFor("wechat", () -> ShadowWxApi.sent != null);
		PayReq req = (PayReq) ShadowWxApi.sent;
		// The prepay id is wx plus the order's code, and the package is Sign=WXPay.
		assertEquals("wx" + order().get("code").getAsString(), req.prepayId);
		assertEquals("Sign=WXPay", req.packageValue);
		assertEquals("正在打开微信支付", ShadowToast.getTextOfLatestToast());
		// The order records payment 2.
		assertEquals("2", order().get("payment").getAsString());
	}

	/** The WeChat app: takes the request it is handed. */
	@Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
	public static class ShadowWxApi {
		/**
		 * Static so the test can read the request after the app's own API object has made the
		 * call.
		 */
		static BaseReq sent;

		@Implementation
		protected boolean sendReq(BaseReq req) {
			sent = req;
			return true;
		}
	}

	@Test
	public void aWalletAmountSwitchedOffOrLeftForACouponNoLongerLowersTheTotal() throws Exception {
		OrderConfirmActivity confirm = confirmWithTwoCoupons();
		EditText wallet = (EditText) confirm.findViewById(R.id.orderconfirm_order_money_input);
		// Switch on with 5 typed gives 34.9; switch off gives 39.9 again, so the typed amount no
		// longer counts.
		confirm.findViewById(R.id.iv_switch).performClick();
		wallet.setText("5");
		assertEquals("34.9", text(confirm, R.id.order_user_total));
		confirm.findViewById(R.id.iv_switch).performClick();
		assertEquals("39.9", text(confirm, R.id.order_user_total));

		// switched on again, then left for the coupon chooser, from which the user comes back with none
		confirm.findViewById(R.id.iv_switch).performClick();
		wallet.setText("5");
		assertEquals("34.9", text(confirm, R.id.order_user_total));
		View chooser = confirm.findViewById(R.id.orderconfirm_order_quan_text);
		waitFor("coupon chooser", () -> {
			chooser.performClick();
			return shadowOf(confirm).peekNextStartedActivityForResult() != null;
		});
		// Cancelling the chooser with no data hides the wallet field and keeps 39.9. The order
		// then carries 39.90, and the wallet keeps its 30.
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, wallet.getVisibility());
		assertEquals("39.9", text(confirm, R.id.order_user_total));
		confirm.findViewById(R.id.ll_nopay).performClick();
		confirm.findViewById(R.id.order_user_paybtn).performClick();
		waitFor("order", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		assertEquals("39.90", order().get("paymentMon").getAsString());
		assertEquals(30, server.find("users", "id", "1").get("wallet").getAsInt());
	}

	// --- helpers ---

	/** The confirmation of one item, for the seeded user holding two coupons. */
	private OrderConfirmActivity confirmWithTwoCoupons() throws Exception {
		// A deep copy, so the server's user row keeps its own couponnum and only the cached login
		// sees 2 coupons.
		JsonObject user = server.find("users", "id", "1").deepCopy();
		user.addProperty("couponnum", 2);
		CacheUtils.saveCacheString("app_userinfo", user.toString(), app);
		return confirm(putInCart("401", 1));
	}

	private String putInCart(String commodityId, int num) {
		JsonObject row = new JsonObject();
		// Each row gets a fresh server id, which is returned for confirm's EXTRA_IDS.
		row.addProperty("id", server.newId());
		row.addProperty("userId", "1");
		row.addProperty("sellerId", String.valueOf(SHOP));
		row.addProperty("commodityId", commodityId);
		row.addProperty("num", num);
		server.table("carts").add(row);
		return row.get("id").getAsString();
	}

	/** The cart screen, as the catalogue opens it (the catalogue has kept its local cart). */
	private ShopCarActivity openCart() {
		// Clearing the cached local cart to {} leaves the server rows as the cart's only content.
		CacheUtils.saveCacheString("shop", "{}", app);
		Intent intent = new Intent(app, ShopCarActivity.class).putExtra(ShopCarActivity.SELLERID, SHOP);
		return Robolectric.buildActivity(ShopCarActivity.class, intent).setup().get();
	}

	/** Order confirmation of these cart rows, as the cart opens it. */
	private OrderConfirmActivity confirm(String ids) {
		// Total 39.9 matches one item of good 401. Address 601 is the one the order must carry,
		// and time and remark start empty.
		Intent intent = new Intent(app, OrderConfirmActivity.class).putExtra(OrderConfirmActivity.EXTRA_ID, String.valueOf(SHOP))
				.putExtra(OrderConfirmActivity.EXTRA_IDS, ids).putExtra(OrderConfirmActivity.EXTRA_TOTAL, 39.9)
				.putExtra(OrderConfirmActivity.EXTRA_ADDRESS, "601").putExtra(OrderConfirmActivity.EXTRA_TIME, "")
				.putExtra(OrderConfirmActivity.EXTRA_REMARK, "");
		return Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
	}

	private JsonObject order() {
		// Exactly one order must have been added since logIn, and it sits at the old size as its
		// index.
		assertEquals(seededOrders + 1, server.table("orders").size());
		return server.table("orders").get(seededOrders).getAsJsonObject();
	}

	private static View row(ListView list, String title) throws Exception {
		// Waits until an attached child shows the title, so only rows laid out on screen are
		// searched.
		waitFor(title, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(title)) {
					return true;
				}
			}
			return false;
		});
		// The loop has no bound because the wait has just found such a child.
		for (int i = 0;; i++) {
			if (texts(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i);
			}
		}
	}

	private static void plus(View row, int times) {
		for (int i = 0; i < times; i++) {
			// Each click of the row's plus button raises its count by one, as the totals above
			// show.
			row.findViewById(R.id.count_add).performClick();
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int cartCount(String commodityId) {
		for (JsonElement e : server.table("carts")) {
			JsonObject row = e.getAsJsonObject();
			// Returns the first row of user 1 for the good, or 0 when there is none, as after a
			// deletion or an order.
			if (row.get("userId").getAsString().equals("1") && row.get("commodityId").getAsString().equals(commodityId)) {
				return row.get("num").getAsInt();
			}
		}
		return 0;
	}

	// --- search, shop detail ---

	@Test
	public void searchWithNoMatchEmptiesTheOldResultsAndSaysSo() throws Exception {
		Intent intent = new Intent(app, SearchProductActivity.class).putExtra(SearchProductActivity.EXTRA_ID, String.valueOf(SHOP));
		SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class, intent).setup().get();
		EditText input = (EditText) search.findViewById(R.id.search_input);
		input.setText("蛋");
		search.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) search.findViewById(R.id.area_list_content);
		row(list, "土鸡蛋");
		input.setText("榴莲");
		search.findViewById(R.id.search_btn).performClick();
		// Visibility signals that the second answer has arrived; the list is then empty rather
		// than still showing the eggs.
		waitFor("answer", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("没有找到相关商品！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopDetailShowsTheShopsOwnHours() throws Exception {
		ShopChildDetailActivity shop = shopDetail().get();
		// The hours shown are the seeded shop's own.
		assertEquals("08:00-21:00", text(shop, R.id.shopchild_detail_time));
	}

	@Test
	public void shopDetailShowsTheShopAgainAfterARotation() throws Exception {
		// After recreation the screen must still show the title, brief and phone from the intent's
		// entity.
		ShopChildDetailActivity shop = shopDetail().recreate().get();
		assertEquals("鲜到家西湖店", text(shop, R.id.navigation_title));
		assertEquals("新鲜果蔬，一小时送达", text(shop, R.id.shop_childdetail_brief));
		assertEquals("0571-88880021", text(shop, R.id.shop_childetail_phone_title));
	}

	@Test
	public void shopPhoneOpensTheDialerWithoutTheCallPermission() throws Exception {
		// With CALL_PHONE denied, the phone button must open the dialer with the shop's number.
		shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
		ShopChildDetailActivity shop = shopDetail().get();
		shop.findViewById(R.id.shop_childdetail_phone_btn).performClick();
		Intent dial = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-88880021", dial.getDataString());
	}

	/** The seeded shop's detail screen, as the shop's goods page opens it. */
	private ActivityController<ShopChildDetailActivity> shopDetail() {
		// Parses the shop's server row into the entity passed as an extra, along with its name and
		// id.
		AreaShopListEntity entity = new Gson().fromJson(server.find("shops", "id", String.valueOf(SHOP)), AreaShopListEntity.class);
		Intent intent = new Intent(app, ShopChildDetailActivity.class).putExtra(ShopChildDetailActivity.EXTRA_DATA, entity)
				.putExtra(ShopChildDetailActivity.EXTRA_TITLE, entity.getName())
				.putExtra(ShopChildDetailActivity.EXTRA_ID, String.valueOf(SHOP));
		return Robolectric.buildActivity(ShopChildDetailActivity.class, intent).setup();
	}
}
