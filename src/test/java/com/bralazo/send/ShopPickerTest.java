package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.bralazo.send.activity.SearchShopActivity;
import com.bralazo.send.activity.SelectShopActivity;
import com.bralazo.send.entity.AreaShopListEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The shop picker: regions of levels 1 to 3, then the area's shops; or a shop found by name. */
public class ShopPickerTest extends AppCase {

	/** The list of the step on show. */
	static AdapterView<?> list(FragmentActivity activity, int id) {
		AdapterView<?> shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible() && f.getView().findViewById(id) != null) {
				shown = (AdapterView<?>) f.getView().findViewById(id);
			}
		}
		return shown;
	}

	static View row(FragmentActivity activity, int list, String text) throws Exception {
		waitFor("a row " + text, () -> list(activity, list) != null && list(activity, list).getAdapter() != null);
		AdapterView<?> view = list(activity, list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row " + text + " in " + view);
	}

	@Test
	public void pickThroughRegionsAndAreas() throws Exception {
		SelectShopActivity picker = Robolectric.buildActivity(SelectShopActivity.class).setup().get();
		row(picker, R.id.fragment_simple_list_lv, "浙江省").performClick();
		View city = row(picker, R.id.fragment_simple_list_lv, "杭州市");
		assertTrue(texts(city).contains("(5个店铺)   "));
		city.performClick();
		row(picker, R.id.fragment_simple_list_lv, "上城区").performClick();
		View shop = row(picker, R.id.area_list_content, "快乐送钱江店");
		assertTrue(texts(shop).containsAll(Arrays.asList("上城区钱江路399号", "6km")));
		assertTrue(texts(row(picker, R.id.area_list_content, "快乐送湖滨店")).contains("2km"));
		shop.findViewById(R.id.arealist_content).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(1212, shadowOf(picker).getResultCode());
		AreaShopListEntity chosen = (AreaShopListEntity) shadowOf(picker).getResultIntent().getSerializableExtra("shopid");
		assertEquals("4", chosen.getId());
	}

	@Test
	public void searchFindsShopByName() throws Exception {
		SelectShopActivity picker = Robolectric.buildActivity(SelectShopActivity.class).setup().get();
		picker.findViewById(R.id.selectshop_search_content).performClick();
		Intent asked = shadowOf(picker).peekNextStartedActivity();
		SearchShopActivity search = follow(picker, SearchShopActivity.class);
		search.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入搜素关键词", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_input)).setText("湖滨店");
		search.findViewById(R.id.search_btn).performClick();
		ExpandableListView found = (ExpandableListView) search.findViewById(R.id.area_list_content);
		waitFor("found shops", () -> found.getExpandableListAdapter() != null);
		assertEquals(1, found.getExpandableListAdapter().getGroupCount());
		View group = found.getExpandableListAdapter().getGroupView(0, false, null, found);
		group.findViewById(R.id.arealist_group_name).performClick();
		assertTrue(search.isFinishing());
		shadowOf(picker).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals("3", ((AreaShopListEntity) shadowOf(picker).getResultIntent().getSerializableExtra("shopid")).getId());
	}
}
