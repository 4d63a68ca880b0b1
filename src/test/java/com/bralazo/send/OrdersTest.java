/*
 * Robolectric tests run the orders list in MainActivity against the stub server, always as seeded
 * user 1. openOrders caches that user, starts MainActivity with the order_confirm extra and waits
 * through waitRows until the loading bar is gone and the adapter holds the expected count. tab,
 * pull and payWith all end by waiting the same way or for a toast. row renders an adapter item on
 * demand, so statuses and texts read what each row would show, and order reads the server's own
 * row to confirm what a click changed.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralazo.send.activity.CommentActivity;
import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.activity.OrderDetailActivity;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.util.HttpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The orders tab: the groups, paging, pay now, the detail and a review, on the seeded user's orders. */
public class OrdersTest extends AppCase {

	/**
	 * All three are set by openOrders, and every helper except post and png reads them, so each
	 * test must call openOrders before using them.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private PullToRefreshListView plv;

	@Test
	public void ordersAppearInTheirGroups() throws Exception {
		// A logo on shop 21 makes image loading visible both on the order placed below and on a
		// seeded order of the same shop.
		server.find("shops", "id", "21").addProperty("logo", "home/shop3.png");
		// an order placed now, cash on delivery, comes first among the pending ones
		post("in/shop!addShop", "shop.userId", "1", "shop.commodityId", "401", "shop.num", "1");
		// The order refers to the cart line by the id read back from the server's carts table; a
		// payment of 3 is the cash-on-delivery case the comment above names.
		post("in/shop!addOrder", "userOrder.userId", "1", "userOrder.sellerId", "21", "userOrder.addressId", "601",
				"userOrder.shops", server.table("carts").get(0).getAsJsonObject().get("id").getAsString(),
				"userOrder.payment", "3");
		// The pending group holds three seeded orders, as payNow's openOrders(3) shows, so the new
		// order makes four.
		openOrders(4);
		assertEquals(Arrays.asList("待接单", "待付款", "待接单", "已发货"), statuses());
		assertTrue(texts(row(0)).containsAll(Arrays.asList("鲜到家西湖店", "东北大米", "×1", "金额：39.90元")));
		assertTrue(texts(row(1)).containsAll(Arrays.asList("(5)", "红富士苹果", "×5", "金额：34.0元", "立即支付")));
		// The pay button appears only on the unpaid row; the cash-on-delivery order has none.
		assertFalse(texts(row(0)).contains("立即支付"));
		// the shop's logo, on the new order and on a seeded one
		ImageView placed = (ImageView) row(0).findViewById(R.id.view_shop_check);
		ImageView seeded = (ImageView) row(1).findViewById(R.id.view_shop_check);
		// Logos load asynchronously, so the test waits for both drawables instead of asserting at
		// once.
		waitFor("logos", () -> placed.getDrawable() != null && seeded.getDrawable() != null);
		tab(R.id.ll_order_finish, 3);
		assertEquals(Arrays.asList("待评价", "已评价", "已完成"), statuses());
		// Only the row awaiting review offers a review; the already reviewed one does not.
		assertTrue(texts(row(0)).contains("评价"));
		assertFalse(texts(row(1)).contains("评价"));
		tab(R.id.ll_order_cancel, 1);
		assertEquals(Arrays.asList("订单已取消"), statuses());
	}

	@Test
	public void pullingPagesAndEachGroupOpensOnItsFirstPage() throws Exception {
		// Ten copies of the third seeded order, with new ids and addTime values that differ only
		// in the day, make 13 pending orders. The first page shows 10, and a pull up loads the
		// remaining 3.
		JsonArray orders = server.table("orders");
		for (int i = 0; i < 10; i++) {
			JsonObject copy = orders.get(2).getAsJsonObject().deepCopy();
			copy.addProperty("id", "70" + i);
			copy.addProperty("addTime", "2024-04-1" + i + " 10:00:00");
			orders.add(copy);
		}
		openOrders(10);
		pull(false, 13);
		// back on the tab, or after paying cash on delivery, it opens on its first page again
		controller.pause().resume();
		// After the resume the list is back to its first page of 10.
		waitRows(10);
		pull(false, 13);
		int unpaid = 0;
		// The unpaid order's position depends on how the list is sorted, so it is found by its pay
		// button's text rather than by index.
		while (!texts(row(unpaid)).contains("立即支付")) {
			unpaid++;
		}
		row(unpaid).findViewById(R.id.myorder_item_paytype).performClick();
		// Choosing cash on delivery reloads the group, which drops back to its first page of 10
		// rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_nopay).performClick();
		waitRows(10);
		pull(false, 13);
		// A second pull up still ends at 13, so a page past the last one adds no rows.
		pull(false, 13);
		tab(R.id.ll_order_finish, 3);
		assertEquals(Arrays.asList("待评价", "已评价", "已完成"), statuses());
		tab(R.id.ll_order_unfinish, 10);
		// Switching back opens the group on 10 rows, and a pull down reloads that first page
		// without adding rows.
		pull(true, 10);
	}

	@Test
	@Config(shadows = ShopTest.ShadowWxApi.class)
	public void payNowSwitchesPaymentAndHandsOrderOn() throws Exception {
		openOrders(3);
		// payWith always acts on row 0, which is order 601, as the asserts on the server row show.
		payWith(R.id.bt_wxpay, "正在打开微信支付");
		assertEquals("2", order("601").get("payment").getAsString());
		// The prepayId handed to the WeChat API, as captured by ShopTest.ShadowWxApi, is "wx"
		// followed by the order's code.
		assertEquals("wx" + order("601").get("code").getAsString(), ((PayReq) ShopTest.ShadowWxApi.sent).prepayId);
		// Even though the Alipay payment fails, the order's payment has already switched to 1.
		payWith(R.id.bt_alipay, "支付失败");
		assertEquals("1", order("601").get("payment").getAsString());
		payWith(R.id.bt_nopay, "操作成功");
		// Cash on delivery hands the order on: the list reloads with 601 pending and no unpaid
		// rows left.
		waitFor("reload", () -> statuses().equals(Arrays.asList("待接单", "待接单", "已发货")));
		assertEquals("3", order("601").get("payment").getAsString());
		assertEquals("待接单", order("601").getAsJsonArray("orderstate").get(0).getAsJsonObject().get("name").getAsString());
	}

	@Test
	public void detailShowsTheOrder() throws Exception {
		openOrders(3);
		tab(R.id.ll_order_finish, 3);
		// The second row of the finished group is the reviewed order.
		row(1).findViewById(R.id.myorder_item_content).performClick();
		OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("订单详情", "已评价", "鲜到家西湖店",
				"0571-88880021", "赣南脐橙", "￥7.9", "×4", "张三", "西湖区文三路1号", "20240516605", "微信支付", "31.6元")));
		// The complete button stays hidden for an order that is already reviewed.
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_statue_complate).getVisibility());
		detail.findViewById(R.id.order_detail_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-88880021", call.getDataString());
	}

	@Test
	public void reviewWithPhotoReachesServerAndOrderShowsReviewed() throws Exception {
		openOrders(3);
		tab(R.id.ll_order_finish, 3);
		// Row 0 of the finished group is the order awaiting review, stored below as order 604.
		row(0).findViewById(R.id.myorder_item_comment).performClick();
		CommentActivity comment = follow(main, CommentActivity.class);
		comment.findViewById(R.id.comment_one).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_album).performClick();
		Intent pick = shadowOf(comment).getNextStartedActivityForResult().intent;
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The stream is registered before receiveResult so that the activity can read the picked
		// image while it handles the result.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		shadowOf(comment).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		((RatingBar) comment.findViewById(R.id.comment_rbar)).setRating(4);
		((EditText) comment.findViewById(R.id.comment_input)).setText("葡萄很新鲜");
		// with the network down the upload fails, the wait ends and the review can be sent again
		server.setOffline(true);
		comment.findViewById(R.id.comment_save).performClick();
		waitFor("upload failure", () -> "上传异常！".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// After the failed upload the waiting dialog is closed, so the save button works again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.setOffline(false);
		comment.findViewById(R.id.comment_save).performClick();
		waitFor("review", comment::isFinishing);
		// The activity finishes with result code 1200.
		assertEquals(1200, shadowOf(comment).getResultCode());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JsonObject saved = server.table("comments").get(0).getAsJsonObject();
		// The saved review holds shop 21, order 604, user 1, the typed text, rating 4 and the
		// user's name.
		assertEquals(Arrays.asList("21", "604", "1", "葡萄很新鲜", "4", "张三"), Arrays.asList(saved.get("pid").getAsString(),
				saved.get("orderId").getAsString(), saved.get("userId").getAsString(),
				saved.get("content").getAsString(), saved.get("level").getAsString(), saved.get("nick").getAsString()));
		assertEquals(1, saved.getAsJsonArray("imgs").size());
		controller.pause().resume();
		// The resume reloads the group, and the reviewed order now shows the reviewed status.
		waitFor("reviewed", () -> statuses().equals(Arrays.asList("已评价", "已评价", "已完成")));
	}

	@Test
	public void reviewNeedsTextAndAnOrderAwaitingReview() throws Exception {
		CacheUtils.saveCacheString("app_userinfo", "{\"id\":\"1\"}", app);
		// The extras name shop 21 and order 605, an order the server will not accept a review for.
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, new Intent(app, CommentActivity.class)
				.putExtra("CommentActivity.id", "21").putExtra("CommentActivity.orderid", "605")).setup().get();
		comment.findViewById(R.id.comment_two).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_camera).performClick();
		Intent take = shadowOf(comment).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// A camera result carries its bitmap in the "data" extra, and that bitmap becomes the
		// drawable of comment_two.
		shadowOf(comment).receiveResult(take, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView two = (ImageView) comment.findViewById(R.id.comment_two);
		assertTrue(((BitmapDrawable) two.getDrawable()).getBitmap() != null);
		two.performClick();
		// Confirming the dialog removes the photo, which leaves the drawable with a null bitmap.
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(((BitmapDrawable) two.getDrawable()).getBitmap() == null);
		comment.findViewById(R.id.comment_save).performClick();
		// Empty text is rejected with a toast before anything is sent.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.comment_input)).setText("再评一次");
		comment.findViewById(R.id.comment_save).performClick();
		waitFor("refusal", () -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());
		// The server's refusal leaves the activity open and stores no review.
		assertEquals(0, server.table("comments").size());
	}

	/** Logs the seeded user in and opens the orders tab as a confirmed order does. */
	private void openOrders(int rows) throws Exception {
		CacheUtils.saveCacheString("app_userinfo", "{\"id\":\"1\"}", app);
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("order_confirm", "order_confirm")).setup();
		main = controller.get();
		plv = (PullToRefreshListView) main.findViewById(R.id.myorder_refresh_list_plv);
		waitRows(rows);
	}

	private void tab(int id, int rows) throws Exception {
		main.findViewById(id).performClick();
		waitRows(rows);
	}

	private void waitRows(int rows) throws Exception {
		// Both conditions are needed: the count alone could still match the list from before a
		// reload.
		waitFor(rows + " orders", () -> main.findViewById(R.id.myorder_simple_list_pb_loadingbar)
				.getVisibility() == View.GONE && orders().getCount() == rows);
	}

	/** Pulls the list down (reload) or up (next page), as a finger would. */
	@SuppressWarnings("unchecked")
	private void pull(boolean down, int rows) throws Exception {
		// The listener is read from the library's private field through reflection, so a refresh
		// can be fired without simulating a touch.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(plv);
		// every answer hides the loading bar: shown here, its hiding tells the answer came
		main.findViewById(R.id.myorder_simple_list_pb_loadingbar).setVisibility(View.VISIBLE);
		if (down) {
			listener.onPullDownToRefresh(plv);
		} else {
			listener.onPullUpToRefresh(plv);
		}
		// Idling the main looper for a second runs the tasks the refresh posted with delays before
		// the wait for rows starts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		settle();
		waitRows(rows);
	}

	private void payWith(int button, String toast) throws Exception {
		row(0).findViewById(R.id.myorder_item_paytype).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void post(String action, String... kv) throws Exception {
		// kv alternates keys and values, so it must have an even length.
		Map<String, String> form = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			form.put(kv[i], kv[i + 1]);
		}
		// PostFile is called with no files, and success means the answer body contains code 1.
		assertTrue(HttpUtil.PostFile("https://203.0.113.10/kls/" + action, form, new ArrayList<File>()).contains("\"code\":1"));
	}

	private BaseAdapter orders() {
		// The ListView wraps the order adapter in a HeaderViewListAdapter, which is unwrapped here
		// so counts and rows exclude any headers.
		return (BaseAdapter) ((HeaderViewListAdapter) plv.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private View row(int i) {
		// Passing a null convertView inflates a new row each time, so each call returns a fresh
		// view rather than the one on screen.
		return orders().getView(i, null, plv.getRefreshableView());
	}

	private List<String> statuses() {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < orders().getCount(); i++) {
			out.add(((TextView) row(i).findViewById(R.id.myorder_statue)).getText().toString());
		}
		return out;
	}

	private JsonObject order(String id) {
		return server.find("orders", "id", id);
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The image is real PNG bytes, so decoding the picked image from the content uri succeeds.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
