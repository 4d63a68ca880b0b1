/*
 * Drives the home tab of MainActivity, with the device placed at AppCase's position. It checks the
 * shop the stub server picks, its hot goods, the banner, the category pages, sharing and calls.
 * home builds the activity and waits for both the hot-goods list and the banner adapter, since
 * both fill from server answers. Expected counts come from the server's goods table through goods,
 * so the assertions follow the seeded data. Navigation is checked through the Intents the screens
 * hand Android: started only inspects one, while follow from AppCase also launches the target
 * screen.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralazo.send.activity.ActivityDetailActivity;
import com.bralazo.send.activity.BribeActivity;
import com.bralazo.send.activity.DetailActivity;
import com.bralazo.send.activity.FinefoodActivity;
import com.bralazo.send.activity.GoodsTypeActivity;
import com.bralazo.send.activity.GroupBuyActivity;
import com.bralazo.send.activity.InviteFriendsActivity;
import com.bralazo.send.activity.LocalProductActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.activity.NutritionActivity;
import com.bralazo.send.activity.SearchProductActivity;
import com.bralazo.send.activity.SecSkillActivity;
import com.bralazo.send.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

/** The home tab: the nearest shop from the device's position, its hot goods, the banner, category pages, share and calls. */
public class HomeTest extends AppCase {

	/** The home tab, once the nearest shop, its hot goods and the banner have come. */
	static MainActivity home() throws Exception {
		// setup runs create, start and resume, which begins the position lookup and the posts that
		// depend on it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView hot = (ListView) main.findViewById(R.id.main_lv_product);
		ViewPager banner = (ViewPager) main.findViewById(R.id.adv_pager);
		// Both adapters are set only once their server answers have come, so a null adapter means
		// still loading.
		waitFor("the nearest shop's hot goods and the banner", () -> hot.getAdapter() != null && banner.getAdapter() != null);
		return main;
	}

	static String text(Activity screen, int id) {
		// Reads the current text of a TextView by id. It throws ClassCastException if that view is
		// not a TextView.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** How many goods of the shop the server holds with that commodityType. */
	static int goods(StubServer server, String shop, String type) {
		// Counts rows whose sellerId equals the shop and whose commodityType contains the type
		// text. Because it uses contains rather than equals, a row naming several types counts
		// toward each of them.
		int n = 0;
		for (JsonElement e : server.table("goods")) {
			JsonObject g = e.getAsJsonObject();
			n += g.get("sellerId").getAsString().equals(shop) && g.get("commodityType").getAsString().contains(type) ? 1 : 0;
		}
		return n;
	}

	/** The Intent the screen handed Android last, which must be for that screen. */
	static Intent started(Activity from, Class<?> to) {
		// Takes the intent off the queue, so a later call sees the one started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void nearestShopWithItsHotGoods() throws Exception {
		MainActivity main = home();
		// Shop 21 is the seeded shop expected nearest to AppCase's position.
		assertEquals("鲜到家西湖店", text(main, R.id.main_shop_name));
		assertTrue(text(main, R.id.myTextView).startsWith("新鲜果蔬，一小时送达起送价：满30元起送"));
		ListView hot = (ListView) main.findViewById(R.id.main_lv_product);
		// The hot list must hold exactly as many rows as the server has hot goods for shop 21.
		assertEquals(goods(server, "21", "热销"), hot.getAdapter().getCount());

		// performItemClick needs a row view, so one is built from the adapter for position 0.
		hot.performItemClick(hot.getAdapter().getView(0, null, hot), 0, 0);
		Intent detail = started(main, DetailActivity.class);
		assertEquals("101", detail.getStringExtra("ShopDetailActivity.id"));
		assertEquals("21", detail.getStringExtra("ShopDetailActivity.sellerid"));
		main.findViewById(R.id.main_shopintro).performClick();
		// GoodsTypeActivity gets the shop id as an int extra, while the detail and search screens
		// get it as a string.
		assertEquals(21, started(main, GoodsTypeActivity.class).getIntExtra("SELLERID", 0));
		main.findViewById(R.id.tv_main_search).performClick();
		assertEquals("21", started(main, SearchProductActivity.class).getStringExtra("SearchProductActivity.id"));
	}

	@Test
	public void noShopWithinReachShowsTheHotline() throws Exception {
		// A position far from the seeded shops, so no shop is within reach.
		setPosition(31.2304, 121.4737);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls for the no-data view, which the screen shows once the server answers with no shop.
		waitFor("the answer", () -> main.findViewById(R.id.main_no_data).getVisibility() == View.VISIBLE);
		assertEquals("请选择店铺", text(main, R.id.main_select_shop));
		assertEquals(View.GONE, main.findViewById(R.id.main_content_bg).getVisibility());
		assertEquals("附近3公里内还没有店铺或店铺休息中，", text(main, R.id.main_no_data_one));
		// The call button starts ACTION_CALL straight away. AppCase has granted CALL_PHONE.
		main.findViewById(R.id.mtv_tellphone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
	}

	@Test
	public void noPositionKnownThenRelocated() throws Exception {
		// clearPosition nulls the last known location of every provider, so the screen has no
		// position to ask with.
		clearPosition();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// There is no answer to wait for, so settle only lets pending work run before the toast is
		// checked.
		settle();
		assertEquals("无法获取地里位置,请查看网络和GPS是否打开!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.main_bar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_shopintro).getVisibility());
		// the pages of a shop's goods wait for a shop
		for (int icon : new int[] { R.id.main_iv_food, R.id.main_iv_local, R.id.main_iv_groupbuy }) {
			// Each category icon starts nothing while no shop has been chosen.
			main.findViewById(icon).performClick();
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		}

		// With the position back, the search button's dialog asks whether to locate the nearest
		// shop, and confirming it looks the shop up again.
		setPosition(LATITUDE, LONGITUDE);
		main.findViewById(R.id.main_search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否定位到最近的门店", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the nearest shop", () -> "鲜到家西湖店".equals(text(main, R.id.main_shop_name)));
		main.findViewById(R.id.main_iv_food).performClick();
		// The food page now opens with shop 21.
		assertEquals("21", started(main, FinefoodActivity.class).getStringExtra("seller.id"));
	}

	@Test
	public void bannerOpensThePromotionPages() throws Exception {
		// The seeded user is cached as logged in, and its phone serves below as the invitation
		// code the friend row points to.
		MyTabTest.logIn(this);
		// a friend who registered with the user's invitation code
		server.table("users").add(JsonParser.parseString("{id:'900',nick:'李四',phone:'13900000900',zhucema:'13800000001'}"));
		MainActivity main = home();
		ViewPager banner = (ViewPager) main.findViewById(R.id.adv_pager);
		// The banner holds three pages.
		assertEquals(3, banner.getAdapter().getCount());

		// The click goes to the first child view the pager holds, which opens the invitation page
		// here.
		banner.getChildAt(0).performClick();
		BribeActivity bribe = follow(main, BribeActivity.class);
		// The invitation page is a WebView load of a stub server URL, which the test then fetches
		// itself to read the HTML.
		String page = shadowOf((WebView) bribe.findViewById(R.id.url_web)).getLastLoadedUrl();
		assertEquals(server.base() + "general!info?export=2&id=1", page);
		try (InputStream in = new URL(page).openStream()) {
			// The \A delimiter makes Scanner return the whole stream as one token.
			String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			// The page shows the user's code and counts the one friend added above, whose zhucema
			// matches the seeded phone.
			assertTrue(html, html.contains("我的邀请码：13800000001") && html.contains("已邀请好友：1人"));
		}
		bribe.findViewById(R.id.bribe_share).performClick();
		// The share goes out as a chooser, and the actual send Intent sits in its EXTRA_INTENT.
		Intent share = shadowOf(bribe).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("general!info?export=2&id=1"));
		bribe.findViewById(R.id.navigation_home).performClick();
		InviteFriendsActivity friends = follow(bribe, InviteFriendsActivity.class);
		// texts collects visible text views only, so the list must show exactly the added friend's
		// phone and nick.
		waitFor("the invited friends", () -> texts(friends.findViewById(R.id.invitefriends_list))
				.equals(Arrays.asList("13900000900", "李四")));

		// Moves to the second banner page without animation before clicking, and the activity
		// detail screen is expected for it.
		banner.setCurrentItem(1, false);
		banner.getChildAt(0).performClick();
		ActivityDetailActivity detail = follow(main, ActivityDetailActivity.class);
		// The detail screen loads its HTML with loadDataWithBaseURL, and that HTML must contain
		// the content of activity 2 from the server's table.
		String html = shadowOf((WebView) detail.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(server.find("activities", "activityId", "2").get("content").getAsString()));
	}

	@Test
	public void shareAndCalls() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.tv_share_brige).performClick();
		// Sharing while logged out only sends the user to the login screen.
		started(main, LoginActivity.class);
		MyTabTest.logIn(this);
		main.findViewById(R.id.tv_share_brige).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("快乐送，送快乐！", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The link in the shared text is compared with the fixed host rather than with
		// server.base().
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://203.0.113.10/kls/general!info?export=3&id=1"));
		main.findViewById(R.id.main_shop_phone).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to shop 21's phone.
		assertEquals("tel:0571-88880021", call.getDataString());
	}

	/**
	 * Waits until the page's list has exactly count rows, so a list that is short or too long
	 * times out instead of passing.
	 */
	private static ListView goodsOf(Activity page, int count) throws Exception {
		ListView list = (ListView) page.findViewById(R.id.lv_food);
		waitFor(count + " goods", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/**
	 * Reads which drawable resource the page's image was created from.
	 */
	private static int picture(Activity page) {
		return shadowOf(((ImageView) page.findViewById(R.id.iv_skill)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachCategoryPageShowsItsGoodsOrPicture() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.iv_seckill).performClick();
		// The seckill and nutrition pages show a fixed picture rather than a goods list.
		assertEquals(R.drawable.icon_secskill, picture(follow(main, SecSkillActivity.class)));
		main.findViewById(R.id.main_iv_nutrition).performClick();
		assertEquals(R.drawable.icon_nutrition, picture(follow(main, NutritionActivity.class)));
		main.findViewById(R.id.main_iv_food).performClick();
		// Each goods page must list exactly the shop's goods whose commodityType contains that
		// page's type.
		goodsOf(follow(main, FinefoodActivity.class), goods(server, "21", "菜谱美食"));
		main.findViewById(R.id.main_iv_groupbuy).performClick();
		goodsOf(follow(main, GroupBuyActivity.class), goods(server, "21", "团购"));
		main.findViewById(R.id.main_iv_local).performClick();
		LocalProductActivity local = follow(main, LocalProductActivity.class);
		ListView list = goodsOf(local, goods(server, "21", "本地特产"));
		// Clicks the second local-product row, which must open goods 602 of shop 21.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent detail = started(local, DetailActivity.class);
		assertEquals("602", detail.getStringExtra("ShopDetailActivity.id"));
		assertEquals("21", detail.getStringExtra("ShopDetailActivity.sellerid"));
	}
}
