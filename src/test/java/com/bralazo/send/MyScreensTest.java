/*
 * Opens the screens reached from the my tab, logged in as the seeded user, and checks each one
 * against rows of the stub server. openTab logs in and builds MainActivity on the my tab before
 * every test. open clicks a row there and uses follow to launch the screen it asked for. Some
 * tests swap server endpoints for failing or delayed ones with server.on and restore the saved
 * Endpoint. This checks that a screen stays usable after a failure, or copes with an answer that
 * comes after it was destroyed. Address tests hand each editor's result back to the list by hand
 * with reload, since each activity is built on its own.
 */
package com.bralazo.send;

import static com.bralazo.send.MyTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bralazo.send.activity.AddAddressActivity;
import com.bralazo.send.activity.CashCouponActivity;
import com.bralazo.send.activity.FeedBackActivity;
import com.bralazo.send.activity.GoodsAddressActivity;
import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.activity.MessageActivity;
import com.bralazo.send.activity.MyDetailV2Activity;
import com.bralazo.send.entity.CashEntity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.stub.StubServer;
import com.bralazo.send.util.CacheUtils;
import com.bralazo.send.wheelview.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The screens the "my" tab opens, logged in as the seeded user. */
public class MyScreensTest extends AppCase {

	/**
	 * Kept so a test can pause and resume the tab to make it show the edited user.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity tab;

	@Before
	public void openTab() throws Exception {
		// Caches the seeded user before the tab is built, so the tab opens in its logged-in form.
		MyTabTest.logIn(this);
		main = Robolectric.buildActivity(MainActivity.class);
		tab = MyTabTest.myTab(main);
	}

	/**
	 * Clicks the row with that id on the tab and launches the screen it started, failing if
	 * another screen was asked for.
	 */
	private <T extends Activity> T open(int id, Class<T> type) {
		tab.findViewById(id).performClick();
		return follow(tab, type);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The server row of user id 1, the seeded user.
	 */
	private JsonObject user() {
		return server.find("users", "id", "1");
	}

	@Test
	public void profileEditSavedAndShownBack() throws Exception {
		// The profile screen starts from the user's server nick.
		MyDetailV2Activity detail = open(R.id.user_edit_rl_after, MyDetailV2Activity.class);
		assertEquals("张三", text(detail, R.id.tv_user_name));
		detail.findViewById(R.id.tv_user_name).performClick();
		// The nick editor is a popup window, and its content view holds the field and the OK
		// button.
		View nick = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) nick.findViewById(R.id.message)).setText("李四");
		nick.findViewById(R.id.btn_ok).performClick();

		detail.findViewById(R.id.tv_user_sex).performClick();
		ListView sexes = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		// settle lets pending posts run, so the list has its rows before the item click.
		settle();
		// Item 1 is the second sex choice, which the server stores as the value checked below.
		shadowOf(sexes).performItemClick(1);

		detail.findViewById(R.id.tv_user_born).performClick();
		// The birthday picker is a dialog of WheelViews for year, month and day.
		Dialog born = ShadowDialog.getLatestDialog();
		((WheelView) born.findViewById(R.id.year)).setCurrentItem(1992 - 1900);
		((WheelView) born.findViewById(R.id.day)).setCurrentItem(30);
		// February of a leap year has 29 days: the 31st becomes the 29th
		((WheelView) born.findViewById(R.id.month)).setCurrentItem(1);
		// The year wheel counts from 1900 and the day wheel from the 1st, so 1992 - 1900 picks
		// 1992 and 30 picks the 31st. Confirming shows the adjusted date.
		born.findViewById(R.id.alert_btn_pos).performClick();
		assertEquals("1992-02-29", text(detail, R.id.tv_user_born));

		// Saving posts the nick, sex and birthday together, and the screen finishes once the
		// server accepts them.
		detail.findViewById(R.id.mydetail_btn).performClick();
		waitFor("saved", detail::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", user().get("nick").getAsString());
		assertEquals("女", user().get("sexType").getAsString());
		assertEquals("1992-02-29", user().get("birthday").getAsString());
		// pause().resume() runs the tab's resume again, and there it shows the new nick.
		main.pause().resume();
		assertEquals("快乐送：李四", text(tab, R.id.user_name_text_after));
	}

	@Test
	public void avatarFromCameraIsUploadedAndServedBack() throws Exception {
		MyDetailV2Activity detail = open(R.id.user_edit_rl_after, MyDetailV2Activity.class);
		detail.findViewById(R.id.mydetail_icon).performClick();
		// Clicking share_weixin in the picture dialog starts the camera capture intent checked
		// next.
		ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		// The camera result is faked with a 20 by 10 bitmap in the data extra.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("uploaded", detail::isFinishing);

		// The avatar URL stored by the server must match the cached user's. Fetching it must give
		// back an image 20 pixels wide.
		String avatar = user().get("avatar").getAsString();
		assertEquals(avatar, new Gson().fromJson(CacheUtils.getCacheString("app_userinfo", app),
				UserInfoEntity.class).getAvatar());
		Bitmap served = BitmapFactory.decodeStream(new URL(avatar).openStream());
		assertEquals(20, served.getWidth());
	}

	@Test
	public void avatarUploadThatFailsCanBeSavedAgain() throws Exception {
		// The real handler is kept for the retry.
		StubServer.Endpoint changeuser = server.endpoint("in/general!changeuser");
		AtomicInteger failed = new AtomicInteger();
		// Each upload attempt throws inside the stub. The screen must show its failure toast and
		// stay open.
		server.on("in/general!changeuser", r -> {
			failed.incrementAndGet();
			throw new IOException("disk full");
		});
		MyDetailV2Activity detail = open(R.id.user_edit_rl_after, MyDetailV2Activity.class);
		detail.findViewById(R.id.mydetail_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor("failed upload", () -> failed.get() == 1 && "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());

		server.on("in/general!changeuser", changeuser);
		// The retry uses the save button, not a new photo, so the screen must still hold the
		// picked picture.
		detail.findViewById(R.id.mydetail_btn).performClick();
		waitFor("saved", detail::isFinishing);
		assertEquals(20, BitmapFactory.decodeStream(new URL(user().get("avatar").getAsString()).openStream()).getWidth());
	}

	@Test
	public void couponsListedAndOneChosen() throws Exception {
		CashCouponActivity coupons = open(R.id.my_cash, CashCouponActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.fragment_simple_list_lv);
		// The coupon list fills from a server answer, and a null adapter means still loading.
		waitFor("coupons", () -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("已节省", text(coupons, R.id.cashcoupon_total_title));
		assertEquals("8.0", text(coupons, R.id.cashcoupon_total));
		// an expired coupon is refused
		list.getAdapter().getView(3, null, list).performClick();
		assertEquals("优惠券已过期", ShadowToast.getTextOfLatestToast());
		assertFalse(coupons.isFinishing());
		// A usable coupon finishes the list with result code 189 and the chosen coupon in the cash
		// extra.
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(coupons.isFinishing());
		assertEquals(189, shadowOf(coupons).getResultCode());
		assertEquals("XJ20260002", ((CashEntity) shadowOf(coupons).getResultIntent().getSerializableExtra("cash")).getCode());

		// A second list is opened to check the no-coupon row, which returns the no_cash marker.
		CashCouponActivity none = open(R.id.my_cash, CashCouponActivity.class);
		none.findViewById(R.id.no_use_card).performClick();
		assertEquals("no_cash", shadowOf(none).getResultIntent().getStringExtra("no_cash"));
	}

	@Test
	public void feedbackSentAndAnEmptyOneRefused() throws Exception {
		FeedBackActivity feedback = open(R.id.ll_feedback, FeedBackActivity.class);
		// Empty input is refused by the screen without posting, so the feedbacks table stays
		// empty.
		feedback.findViewById(R.id.feedback_commit).performClick();
		assertEquals("请输入您宝贵的意见和建议!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.table("feedbacks").size());
		type(feedback, R.id.feedback_input, "送货很快");
		feedback.findViewById(R.id.feedback_commit).performClick();
		waitFor("sent", feedback::isFinishing);
		assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
		JsonObject row = server.table("feedbacks").get(0).getAsJsonObject();
		assertEquals("送货很快", row.get("content").getAsString());
		// The email field of the stored feedback carries the user's phone.
		assertEquals("13800000001", row.get("email").getAsString());
	}

	@Test
	public void feedbackRefusedOrUnreadableShowsTheFormAgain() throws Exception {
		FeedBackActivity feedback = open(R.id.ll_feedback, FeedBackActivity.class);
		// The form view is checked after each failure, so the user can try again.
		View form = feedback.findViewById(R.id.feedback_content);
		// blank text passes the screen's own check; the server refuses it
		type(feedback, R.id.feedback_input, "   ");
		feedback.findViewById(R.id.feedback_commit).performClick();
		waitFor("refusal", () -> "请输入您宝贵的意见和建议!".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal, the form is still shown.
		assertEquals(View.VISIBLE, form.getVisibility());

		StubServer.Endpoint answer = server.endpoint("in/general!feedback");
		// An error page in place of JSON must be reported as a failed submission.
		server.on("in/general!feedback", r -> "<html><body>502 Bad Gateway</body></html>");
		type(feedback, R.id.feedback_input, "送货很快");
		feedback.findViewById(R.id.feedback_commit).performClick();
		waitFor("failure", () -> "提交意见失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, form.getVisibility());
		assertFalse(feedback.isFinishing());

		// With the real handler back, the same form sends, and only this one row is stored.
		server.on("in/general!feedback", answer);
		feedback.findViewById(R.id.feedback_commit).performClick();
		waitFor("sent", feedback::isFinishing);
		assertEquals(1, server.table("feedbacks").size());
	}

	@Test
	public void feedbackAnsweredAfterTheScreenIsLeft() throws Exception {
		// The latch holds the stub's answer until the feedback screen is destroyed.
		CountDownLatch left = new CountDownLatch(1);
		StubServer.Endpoint answer = server.endpoint("in/general!feedback");
		server.on("in/general!feedback", r -> {
			left.await(10, TimeUnit.SECONDS);
			return answer.answer(r);
		});
		// The screen is built from the started intent instead of with follow, because the test
		// needs its controller to destroy it.
		tab.findViewById(R.id.ll_feedback).performClick();
		ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		type(feedback.get(), R.id.feedback_input, "送货很快");
		feedback.get().findViewById(R.id.feedback_commit).performClick();
		feedback.pause().stop().destroy();
		// Once released, the stub stores the feedback even though the screen is gone. settle then
		// lets the late answer run on the main thread.
		left.countDown();
		waitFor("stored", () -> server.table("feedbacks").size() == 1);
		settle();
	}

	@Test
	public void messageReadAndDeleted() throws Exception {
		// The message list fills from the server with two seeded messages, and the first one is
		// unread.
		MessageActivity messages = open(R.id.my_message, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		waitFor("messages", () -> list.getAdapter().getCount() == 2);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("现金券到账", "未读")));
		// Opening a message marks it read on the server, as state 1, and shows its text in an
		// alert.
		shadowOf(list).performItemClick(0);
		waitFor("read", () -> server.find("messages", "id", "802").get("state").getAsInt() == 1);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有一张10元现金券已到账，有效期至2027-12-31。", shadowOf(shown).getMessage().toString());
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("已读"));
		// The alert's negative button deletes the message on the server and from the list.
		shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("deleted", () -> list.getAdapter().getCount() == 1);
		assertNull(server.find("messages", "id", "802"));
		assertEquals(1, server.table("messages").size());
	}

	@Test
	public void addressAddedMadeDefaultEditedAndDeleted() throws Exception {
		GoodsAddressActivity addresses = open(R.id.my_goodsaddress, GoodsAddressActivity.class);
		// Uses the ListView inside the pull-to-refresh view, whose adapter counts header and
		// footer rows.
		ListView list = addressList(addresses);
		waitFor("list", () -> list.getAdapter() != null);
		// add through the title's "新增"
		addresses.findViewById(R.id.navigtaion_home_content).performClick();
		AddAddressActivity add = follow(addresses, AddAddressActivity.class);
		saveNewAddress(add);
		JsonObject added = server.find("addresses", "name", "李四");
		// isDefualt, spelled that way in the server's rows, starts at 0 for a new address.
		assertEquals(0, added.get("isDefualt").getAsInt());
		// Three address rows after the add.
		reload(addresses, add, list, 3);

		// make it the default
		row(list, 1).findViewById(R.id.goodsaddress_default).performClick();
		// Setting a default sets result code 190 on the list screen. The new row becomes 1 and
		// address 601 drops to 0.
		waitFor("default", () -> shadowOf(addresses).getResultCode() == 190);
		assertEquals(1, added.get("isDefualt").getAsInt());
		assertEquals(0, server.find("addresses", "id", "601").get("isDefualt").getAsInt());

		// edit it
		row(list, 1).performClick();
		// Clicking a row opens the editor filled with that address.
		AddAddressActivity edit = follow(addresses, AddAddressActivity.class);
		assertEquals("滨江区江南大道2号", text(edit, R.id.add_useraddress_input));
		type(edit, R.id.add_useraddress_input, "滨江区江南大道8号");
		edit.findViewById(R.id.add_btn).performClick();
		waitFor("edited", edit::isFinishing);
		assertEquals("滨江区江南大道8号", added.get("address").getAsString());
		reload(addresses, edit, list, 3);

		// delete it through the editor's "删除"
		row(list, 1).performClick();
		AddAddressActivity del = follow(addresses, AddAddressActivity.class);
		// In the editor, the same title view deletes the address after the confirm dialog's
		// positive button.
		del.findViewById(R.id.navigtaion_home_content).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", del::isFinishing);
		assertNull(server.find("addresses", "name", "李四"));
		reload(addresses, del, list, 2);
	}

	@Test
	public void lastAddressDeletedAndFirstOneAddedFromTheAddRow() throws Exception {
		GoodsAddressActivity addresses = open(R.id.my_goodsaddress, GoodsAddressActivity.class);
		ListView list = addressList(addresses);
		waitFor("list", () -> list.getAdapter() != null);
		// Row 0 is the user's only address, so deleting it leaves just the add row.
		row(list, 0).performClick();
		AddAddressActivity del = follow(addresses, AddAddressActivity.class);
		del.findViewById(R.id.navigtaion_home_content).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", del::isFinishing);
		// the add row stays
		reload(addresses, del, list, 1);

		// a user without addresses opens the list: the add row is there
		GoodsAddressActivity none = open(R.id.my_goodsaddress, GoodsAddressActivity.class);
		ListView empty = addressList(none);
		// The count is one add row plus the list's header and footer views.
		waitFor("add row", () -> empty.getAdapter() != null
				&& empty.getAdapter().getCount() == 1 + empty.getHeaderViewsCount() + empty.getFooterViewsCount());
		// The add row's goods_add_content opens the editor for a new address.
		row(empty, 0).findViewById(R.id.goods_add_content).performClick();
		AddAddressActivity add = follow(none, AddAddressActivity.class);
		saveNewAddress(add);
		reload(none, add, empty, 2);
		// The new address is stored for user 1.
		assertEquals("滨江区江南大道2号", server.find("addresses", "userId", "1").get("address").getAsString());
	}

	/** Fills the editor with 李四's address and saves it. */
	private static void saveNewAddress(AddAddressActivity add) throws Exception {
		// Fills name, phone and address, saves, and waits for the editor to finish after the
		// server accepts.
		type(add, R.id.add_username_input, "李四");
		type(add, R.id.add_userphone_input, "13900000009");
		type(add, R.id.add_useraddress_input, "滨江区江南大道2号");
		add.findViewById(R.id.add_btn).performClick();
		waitFor("added", add::isFinishing);
	}

	private static ListView addressList(GoodsAddressActivity addresses) {
		// The PullToRefreshListView wraps the real ListView, whose adapter includes header and
		// footer rows.
		return ((PullToRefreshListView) addresses.findViewById(R.id.fragment_simple_list_lv)).getRefreshableView();
	}

	/** Hands the editor's result back to the list, which reloads. */
	private void reload(GoodsAddressActivity addresses, Activity editor, ListView list, int rows) throws Exception {
		// Passes the editor's own start intent and result code back to the list, as Android would
		// deliver them, and the list reloads from the server.
		shadowOf(addresses).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
		// rows counts address rows only, so header and footer views are added to get the expected
		// adapter count.
		waitFor("reloaded", () -> list.getAdapter().getCount() == rows + list.getHeaderViewsCount()
				+ list.getFooterViewsCount());
	}

	private static View row(ListView list, int index) {
		// Skips the header views, so index 0 is the first data row.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}
}
