/*
 * The stub server's orders and reviews: a user's orders by status group and page, the payment
 * switch, a review of an order (plain or multipart with photos) and deleting orders.
 * Order rows (table "orders") carry the fields the order list reads; fields a row lacks are
 * answered as "" (or their plain default), and an order without "orderstate" gets one step made
 * from its status. Steps are kept newest first.
 */
package com.bralazo.send.stub;

import static com.bralazo.send.stub.StubServer.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class OrderEndpoints {

	static final String[] ORDER_KEYS = { "address", "addressId", "addressName", "addTime", "brief", "code",
			"coupon", "couponId", "deliverId", "express", "id", "ids", "integral", "isdel", "isSettlement", "name",
			"num", "payment", "paymentMon", "schTime", "sellerId", "sellerName", "sellerlogo", "sellertel", "shops",
			"status", "tel", "total", "userId", "wallet" };
	static final String[] ITEM_KEYS = { "addTime", "commodityId", "content", "curprice", "cuxiao", "id", "ids",
			"ison", "logo", "menuId", "name", "num", "price", "sellerId", "sellername", "status", "sumPrice",
			"userId" };
	/** Status names, 1 to 8, and the step that follows each. */
	static final String[] STATUS = { "", "待付款", "待接单", "待发货", "已发货", "待评价", "已评价", "已完成", "订单已取消" };
	static final String[] NEXT = { "", "待接单", "待发货", "已发货", "待评价", "已评价", "", "", "" };

	static void register(StubServer s) {
		s.on("in/shop!selOrderList", r -> {
			String userId = r.get("userOrder.userId");
			int group = r.getInt("userOrder.Status", 0);
			// the tabs send 4 (statuses 1-4), 7 (5-7) and 8 (8)
			int low = group <= 4 ? 1 : group <= 7 ? 5 : group;
			List<JsonObject> mine = new ArrayList<>();
			for (JsonElement e : s.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				int status = Integer.parseInt(text(o, "status", "1"));
				if (text(o, "userId", "").equals(userId) && !"1".equals(text(o, "isdel", "0")) && status >= low
						&& status <= group) {
					mine.add(o);
				}
			}
			mine.sort((a, b) -> text(b, "addTime", "").compareTo(text(a, "addTime", "")));
			JsonArray lists = new JsonArray();
			for (JsonObject o : r.page(mine, 10)) {
				lists.add(view(s, o));
			}
			JsonObject answer = StubServer.answer(1, "查询成功");
			answer.add("lists", lists);
			return answer;
		});
		s.on("in/shop!switchPay", r -> {
			JsonObject order = s.find("orders", "id", r.get("userOrder.id", ""));
			String payment = r.get("userOrder.payment", "");
			if (order == null || !Arrays.asList("1", "2", "3").contains(payment)) {
				return StubServer.answer(0, "订单或支付方式有误");
			}
			if (!"1".equals(text(order, "status", ""))) {
				return StubServer.answer(0, "订单不是待付款");
			}
			order.addProperty("payment", payment);
			if (payment.equals("3")) {
				// cash on delivery needs no payment: the shop takes the order next
				step(s, order, 2);
			}
			return StubServer.answer(1, "操作成功");
		});
		s.on("in/comment!add", r -> {
			String userId = r.get("comment.userId", "");
			JsonObject order = s.find("orders", "id", r.get("comment.orderId", ""));
			if (order == null || !text(order, "userId", "").equals(userId) || !"5".equals(text(order, "status", ""))) {
				return StubServer.answer(0, "该订单不能评价");
			}
			if (r.get("comment.content", "").isEmpty()) {
				return StubServer.answer(0, "请输入内容");
			}
			JsonObject user = s.find("users", "id", userId);
			JsonObject c = new JsonObject();
			c.addProperty("id", s.newId());
			c.addProperty("pid", r.get("comment.pid", text(order, "sellerId", "")));
			c.addProperty("menuId", r.get("comment.menuId", "11"));
			c.addProperty("orderId", text(order, "id", ""));
			c.addProperty("userId", userId);
			c.addProperty("nick", user == null ? "" : text(user, "nick", ""));
			c.addProperty("phone", user == null ? "" : text(user, "phone", ""));
			c.addProperty("content", r.get("comment.content"));
			c.addProperty("level", String.valueOf(Math.max(1, Math.min(5, r.getInt("comment.level", 5)))));
			c.addProperty("addTime", now());
			JsonArray imgs = new JsonArray();
			for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
				// each photo is served back at its own address
				String path = "upload/comment_" + c.get("id").getAsString() + "_" + imgs.size() + "_" + file.getKey();
				byte[] bytes = file.getValue();
				s.on(path, q -> bytes);
				JsonObject img = new JsonObject();
				img.addProperty("url", s.base() + path);
				imgs.add(img);
			}
			c.add("imgs", imgs);
			s.table("comments").add(c);
			step(s, order, 6);
			return StubServer.answer(1, "评论成功");
		});
		s.on("in/shop!delOrder", r -> {
			String userId = r.get("userOrder.userId", "");
			int done = 0;
			for (String id : r.get("userOrder.ids", "").split(",")) {
				JsonObject order = s.find("orders", "id", id.trim());
				if (order != null && text(order, "userId", "").equals(userId)) {
					order.addProperty("isdel", "1");
					done++;
				}
			}
			return done == 0 ? StubServer.answer(0, "没有可清空的订单") : StubServer.answer(1, "清空订单成功");
		});
	}

	/** The order as the list reads it: every key present, items and status steps included. */
	static JsonObject view(StubServer s, JsonObject o) {
		JsonObject v = new JsonObject();
		JsonObject shop = s.find("shops", "id", text(o, "sellerId", ""));
		for (String key : ORDER_KEYS) {
			v.addProperty(key, text(o, key, ""));
		}
		if (v.get("sellerlogo").getAsString().isEmpty() && shop != null) {
			v.addProperty("sellerlogo", HomeEndpoints.url(s, text(shop, "logo", "")));
		}
		JsonArray items = new JsonArray();
		int num = 0;
		for (JsonElement e : o.has("shopList") ? o.getAsJsonArray("shopList") : new JsonArray()) {
			JsonObject item = new JsonObject();
			for (String key : ITEM_KEYS) {
				item.addProperty(key, text(e.getAsJsonObject(), key, ""));
			}
			if (item.get("sellername").getAsString().isEmpty()) {
				item.addProperty("sellername", v.get("sellerName").getAsString());
			}
			num += Integer.parseInt(text(item, "num", "0"));
			items.add(item);
		}
		v.add("shopList", items);
		if (v.get("num").getAsString().isEmpty()) {
			v.addProperty("num", String.valueOf(num));
		}
		v.add("orderstate", steps(s, o));
		return v;
	}

	/** The order's status steps; an order without any gets one for its status as it was placed. */
	static JsonArray steps(StubServer s, JsonObject order) {
		if (!order.has("orderstate")) {
			order.add("orderstate", new JsonArray());
			push(s, order, Integer.parseInt(text(order, "status", "1")), text(order, "addTime", now()));
		}
		return order.getAsJsonArray("orderstate");
	}

	/** Moves the order to a status and records the step. */
	static void step(StubServer s, JsonObject order, int status) {
		steps(s, order);
		order.addProperty("status", String.valueOf(status));
		push(s, order, status, now());
	}

	private static void push(StubServer s, JsonObject order, int status, String time) {
		JsonObject st = new JsonObject();
		st.addProperty("id", s.newId());
		st.addProperty("orderId", text(order, "id", ""));
		st.addProperty("name", STATUS[status]);
		st.addProperty("nextname", NEXT[status]);
		st.addProperty("addTime", time);
		JsonArray steps = new JsonArray();
		steps.add(st);
		steps.addAll(order.getAsJsonArray("orderstate"));
		order.add("orderstate", steps);
	}

	static String text(JsonObject o, String key, String fallback) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
	}
}
