/*
 * The stub server's account actions: SMS codes, registration, login and the password reset.
 * Users are rows of the "users" table, keeping the password as the app sends it ("passWord") and
 * the invitation code given at registration ("zhucema"); a userInfo answer is the row without
 * its password.
 */
package com.bralazo.send.stub;

import static com.bralazo.send.stub.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountEndpoints {

	private AccountEndpoints() {
	}

	static void register(StubServer s) {
		s.on("in/sms!get", request -> {
			s.makeSmsCode(request.get("phone", ""));
			return StubServer.answer(1, "验证码已发送");
		});
		s.on("in/sms!valid", request -> codeRight(s, request.get("phone"), request.get("captcha"))
				? StubServer.answer(1, "验证成功") : StubServer.answer(0, "验证码错误!"));
		s.on("in/register!sms", request -> {
			String phone = request.get("user.phone", "");
			if (s.find("users", "phone", phone) != null) {
				return StubServer.answer(0, "该手机号码已注册!");
			}
			if (!codeRight(s, phone, request.get("user.captcha"))) {
				return StubServer.answer(0, "验证码错误!");
			}
			JsonObject user = new JsonObject();
			user.addProperty("id", s.newId());
			user.addProperty("name", phone);
			user.addProperty("nick", phone);
			user.addProperty("phone", phone);
			user.addProperty("passWord", request.get("user.passWord", ""));
			user.addProperty("zhucema", request.get("user.zhucema", ""));
			user.addProperty("avatar", "");
			user.addProperty("birthday", "");
			user.addProperty("sexType", "");
			user.addProperty("integral", "0");
			user.addProperty("wallet", 0);
			user.addProperty("oldwallet", 0);
			user.addProperty("couponnum", 0);
			s.table("users").add(user);
			return withUser(s, StubServer.answer(1, "注册成功"), user);
		});
		s.on("in/login!account", request -> {
			String account = request.get("user.phone", "");
			String password = request.get("user.passWord", "");
			for (JsonElement e : s.table("users")) {
				JsonObject user = e.getAsJsonObject();
				if ((account.equals(str(user, "phone")) || account.equals(str(user, "name")))
						&& password.equals(str(user, "passWord"))) {
					return withUser(s, StubServer.answer(1, "登录成功"), user);
				}
			}
			return StubServer.answer(0, "用户名或密码错误!");
		});
		s.on("in/general!changePassWord", request -> {
			JsonObject user = s.find("users", "phone", request.get("user.phone", ""));
			if (user == null) {
				return StubServer.answer(0, "该手机号码未注册!");
			}
			if (!codeRight(s, str(user, "phone"), request.get("user.captcha"))) {
				return StubServer.answer(0, "验证码错误!");
			}
			user.addProperty("passWord", request.get("user.passWord", ""));
			return withUser(s, StubServer.answer(1, "密码重置成功"), user);
		});
	}

	/** The last code made for the phone, and only that, is right. */
	private static boolean codeRight(StubServer s, String phone, String code) {
		String made = phone == null ? null : s.smsCode(phone);
		return made != null && made.equals(code);
	}

	private static JsonObject withUser(StubServer s, JsonObject answer, JsonObject user) {
		answer.add("userInfo", MyEndpoints.userInfo(s, user));
		return answer;
	}
}
