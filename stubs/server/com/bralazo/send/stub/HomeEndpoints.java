/*
 * The home tab's actions: shops (nearest, by area, by keyword), regions, promotions, a shop's
 * reviews, the friends a user invited and the promotion pages, all computed from the state.
 */
package com.bralazo.send.stub;

import static com.bralazo.send.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeEndpoints {

	/** The nearest-shop search reaches this far (metres), as the home tab tells the user. */
	static final double NEAR_METRES = 3000;

	static void register(StubServer s) {
		s.on("in/list!seller", r -> sellers(s, r));
		s.on("in/general!region", r -> regions(s, r));
		s.on("in/activity!getActivityList", r -> activities(s));
		s.on("in/comment!list", r -> comments(s, r));
		s.on("in/general!seluser", r -> invited(s, r));
		s.on("general!info", r -> info(s, r));
		for (String picture : new String[] { "shop1.png", "shop3.png", "map1.png", "map3.png", "banner1.png",
				"banner2.png", "banner3.png" }) {
			s.on("home/" + picture, r -> picture(picture));
		}
	}

	/** Shops of menuId: near a position (sort 0: nearest first), in an area, or matching a keyword. */
	private static JsonObject sellers(StubServer s, StubServer.Request r) {
		String lat = r.get("seller.lat"), lng = r.get("seller.lng"), area = r.get("seller.areaId");
		String seek = r.get("seek"), menu = r.get("seller.menuId");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.table("shops")) {
			JsonObject shop = e.getAsJsonObject();
			if (menu != null && !menu.equals(str(shop, "menuId"))
					|| area != null && !area.equals(str(shop, "areaId"))
					|| seek != null && !(str(shop, "name").contains(seek) || str(shop, "address").contains(seek))
					|| lat != null && distance(shop, lat, lng) > NEAR_METRES) {
				continue;
			}
			found.add(shop);
		}
		if (lat != null && "0".equals(r.get("sort"))) {
			found.sort(Comparator.comparingDouble(shop -> distance(shop, lat, lng)));
		}
		JsonArray lists = new JsonArray();
		for (JsonObject shop : r.page(found, 1000)) {
			lists.add(seller(s, shop));
		}
		JsonObject o = StubServer.answer(1, "");
		o.addProperty("hasNext", r.hasNext(found, 1000));
		o.add("lists", lists);
		return o;
	}

	/** A shop as the app reads it: its row, its area and city, and its reviews' count and mean. */
	private static JsonObject seller(StubServer s, JsonObject shop) {
		JsonObject o = shop.deepCopy();
		JsonObject area = s.find("regions", "id", str(shop, "areaId"));
		JsonObject city = area == null ? null : s.find("regions", "id", str(area, "pid"));
		o.addProperty("areaName", area == null ? "" : str(area, "name"));
		o.addProperty("cityId", city == null ? "" : str(city, "id"));
		o.addProperty("cityName", city == null ? "" : str(city, "name"));
		o.addProperty("logo", url(s, str(shop, "logo")));
		if (str(shop, "img").isEmpty()) {
			o.addProperty("img", ""); // the server's Gson leaves out nulls; the app takes "" as none
		} else {
			JsonObject img = new JsonObject();
			img.addProperty("url", url(s, str(shop, "img")));
			o.add("img", img);
		}
		int count = 0;
		double sum = 0;
		for (JsonElement e : s.table("comments")) {
			if (str(shop, "id").equals(str(e.getAsJsonObject(), "pid"))) {
				count++;
				sum += Double.parseDouble(str(e.getAsJsonObject(), "level"));
			}
		}
		o.addProperty("commentnum", count);
		o.addProperty("levelAvg", count == 0 ? "0" : String.format("%.1f", sum / count));
		return o;
	}

	/** Regions of a level (under a parent), each with the number of shops inside it. */
	private static JsonObject regions(StubServer s, StubServer.Request r) {
		String level = r.get("region.level", "1"), pid = r.get("region.pid");
		JsonArray lists = new JsonArray();
		for (JsonElement e : s.table("regions")) {
			JsonObject region = e.getAsJsonObject();
			if (level.equals(str(region, "level")) && (pid == null || pid.equals(str(region, "pid")))) {
				JsonObject o = region.deepCopy();
				int num = 0;
				for (JsonElement shop : s.table("shops")) {
					if (inside(s, str(shop.getAsJsonObject(), "areaId"), str(region, "id"))) {
						num++;
					}
				}
				o.addProperty("num", num);
				lists.add(o);
			}
		}
		JsonObject o = StubServer.answer(1, "");
		o.add("lists", lists);
		return o;
	}

	private static boolean inside(StubServer s, String regionId, String ancestor) {
		for (JsonObject region = s.find("regions", "id", regionId); region != null;
				region = s.find("regions", "id", str(region, "pid"))) {
			if (ancestor.equals(str(region, "id"))) {
				return true;
			}
		}
		return false;
	}

	/** The promotions running now, the top ones first. */
	private static JsonObject activities(StubServer s) {
		String now = StubServer.now();
		List<JsonObject> running = new ArrayList<>();
		for (JsonElement e : s.table("activities")) {
			JsonObject a = e.getAsJsonObject();
			if (str(a, "beginTime").compareTo(now) <= 0 && now.compareTo(str(a, "endTime")) <= 0) {
				JsonObject o = a.deepCopy();
				o.addProperty("logo", url(s, str(a, "logo")));
				running.add(o);
			}
		}
		running.sort(Comparator.comparing((JsonObject a) -> str(a, "isTop")).reversed());
		JsonArray list = new JsonArray();
		running.forEach(list::add);
		JsonObject o = StubServer.answer(1, "");
		o.add("activityMents", list);
		return o;
	}

	/** A shop's reviews, newest first, a page at a time; the reviewer's nick and phone from the user. */
	private static JsonObject comments(StubServer s, StubServer.Request r) {
		String pid = r.get("comment.pid");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.table("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (str(c, "pid").equals(pid) && (r.get("comment.menuId") == null || !c.has("menuId")
					|| r.get("comment.menuId").equals(str(c, "menuId")))) {
				found.add(c);
			}
		}
		found.sort(Comparator.comparing((JsonObject c) -> str(c, "addTime")).reversed());
		JsonArray lists = new JsonArray();
		for (JsonObject row : r.page(found, 10)) {
			JsonObject c = row.deepCopy();
			JsonObject user = s.find("users", "id", str(c, "userId"));
			for (String key : new String[] { "nick", "phone" }) {
				c.addProperty(key, user != null && user.has(key) ? str(user, key) : str(c, key));
			}
			for (String key : new String[] { "id", "menuId", "orderId", "level", "content", "addTime" }) {
				c.addProperty(key, str(c, key));
			}
			JsonArray imgs = new JsonArray();
			if (c.has("imgs")) {
				for (JsonElement img : c.getAsJsonArray("imgs")) {
					JsonObject u = new JsonObject();
					u.addProperty("url", url(s, img.isJsonObject() ? str(img.getAsJsonObject(), "url") : img.getAsString()));
					imgs.add(u);
				}
			}
			c.add("imgs", imgs);
			lists.add(c);
		}
		JsonObject o = StubServer.answer(1, "");
		o.addProperty("hasNext", r.hasNext(found, 10));
		o.add("lists", lists);
		return o;
	}

	/** A user's invitation code, which friends give when they register, is the user's phone. */
	private static List<JsonObject> friends(StubServer s, JsonObject user) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.table("users")) {
			if (!str(user, "phone").isEmpty() && str(user, "phone").equals(str(e.getAsJsonObject(), "zhucema"))) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** The friends who registered with the user's invitation code. */
	private static JsonObject invited(StubServer s, StubServer.Request r) {
		JsonObject user = s.find("users", "id", r.get("id", ""));
		if (user == null) {
			return StubServer.answer(0, "用户不存在");
		}
		JsonArray list = new JsonArray();
		for (JsonObject friend : friends(s, user)) {
			JsonObject o = new JsonObject();
			o.addProperty("phone", str(friend, "phone"));
			o.addProperty("nick", str(friend, "nick"));
			list.add(o);
		}
		JsonObject o = StubServer.answer(1, "");
		o.add("list", list);
		return o;
	}

	/** The share promotion's pages: for a guest (export 1), the user's own (2), and the one a friend opens (3). */
	private static String info(StubServer s, StubServer.Request r) {
		JsonObject promotion = s.find("activities", "type", "1");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>分享得红包</title></head><body>");
		if (promotion != null) {
			html.append("<h3>").append(str(promotion, "title")).append("</h3>").append(str(promotion, "content"));
		}
		String export = r.get("export", "1");
		JsonObject user = s.find("users", "id", r.get("id", ""));
		if ("1".equals(export)) {
			html.append("<p>登录后把邀请码分享给好友，好友注册时填写即得红包。</p>");
		} else if (user == null) {
			html.append("<p>用户不存在</p>");
		} else if ("2".equals(export)) {
			html.append("<p>我的邀请码：").append(str(user, "phone")).append("</p><p>已邀请好友：")
					.append(friends(s, user).size()).append("人</p><p><a href=\"javascript:share.toShare()\">分享给好友</a></p>");
		} else {
			html.append("<p>你的好友").append(str(user, "nick")).append("邀请你加入快乐送，注册时填写邀请码")
					.append(str(user, "phone")).append("，即得红包。</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static double distance(JsonObject shop, String lat, String lng) {
		double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(Double.parseDouble(str(shop, "lat")));
		double dLng = Math.toRadians(Double.parseDouble(str(shop, "lng")) - Double.parseDouble(lng));
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** A picture's address: kept as a path under the server, or a whole address. */
	static String url(StubServer s, String path) {
		return path.isEmpty() || path.contains("://") ? path : s.base() + path;
	}

	private static byte[] picture(String name) throws Exception {
		try (InputStream in = HomeEndpoints.class.getResourceAsStream("home/" + name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
