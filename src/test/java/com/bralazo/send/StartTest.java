/*
 * Exercises the first-run flow under Robolectric. One test steps the guide's pager to its last
 * page, clicks that page's image, and checks the main screen's tab bar and tab switching. The
 * other skips the guide, then opens the main screen with an order_confirm extra and expects the
 * order tab selected.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bralazo.send.activity.GuideActivity;
import com.bralazo.send.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the guide's four pages lead to the main screen and its bar. */
public class StartTest extends AppCase {

	@Test
	public void guidePagesLeadToMainScreen() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
		assertEquals(4, pager.getAdapter().getCount());
		// Pages 1 to 3 are visited one at a time with smooth scrolling off, ending on index 3, the
		// page inspected below.
		for (int page = 1; page < 4; page++) {
			pager.setCurrentItem(page, false);
			settle();
		}
		ImageView enter = (ImageView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView()
				.findViewById(R.id.guide_intro);
		// The last page must show the ok icon, checked by the drawable's resource id.
		assertEquals(R.drawable.icon_guide_ok, shadowOf(enter.getDrawable()).getCreatedFromResId());
		enter.performClick();
		// Clicking that image finishes the guide.
		assertTrue(guide.isFinishing());
		MainActivity main = follow(guide, MainActivity.class);
		assertTrue(main.findViewById(R.id.main_tab_home).isSelected());
		assertTrue(texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("首页", "订单", "我的")));
		main.findViewById(R.id.main_tab_my).performClick();
		assertTrue(main.findViewById(R.id.main_tab_my).isSelected());
		// Selecting the my tab must also deselect home, so only one tab is selected.
		assertTrue(!main.findViewById(R.id.main_tab_home).isSelected());
	}

	@Test
	public void skipLeadsToMainScreenAndOrderConfirmOpensOrders() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.guide_intent).performClick();
		follow(guide, MainActivity.class);
		// With this extra, the main screen opens on the order tab rather than home.
		Intent afterOrder = new Intent(app, MainActivity.class).putExtra("order_confirm", "order_confirm");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, afterOrder).setup().get();
		assertTrue(main.findViewById(R.id.main_tab_order).isSelected());
	}
}
