package com.bralazo.send;

import android.app.Activity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.bralazo.send.activity.GuideActivity;
import com.bralazo.send.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): the app from its launcher, with the stub server running and a
 * device position set; prints what each screen shows and saves it under target/screens/.
 */
public class StartApp extends AppCase {

	@Test
	public void start() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			settle();
			show(guide, "guide-" + (page + 1));
		}
		((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.guide_intro)
				.performClick();
		MainActivity main = follow(guide, MainActivity.class);
		ListView hot = (ListView) main.findViewById(R.id.main_lv_product);
		waitFor("the nearest shop and its hot goods", () -> hot.getAdapter() != null);
		for (int i = 0; i < 10; i++) {
			settle(); // pictures
		}
		show(main, "main");
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ": "
				+ texts(activity.getWindow().getDecorView()) + " -> " + screenshot(activity, name));
	}
}
