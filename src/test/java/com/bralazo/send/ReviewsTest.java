/*
 * Seeds twelve reviews of shop 21 in the stub server's comments table and opens the review screen
 * from the home tab's shop link. It checks that ten rows show first and the other two arrive after
 * a simulated pull-up. A second test opens the screen for shop 2, which has no reviews, and waits
 * for the empty-answer toast. rows and pullUp serve the first test.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bralazo.send.activity.BusinessReviewActivity;
import com.bralazo.send.activity.MainActivity;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** A shop's reviews from comment!list, ten a page, the next page on pulling up. */
public class ReviewsTest extends AppCase {

	/**
	 * Counts data rows only, because the adapter's count includes the header and footer views the
	 * pull-to-refresh list adds. With ten reviews plus one header and one footer, the adapter
	 * reports 12 and this returns 10. With no adapter yet it returns 0.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void reviewsPageOnPullingUp() throws Exception {
		for (int day = 1; day <= 12; day++) { // the seeded user's reviews of the nearest shop, as comment!add keeps them
			// Days 1 to 12 give ids r1 to r12 and addTime 2016-03-01 to 2016-03-12. The first page
			// must show day 12's content and date, so the newest review comes first.
			server.table("comments").add(JsonParser.parseString(String.format("{id:'r%d',pid:'21',menuId:'11',userId:'1',"
					+ "orderId:'',content:'第%d天的菜很新鲜',level:'4',addTime:'2016-03-%02d 12:00:00',imgs:[]}", day, day, day)));
		}
		MainActivity main = HomeTest.home();
		assertEquals("(已销售12单)", HomeTest.text(main, R.id.main_shop_count));
		main.findViewById(R.id.main_shop_query).performClick();
		BusinessReviewActivity activity = follow(main, BusinessReviewActivity.class);
		PullToRefreshListView plv = (PullToRefreshListView) activity.findViewById(R.id.fragment_refresh_list_plv);
		ListView list = plv.getRefreshableView();
		waitFor("first page", () -> rows(list) > 0);
		// Twelve reviews exist but a page holds ten, so exactly 10 rows show before paging.
		assertEquals(10, rows(list));
		assertTrue(texts(list).containsAll(Arrays.asList("张三", "2016-03-12", "13800000001", "第12天的菜很新鲜")));

		pullUp(plv);
		// The pull asks for page two, which brings the remaining 2 rows.
		waitFor("second page", () -> rows(list) == 12);
	}

	@Test
	public void shopWithoutReviewsSaysSo() throws Exception {
		Robolectric.buildActivity(BusinessReviewActivity.class, new Intent(app, BusinessReviewActivity.class)
				.putExtra(BusinessReviewActivity.EXTRA_ID, "2")).setup();
		waitFor("answer", () -> "暂无商家评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A finger drags the end of the list up and lets go; the list asks for more a second later. */
	static void pullUp(PullToRefreshListView plv) throws Exception {
		ListView list = plv.getRefreshableView();
		// Puts the list at its last row before the drag starts; the 100 ms idle lets that
		// selection's layout run.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = plv.getWidth() / 2f, y = plv.getHeight() - 10;
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves, 10 ms apart and 15 px each, carry the finger 300 px up from 10 px
			// above the bottom. The up event at t+300 lands at that same point.
			plv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 15, 0));
		}
		plv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
