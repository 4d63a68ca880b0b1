/*
 * Drives the login, registration and password-reset screens with Robolectric against the stub
 * server that AppCase starts and resets before each test. Each test fills EditText fields with
 * type, clicks buttons, then polls with waitFor, because the app's posts answer on worker threads.
 * Results are read back from toasts, finish state, result codes, the server's tables and the user
 * JSON cached under app_userinfo. askCode and server.smsCode link the SMS step: the code the
 * screen asked for is read from the server and typed back, or changed on purpose to get a refusal.
 * logIn and cachedUser are shared by several tests, so a saved account is proved by logging in
 * with it.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bralazo.send.activity.ForgetPwdActivity;
import com.bralazo.send.activity.LoginActivity;
import com.bralazo.send.activity.RegisterActivity;
import com.bralazo.send.entity.UserInfoEntity;
import com.bralazo.send.fragment.RegisterFragment;
import com.bralazo.send.stub.StubServer;
import com.bralazo.send.util.CacheUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Log in, register and reset the password, against the stub server. */
public class AccountTest extends AppCase {

	/**
	 * Phone of the seeded user. The tests expect it to belong to user id 1 with password 123456,
	 * and the same user can also log in by name.
	 */
	private static final String SEEDED = "13800000001";

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_registe).performClick();
		// Peeked before follow takes the intent off the queue, so the register result can later be
		// handed back to this same request.
		Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
		RegisterActivity register = follow(login, RegisterActivity.class);
		String phone = "13900000002";
		askCode(register, R.id.register_phone, R.id.register_mark_btn, phone);
		// The stub server records the code it sent for each phone, so the test reads it back
		// instead of receiving an SMS.
		type(register, R.id.register_mark, server.smsCode(phone));
		register.findViewById(R.id.register_btn).performClick();
		// A passed code check swaps RegisterFragment into single_content, and the password fields
		// exist only after that.
		waitFor("password step", () -> register.getSupportFragmentManager()
				.findFragmentById(R.id.single_content) instanceof RegisterFragment);
		type(register, R.id.register_pwd, "pass01");
		type(register, R.id.register_repwd, "pass01");
		// The server stores this as the zhucema field, which is checked below.
		type(register, R.id.register_invitation, "1");
		register.findViewById(R.id.register_btn).performClick();
		// The screen finishes only after the server accepts the registration.
		waitFor("registered", register::isFinishing);

		// 200 is the success result. The same code is handed back to the login screen below, which
		// must then finish.
		assertEquals(200, shadowOf(register).getResultCode());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JsonObject row = server.find("users", "phone", phone);
		assertEquals("pass01", row.get("passWord").getAsString());
		assertEquals("1", row.get("zhucema").getAsString());
		// Registering also logs the new user in, so the cached user carries the id the server gave
		// the new row.
		assertEquals(row.get("id").getAsString(), cachedUser().getId());
		shadowOf(login).receiveResult(asked, 200, null);
		assertTrue(login.isFinishing());

		// Overwrites the cached user, so the id checked next can only come from the fresh login.
		CacheUtils.saveCacheString("app_userinfo", "", app);
		assertEquals(row.get("id").getAsString(), logIn(phone, "pass01").getId());
		// Gson leaves out null fields by default, so this holds whether passWord is null or absent
		// on the cached user.
		assertNull(new Gson().toJsonTree(cachedUser()).getAsJsonObject().get("passWord"));
	}

	@Test
	public void loginTakesPhoneOrNameAndRefusesWrongOrEmptyPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, "zhangsan");
		// An empty password is refused by the screen itself before any post, so the toast is
		// already there without waiting.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_pwd, "654321");
		login.findViewById(R.id.login_btn).performClick();
		// A wrong password does post, so the refusal toast is polled for. The screen stays open
		// and nothing is cached.
		waitFor("refusal", () -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(CacheUtils.getCacheString("app_userinfo", app));

		// The same user logs in by name. The cached entity shows it is the seeded user with id 1,
		// the seeded phone and a wallet of 30.
		UserInfoEntity user = logIn("zhangsan", "123456");
		assertEquals("1", user.getId());
		assertEquals(SEEDED, user.getPhone());
		assertEquals(30, user.getWallet());
	}

	@Test
	public void loginTakesAnErrorPageAsAFailureAndCanBeTriedAgain() throws Exception {
		// The real handler is kept so it can be put back for the retry.
		StubServer.Endpoint account = server.endpoint("in/login!account");
		// An HTML error page in place of JSON must be shown as a failed login and must leave the
		// screen open.
		server.on("in/login!account", r -> "<html><body>502 Bad Gateway</body></html>");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, SEEDED);
		type(login, R.id.login_pwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor("failure", () -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		// With the real handler back, the same button on the same screen logs in, so the failure
		// left the screen usable.
		server.on("in/login!account", account);
		login.findViewById(R.id.login_btn).performClick();
		waitFor("logged in", login::isFinishing);
		assertEquals("1", cachedUser().getId());
	}

	@Test
	public void loginAnsweredAfterTheScreenIsLeft() throws Exception {
		// The latch holds the stub's answer until the activity is destroyed. answered counts the
		// replies actually sent.
		CountDownLatch left = new CountDownLatch(1);
		AtomicInteger answered = new AtomicInteger();
		StubServer.Endpoint account = server.endpoint("in/login!account");
		// Runs on the server's thread. It blocks for the latch for at most 10 seconds, then gives
		// the real answer.
		server.on("in/login!account", r -> {
			left.await(10, TimeUnit.SECONDS);
			answered.incrementAndGet();
			return account.answer(r);
		});
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.login_name, SEEDED);
		type(login.get(), R.id.login_pwd, "123456");
		login.get().findViewById(R.id.login_btn).performClick();
		// The screen is torn down while its post is still waiting.
		login.pause().stop().destroy();
		left.countDown();
		waitFor("answered", () -> answered.get() == 1);
		// settle lets the late answer reach the destroyed screen's handler on the main looper.
		// Anything that throws there surfaces through idle and fails the test.
		settle();
	}

	@Test
	public void registrationTakesErrorPagesAsFailures() throws Exception {
		// Both the code request and the code check answer with an error page.
		server.on("in/sms!get", r -> "<html><body>502 Bad Gateway</body></html>");
		server.on("in/sms!valid", r -> "<html><body>502 Bad Gateway</body></html>");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_phone, SEEDED);
		register.findViewById(R.id.register_mark_btn).performClick();
		waitFor("code failure", () -> "获取验证码失败!".equals(ShadowToast.getTextOfLatestToast()));
		type(register, R.id.register_mark, "123456");
		register.findViewById(R.id.register_btn).performClick();
		// A failed check is reported with this toast, and the password step must never appear.
		waitFor("check failure", () -> "验证码已失效!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.getSupportFragmentManager()
				.findFragmentById(R.id.single_content) instanceof RegisterFragment);
	}

	@Test
	public void resetPasswordRefusesWrongCodeOnceThenLogsInWithTheNewOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forgetpwd).performClick();
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		askCode(forget, R.id.forgetpwd_name_input, R.id.forgetpwd_mark_btn, SEEDED);
		String code = server.smsCode(SEEDED);
		// Picks a wrong code that can never equal the real one: 111111, or 222222 when 111111
		// happens to be the real code.
		type(forget, R.id.forgetpwd_mark_input, code.equals("111111") ? "222222" : "111111");
		type(forget, R.id.forgetpwd_pwd_input, "newpass");
		type(forget, R.id.forgetpwd_repwd_input, "newpass");
		// Toast count taken before the commit, so the difference checked below covers only this
		// attempt.
		int before = ShadowToast.shownToastCount();
		forget.findViewById(R.id.forgetpwd_commit).performClick();
		waitFor("refusal", () -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// settle gives any repeated handling time to show a second refusal before the toasts are
		// counted.
		settle();
		// "正在重置密码..." and the refusal, once
		assertEquals(before + 2, ShadowToast.shownToastCount());
		assertFalse(forget.isFinishing());

		// The same screen accepts the real code afterwards. The reset also leaves user 1 cached as
		// logged in.
		type(forget, R.id.forgetpwd_mark_input, code);
		forget.findViewById(R.id.forgetpwd_commit).performClick();
		waitFor("reset", forget::isFinishing);
		assertEquals("newpass", server.find("users", "phone", SEEDED).get("passWord").getAsString());
		assertEquals("1", cachedUser().getId());

		CacheUtils.saveCacheString("app_userinfo", "", app);
		assertEquals("1", logIn(SEEDED, "newpass").getId());
	}

	@Test
	public void registrationRefusesWrongCodeAndTakenPhone() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		askCode(register, R.id.register_phone, R.id.register_mark_btn, SEEDED);
		String code = server.smsCode(SEEDED);
		// The wrong code is chosen the same way as in the reset test.
		type(register, R.id.register_mark, code.equals("111111") ? "222222" : "111111");
		register.findViewById(R.id.register_btn).performClick();
		waitFor("refusal", () -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// After settle the screen must still be on the code step.
		settle();
		assertFalse(register.getSupportFragmentManager()
				.findFragmentById(R.id.single_content) instanceof RegisterFragment);

		// The seeded phone passes the code check but is refused at the last step as already
		// registered.
		type(register, R.id.register_mark, code);
		register.findViewById(R.id.register_btn).performClick();
		waitFor("password step", () -> register.getSupportFragmentManager()
				.findFragmentById(R.id.single_content) instanceof RegisterFragment);
		type(register, R.id.register_pwd, "pass01");
		type(register, R.id.register_repwd, "pass01");
		register.findViewById(R.id.register_btn).performClick();
		waitFor("refusal", () -> "该手机号码已注册!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
		// The users table still holds only the seeded row.
		assertEquals(1, server.table("users").size());
	}

	/** Logs in through a new login screen and returns the user it saved. */
	private UserInfoEntity logIn(String name, String password) throws Exception {
		// A fresh activity is built each time, so nothing carries over from an earlier login
		// screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_name, name);
		type(login, R.id.login_pwd, password);
		login.findViewById(R.id.login_btn).performClick();
		// Success is known when the screen finishes. The toast then confirms it closed on a
		// success.
		waitFor("logged in", login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		return cachedUser();
	}

	/**
	 * Types the phone, asks for a code, and waits until the stub server has recorded one for that
	 * phone. server.smsCode gives null until then.
	 */
	private void askCode(Activity screen, int phoneId, int buttonId, String phone) throws Exception {
		type(screen, phoneId, phone);
		screen.findViewById(buttonId).performClick();
		waitFor("sms code", () -> server.smsCode(phone) != null);
	}

	/**
	 * Sets the text directly, which runs the field's text watchers but sends no key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Parses the user JSON cached under app_userinfo, and gives null when no user is cached.
	 */
	private UserInfoEntity cachedUser() {
		return new Gson().fromJson(CacheUtils.getCacheString("app_userinfo", app), UserInfoEntity.class);
	}
}
