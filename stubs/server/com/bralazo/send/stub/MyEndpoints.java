/*
 * The "my" area of the stub backend: the user's profile, coupons, messages, feedback, delivery
 * addresses and the app's version check. Answers are computed from the state's tables users,
 * coupons, messages, feedbacks, addresses and versions, in the shapes the app parses.
 */
package com.bralazo.send.stub;

import static com.bralazo.send.stub.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class MyEndpoints {

	private MyEndpoints() {
	}

	static void register(final StubServer s) {
		// 用户刷新 {code, msg, userInfo}
		s.on("in/login!seluser", r -> {
			JsonObject user = s.find("users", "id", r.get("user.id", ""));
			if (user == null) {
				return StubServer.answer(0, "用户不存在");
			}
			JsonObject o = StubServer.answer(1, "成功");
			o.add("userInfo", userInfo(s, user));
			return o;
		});
		// 更新用户信息，可带头像文件 {code, msg, user}
		s.on("in/general!changeuser", r -> {
			JsonObject user = s.find("users", "id", r.get("user.id", ""));
			if (user == null) {
				return StubServer.answer(0, "用户不存在");
			}
			for (String field : new String[] { "nick", "birthday", "sexType" }) {
				if (r.get("user." + field) != null) {
					user.addProperty(field, r.get("user." + field));
				}
			}
			for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
				final byte[] bytes = file.getValue();
				String path = "upload/" + s.newId() + "_" + file.getKey();
				s.on(path, q -> bytes);
				user.addProperty("avatar", s.base() + path);
			}
			JsonObject o = StubServer.answer(1, "修改成功");
			o.add("user", userInfo(s, user));
			return o;
		});
		// 现金券 {code, msg, total: 已节省, list}
		s.on("in/general!selcoupon", r -> {
			JsonArray list = rows(s, "coupons", "userId", r.get("id", ""));
			double saved = 0;
			for (JsonElement e : list) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("state").getAsInt() == 2) {
					saved += c.get("facevalue").getAsDouble();
				}
			}
			JsonObject o = StubServer.answer(1, "成功");
			o.addProperty("total", saved);
			o.add("list", list);
			return o;
		});
		s.on("in/general!feedback", r -> {
			String content = r.get("feedback.content", "").trim();
			if (content.isEmpty()) {
				return StubServer.answer(0, "请输入您宝贵的意见和建议!");
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", s.newId());
			row.addProperty("email", r.get("feedback.email", ""));
			row.addProperty("content", content);
			row.addProperty("addTime", now());
			s.table("feedbacks").add(row);
			return StubServer.answer(1, "提交成功，感谢您的宝贵意见！");
		});
		// 消息列表 {code, msg, MessageList}，新的在前
		s.on("in/general!selmessage", r -> {
			JsonArray mine = rows(s, "messages", "userId", r.get("message.userId", ""));
			JsonArray list = new JsonArray();
			for (int i = mine.size() - 1; i >= 0; i--) {
				list.add(mine.get(i));
			}
			JsonObject o = StubServer.answer(1, "成功");
			o.add("MessageList", list);
			return o;
		});
		s.on("in/general!readMessage", r -> {
			JsonObject m = s.find("messages", "id", r.get("message.id", ""));
			if (m == null) {
				return StubServer.answer(0, "消息不存在");
			}
			m.addProperty("state", 1);
			return StubServer.answer(1, "已读");
		});
		s.on("in/general!delmessage", r -> {
			JsonObject m = s.find("messages", "id", r.get("message.id", ""));
			if (m == null || !s.table("messages").remove(m)) {
				return StubServer.answer(0, "消息不存在");
			}
			return StubServer.answer(1, "删除成功");
		});
		// 收货地址列表 {code, msg, hasNext, lists}
		s.on("in/shop!selAddrList", r -> {
			List<JsonElement> mine = rows(s, "addresses", "userId", r.get("address.userId", "")).asList();
			JsonArray lists = new JsonArray();
			for (JsonElement row : r.page(mine, 10)) {
				lists.add(row);
			}
			JsonObject o = StubServer.answer(1, "成功");
			o.addProperty("hasNext", r.hasNext(mine, 10));
			o.add("lists", lists);
			return o;
		});
		// 新增或修改收货地址，isDefualt=1 时其余地址不再默认 {code, msg, userAddr}
		s.on("in/shop!addOrUpdateAddr", r -> {
			String userId = r.get("address.userId", "");
			if (s.find("users", "id", userId) == null) {
				return StubServer.answer(0, "用户不存在");
			}
			JsonObject addr;
			boolean isNew = r.get("address.id", "").isEmpty();
			if (isNew) {
				addr = new JsonObject();
				addr.addProperty("id", s.newId());
				addr.addProperty("userId", userId);
				addr.addProperty("isDefualt", 0);
			} else {
				addr = s.find("addresses", "id", r.get("address.id"));
				if (addr == null || !userId.equals(addr.get("userId").getAsString())) {
					return StubServer.answer(0, "收货地址不存在");
				}
			}
			String name = r.get("address.name", "");
			String tel = r.get("address.tel", "");
			String address = r.get("address.address", "");
			if (name.isEmpty() || tel.isEmpty() || address.isEmpty()) {
				return StubServer.answer(0, "请填写完整的收货信息");
			}
			addr.addProperty("name", name);
			addr.addProperty("tel", tel);
			addr.addProperty("address", address);
			if (r.get("address.isDefualt") != null) {
				boolean isDefault = "1".equals(r.get("address.isDefualt"));
				if (isDefault) {
					for (JsonElement e : rows(s, "addresses", "userId", userId)) {
						e.getAsJsonObject().addProperty("isDefualt", 0);
					}
				}
				addr.addProperty("isDefualt", isDefault ? 1 : 0);
			}
			if (isNew) {
				s.table("addresses").add(addr);
			}
			JsonObject o = StubServer.answer(1, "保存成功");
			o.add("userAddr", addr);
			return o;
		});
		s.on("in/shop!delAddr", r -> {
			JsonObject addr = s.find("addresses", "id", r.get("address.id", ""));
			if (addr == null || !addr.get("userId").getAsString().equals(r.get("address.userId"))) {
				return StubServer.answer(0, "收货地址不存在");
			}
			s.table("addresses").remove(addr);
			return StubServer.answer(1, "删除成功");
		});
		// 版本检查：比最新版本旧时 code 1 {code, msg, version}
		s.on("in/general!version", r -> {
			JsonArray versions = s.table("versions");
			JsonObject latest = versions.size() == 0 ? null : versions.get(versions.size() - 1).getAsJsonObject();
			if (latest == null || latest.get("versionCode").getAsInt() <= r.getInt("version.version", 0)) {
				return StubServer.answer(0, "当前已是最新版本");
			}
			JsonObject o = StubServer.answer(1, "发现新版本" + latest.get("versionName").getAsString() + "："
					+ latest.get("intro").getAsString());
			o.add("version", latest);
			return o;
		});
	}

	/** The user as the app's UserInfoEntity reads it: no password, the count of usable coupons. */
	static JsonObject userInfo(StubServer s, JsonObject user) {
		JsonObject info = user.deepCopy();
		info.remove("passWord");
		int usable = 0;
		for (JsonElement e : rows(s, "coupons", "userId", user.get("id").getAsString())) {
			if (e.getAsJsonObject().get("state").getAsInt() == 1) {
				usable++;
			}
		}
		info.addProperty("couponnum", usable);
		return info;
	}

	private static JsonArray rows(StubServer s, String table, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : s.table(table)) {
			JsonObject row = e.getAsJsonObject();
			if (row.has(field) && row.get(field).getAsString().equals(value)) {
				out.add(row);
			}
		}
		return out;
	}
}
