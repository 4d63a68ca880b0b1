/*
 * Drives the shop picker from the home tab through the region levels into an area's shop list, or
 * through the name search. It checks that the picked shop reaches the home tab with its hot goods.
 * Each test sets main, and picker() records the intent that launched the picker in asked, so
 * backHome can hand the picker's result back to main as the answer to that request. row finds a
 * row in whichever fragment is visible for the current step. backHome then checks the shop name
 * and waits for the hot goods list to match the server's count.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.activity.SearchShopActivity;
import com.bralazo.send.activity.SelectShopActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The shop picker from the home tab: regions of levels 1 to 3, then the area's shops; or a shop found by name. */
public class ShopPickerTest extends AppCase {

	/**
	 * The home screen the picker answers to; every test sets it before picker() or backHome runs.
	 */
	private MainActivity main;
	/**
	 * The picker's launch intent, kept so the picker's result can be delivered to main as the
	 * answer to that request.
	 */
	private Intent asked;

	private SelectShopActivity openPicker() throws Exception {
		main = HomeTest.home();
		return picker();
	}

	private SelectShopActivity picker() {
		main.findViewById(R.id.main_select_shop).performClick();
		// peek, not get, leaves the started intent queued for follow below.
		asked = shadowOf(main).peekNextStartedActivity();
		return follow(main, SelectShopActivity.class);
	}

	/** The row showing the text, in the list of the step on show. */
	private static View row(SelectShopActivity picker, int list, String text) throws Exception {
		// A one-slot array lets the lambda hand the found list out. If several visible fragments
		// hold the list id, the last one in the manager's order wins.
		AdapterView<?>[] shown = new AdapterView<?>[1];
		waitFor("a row " + text, () -> {
			for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible() && f.getView().findViewById(list) != null) {
					shown[0] = (AdapterView<?>) f.getView().findViewById(list);
				}
			}
			// The list must also have an adapter, or there are no rows to search.
			return shown[0] != null && shown[0].getAdapter() != null;
		});
		for (int i = 0; i < shown[0].getAdapter().getCount(); i++) {
			// Rows are built fresh from the adapter with no recycled view, so rows out of sight
			// are searched too. Clicks on the returned view go to whatever the adapter wired onto
			// it.
			View row = shown[0].getAdapter().getView(i, null, shown[0]);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The picker's answer reaches the home tab, which shows the shop and loads its hot goods. */
	private void backHome(Activity picker, String shop, String shopId) throws Exception {
		assertTrue(picker.isFinishing());
		// Replays the picker's result code and intent on main as the result of the request in
		// asked.
		shadowOf(main).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(shop, HomeTest.text(main, R.id.main_shop_name));
		ListView hot = (ListView) main.findViewById(R.id.main_lv_product);
		// The expected count comes from the server's own data for that shop, so the wait holds
		// whatever the seed contains.
		int count = HomeTest.goods(server, shopId, "热销");
		waitFor("the shop's hot goods", () -> hot.getAdapter().getCount() == count);
	}

	@Test
	public void pickThroughRegionsAndAreas() throws Exception {
		SelectShopActivity picker = openPicker();
		row(picker, R.id.fragment_simple_list_lv, "浙江省").performClick();
		View city = row(picker, R.id.fragment_simple_list_lv, "杭州市");
		// The city row carries its shop count, here 5, with the trailing spaces exactly as the
		// layout text has them.
		assertTrue(texts(city).contains("(5个店铺)   "));
		city.performClick();
		row(picker, R.id.fragment_simple_list_lv, "上城区").performClick();
		View shop = row(picker, R.id.area_list_content, "快乐送钱江店");
		assertTrue(texts(shop).containsAll(Arrays.asList("上城区钱江路399号", "6km")));
		// The click goes to the row's content view, not to the row itself.
		shop.findViewById(R.id.arealist_content).performClick();
		backHome(picker, "快乐送钱江店", "4");
		// this shop has no phone
		assertEquals(View.GONE, main.findViewById(R.id.main_shop_phone).getVisibility());
	}

	@Test
	public void shopWithoutPositionIsListedWithoutDistance() throws Exception {
		main = HomeTest.home();
		// Adds a shop with empty lat and lng. Its row then shows only name, address and a label in
		// place of a distance, while the positioned shop beside it still shows 6km.
		server.table("shops").add(JsonParser.parseString("{id:'7',name:'快乐送南星店',menuId:'11',areaId:'5',"
				+ "address:'上城区南星路7号',lat:'',lng:'',tel:'',logo:'',img:'',preference:'20',productBrief:'蔬菜',"
				+ "beginTime:'08:00',endTime:'20:00',sellerBrief:'新开小店，'}"));
		SelectShopActivity picker = picker();
		for (String region : Arrays.asList("浙江省", "杭州市", "上城区")) {
			row(picker, R.id.fragment_simple_list_lv, region).performClick();
		}
		assertEquals(Arrays.asList("快乐送南星店", "上城区南星路7号", "位置"), texts(row(picker, R.id.area_list_content, "快乐送南星店")));
		assertTrue(texts(row(picker, R.id.area_list_content, "快乐送钱江店")).contains("6km"));
	}

	@Test
	public void pickerRecreatedAfterAStepGoesOn() throws Exception {
		main = HomeTest.home();
		main.findViewById(R.id.main_select_shop).performClick();
		asked = shadowOf(main).getNextStartedActivity();
		// Building the controller from the consumed intent, rather than with follow, keeps a
		// handle that can recreate the activity.
		ActivityController<SelectShopActivity> controller = Robolectric.buildActivity(SelectShopActivity.class, asked).setup();
		row(controller.get(), R.id.fragment_simple_list_lv, "浙江省").performClick();
		row(controller.get(), R.id.fragment_simple_list_lv, "杭州市");
		// The picker is recreated after two steps. Back must then leave it able to walk all three
		// levels from the first, and the chosen shop must still reach main.
		controller.recreate();
		SelectShopActivity picker = controller.get();
		picker.onBackPressed();
		for (String region : Arrays.asList("浙江省", "杭州市", "上城区")) {
			row(picker, R.id.fragment_simple_list_lv, region).performClick();
		}
		row(picker, R.id.area_list_content, "快乐送钱江店").findViewById(R.id.arealist_content).performClick();
		backHome(picker, "快乐送钱江店", "4");
	}

	/** After another shop is picked, the home tab's banner turns at the pace it had, not faster. */
	@Test
	public void bannerKeepsItsPaceAfterAnotherShop() throws Exception {
		SelectShopActivity picker = openPicker();
		ViewPager banner = (ViewPager) main.findViewById(R.id.adv_pager);
		// Picking a shop replaces the banner's adapter, so the old one is kept to spot the new
		// one.
		PagerAdapter before = banner.getAdapter();
		for (String region : Arrays.asList("浙江省", "杭州市", "上城区")) {
			row(picker, R.id.fragment_simple_list_lv, region).performClick();
		}
		row(picker, R.id.area_list_content, "快乐送钱江店").findViewById(R.id.arealist_content).performClick();
		backHome(picker, "快乐送钱江店", "4");
		waitFor("the banner again", () -> banner.getAdapter() != before);
		int turns = 0, page = banner.getCurrentItem();
		// For 12.5 s of wall time the main looper is drained every 20 ms, and each change of the
		// current page counts as one turn. More than 2 turns fails the test.
		for (long end = System.currentTimeMillis() + 12500; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (banner.getCurrentItem() != page) {
				turns++;
				page = banner.getCurrentItem();
			}
		}
		assertTrue("pages turned " + turns + " times in 12.5 s", turns <= 2);
	}

	@Test
	public void withNoPositionEachStepHidesItsAddressLine() throws Exception {
		main = HomeTest.home();
		// With the device position cleared before the picker opens, the shop row drops its
		// distance, and every fragment's address line is absent or gone.
		clearPosition();
		SelectShopActivity picker = picker();
		for (String region : Arrays.asList("浙江省", "杭州市", "上城区")) {
			row(picker, R.id.fragment_simple_list_lv, region).performClick();
		}
		assertFalse(texts(row(picker, R.id.area_list_content, "快乐送钱江店")).contains("6km"));
		for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
			View line = f.getView().findViewById(R.id.fragment_address);
			assertTrue(line == null || line.getVisibility() == View.GONE);
		}
	}

	@Test
	public void searchFindsShopByName() throws Exception {
		SelectShopActivity picker = openPicker();
		picker.findViewById(R.id.selectshop_search_content).performClick();
		// Peeked so the search's result can later be replayed on the picker as the answer to this
		// intent.
		Intent searched = shadowOf(picker).peekNextStartedActivity();
		SearchShopActivity search = follow(picker, SearchShopActivity.class);
		// An empty keyword is refused with a toast.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜素关键词", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_input)).setText("湖滨店");
		search.findViewById(R.id.search_btn).performClick();
		ExpandableListView found = (ExpandableListView) search.findViewById(R.id.area_list_content);
		waitFor("found shops", () -> found.getExpandableListAdapter() != null);
		// Results come as groups, and exactly one shop matches the keyword.
		assertEquals(1, found.getExpandableListAdapter().getGroupCount());
		found.getExpandableListAdapter().getGroupView(0, false, null, found)
				.findViewById(R.id.arealist_group_name).performClick();
		assertTrue(search.isFinishing());
		// The search's result makes the picker finish in turn, which backHome checks before
		// relaying the picker's result to main.
		shadowOf(picker).receiveResult(searched, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		backHome(picker, "快乐送湖滨店", "3");
	}
}
