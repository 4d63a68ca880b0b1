/*
 * Robolectric tests drive MainActivity's "my" tab and SettingActivity against the stub server
 * inherited from AppCase. logIn writes a copy of the seeded user, without its password, under the
 * cache key the app reads for the current user. openTab builds MainActivity, clicks the tab and
 * keeps the controller in main, so a test can later pause and resume the activity to make the tab
 * refresh. Tests then change server rows or handlers and read TextViews through text to check what
 * each screen shows and which intents it starts.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralazo.send.activity.ContactUsActivity;
import com.bralazo.send.activity.EvaluationActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.MainActivity;
import com.bralazo.send.activity.SettingActivity;
import com.bralazo.send.activity.WalletActivity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.stub.StubServer;
import com.bralazo.send.util.CacheUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** The "my" tab: what it shows logged in and out, the screens it opens, logout and the version check. */
public class MyTabTest extends AppCase {

	/**
	 * Set by openTab; the tests that call main.pause().resume() depend on openTab having run
	 * first, since the field is otherwise null.
	 */
	private ActivityController<MainActivity> main;

	/** Saves the seeded user as the login does. */
	static void logIn(AppCase test) {
		// deepCopy leaves the server's own row intact, so the stub user keeps its password. The
		// cached string is only a snapshot, so later edits to the row, such as the wallet change
		// below, reach the tab only through a refresh.
		JsonObject user = test.server.find("users", "id", "1").deepCopy();
		user.remove("passWord");
		CacheUtils.saveCacheString("app_userinfo", user.toString(), test.app);
	}

	static MainActivity myTab(ActivityController<MainActivity> main) throws Exception {
		// setup takes the activity through create, start and resume before the click, and settle
		// runs before the activity is returned, so callers see the tab after the click has been
		// handled.
		main.setup().get().findViewById(R.id.main_tab_my).performClick();
		settle();
		return main.get();
	}

	MainActivity openTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class);
		return myTab(main);
	}

	/**
	 * Casts without checking, so the id must belong to a TextView in the current layout.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabShowsUserRefreshedOnResumeAndDefaultAddress() throws Exception {
		logIn(this);
		MainActivity tab = openTab();
		waitFor("default address", () -> "西湖区文三路1号".equals(text(tab, R.id.sign_address)));
		assertEquals("张三", text(tab, R.id.sign_person));
		assertEquals("快乐送：张三", text(tab, R.id.user_name_text_after));
		assertEquals("13800000001", text(tab, R.id.user_phone_text));
		assertEquals("30", text(tab, R.id.user_money));
		assertEquals("120", text(tab, R.id.user_jifen));
		// the login's user has no coupon count; login!seluser counts the usable ones, shown on the next resume
		assertEquals("0", text(tab, R.id.user_cash));
		// The server row changes only after the first render, so 45 can appear only after the
		// resume's refresh answer is applied, never from the cache.
		server.find("users", "id", "1").addProperty("wallet", 45);
		main.pause().resume();
		waitFor("refreshed wallet", () -> "45".equals(text(tab, R.id.user_money)));
		// A second resume is needed before user_cash reads 2, because the count fetched on one
		// resume is shown on the next.
		main.pause().resume();
		assertEquals("2", text(tab, R.id.user_cash));

		tab.findViewById(R.id.user_money_content).performClick();
		WalletActivity wallet = follow(tab, WalletActivity.class);
		assertEquals("45", text(wallet, R.id.wallet_news));
		assertEquals("10", text(wallet, R.id.wallet_old));

		tab.findViewById(R.id.ll_contactus).performClick();
		ContactUsActivity contact = follow(tab, ContactUsActivity.class);
		contact.findViewById(R.id.contact_phone).performClick();
		// The dial intent comes from the contact screen, not the tab, so it is read from that
		// activity's shadow.
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000123456", call.getDataString());
	}

	@Test
	public void refreshAnswerUnreadableOrWithoutUserKeepsTheShownUser() throws Exception {
		logIn(this);
		// asked counts calls to seluser. The first call gets an HTML error page and every later
		// call gets a code 1 answer, so both resumes below hit a different bad answer.
		AtomicInteger asked = new AtomicInteger();
		server.on("in/login!seluser", r -> asked.incrementAndGet() == 1
				? "<html><body>502 Bad Gateway</body></html>" : StubServer.answer(1, "成功"));
		MainActivity tab = openTab();
		// The counter only shows that the request reached the server; settle then lets the answer
		// be handled before the money is checked.
		waitFor("refresh", () -> asked.get() == 1);
		settle();
		assertEquals("30", text(tab, R.id.user_money));
		main.pause().resume();
		waitFor("second refresh", () -> asked.get() == 2);
		settle();
		assertEquals("30", text(tab, R.id.user_money));
		// The cache still parses to the user with id 1, so neither answer overwrote the stored
		// user.
		assertEquals("1", new Gson().fromJson(CacheUtils.getCacheString("app_userinfo", app), UserInfoEntity.class).getId());
	}

	@Test
	public void loggedOutTabShowsNothingAndSendsToLogin() throws Exception {
		MainActivity tab = openTab();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.user_edit_rl_bofore).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.user_edit_rl_after).getVisibility());
		assertEquals("0", text(tab, R.id.user_cash));
		assertEquals("无", text(tab, R.id.sign_person));
		// follow runs after each click, so every entry point is checked on its own for opening
		// LoginActivity when no user is cached.
		for (int id : new int[] { R.id.my_cash, R.id.user_money_content, R.id.ll_feedback, R.id.my_message,
				R.id.my_goodsaddress, R.id.user_edit_rl_bofore }) {
			tab.findViewById(id).performClick();
			follow(tab, LoginActivity.class);
		}
	}

	@Test
	public void logoutFromSettings() throws Exception {
		logIn(this);
		MainActivity tab = openTab();
		tab.findViewById(R.id.iv_setting).performClick();
		SettingActivity setting = follow(tab, SettingActivity.class);
		assertEquals("当前版本：1.0", text(setting, R.id.tv_version_code));
		setting.findViewById(R.id.setting_exit).performClick();
		assertTrue(setting.isFinishing());
		// Logout stores an empty string under the key, and the tab falls back to the logged-out
		// header and a money of 0 on the next resume.
		assertEquals("", CacheUtils.getCacheString("app_userinfo", app));
		main.pause().resume();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.user_edit_rl_bofore).getVisibility());
		assertEquals("0", text(tab, R.id.user_money));

		// A SettingActivity built after logout hides the exit row, and its evaluation row sends
		// the user to login instead.
		SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, loggedOut.findViewById(R.id.setting_exit).getVisibility());
		loggedOut.findViewById(R.id.rl_rvaluation).performClick();
		follow(loggedOut, LoginActivity.class);
	}

	@Test
	public void versionCheckShowsTheServersAnswer() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_version).performClick();
		// waitFor is used because the version check answers asynchronously; with the seeded
		// versions row the answer is a new-version dialog.
		waitFor("new version", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本1.1：修复已知问题",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Setting the seeded row's versionCode to 1 turns the same click into the up-to-date
		// toast.
		server.table("versions").get(0).getAsJsonObject().addProperty("versionCode", 1);
		setting.findViewById(R.id.setting_version).performClick();
		waitFor("latest", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void evaluationOpensTheAppStoreOrSaysThereIsNone() throws Exception {
		logIn(this);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.rl_rvaluation).performClick();
		EvaluationActivity evaluation = follow(setting, EvaluationActivity.class);
		Intent store = shadowOf(evaluation).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.bralazo.send", store.getDataString());
		assertTrue(evaluation.isFinishing());

		// With checkActivities on, starting an activity that no installed app resolves throws
		// ActivityNotFoundException, so this second EvaluationActivity finds no market app and
		// shows the toast.
		shadowOf(app).checkActivities(true);
		Robolectric.buildActivity(EvaluationActivity.class).setup();
		assertEquals("没有找到应用市场，无法评价", ShadowToast.getTextOfLatestToast());
	}
}
