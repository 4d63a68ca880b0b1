/*
 * The stub server's shop actions: a shop's goods by category and by keyword, a product's detail
 * and pictures, the cart (tables goods, types, pictures, carts), orders made from cart items
 * (table orders) and WeChat prepay for an order.
 */
package com.bralazo.send.stub;

import static com.bralazo.send.stub.StubServer.now;
import static com.bralazo.send.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

final class ShopEndpoints {

	/** The minimum amount of goods an order must hold, as the cart screen says. */
	static final double MIN_ORDER = 30;
	/** The most of the wallet one order may use. */
	static final double MAX_WALLET = 10;
	static final String WX_APPID = "wx3b9f0c1d2e4a5b6c";
	static final String WX_PARTNER = "1230000109";

	private ShopEndpoints() {
	}

	static void register(StubServer s) {
		s.on("in/prodList!menuAndProdList", r -> {
			String type = r.get("prodList.commodityType", "");
			List<JsonObject> goods = new ArrayList<>();
			for (JsonObject g : rows(s, "goods")) {
				if (str(g, "sellerId").equals(r.get("prodList.sellerId", ""))
						&& (type.isEmpty() || Arrays.asList(str(g, "commodityType").split(",")).contains(type))) {
					goods.add(g);
				}
			}
			goods.sort((a, b) -> {
				int bySort = Double.compare(num(type(s, a), "sort"), num(type(s, b), "sort"));
				return bySort != 0 ? bySort : Double.compare(num(a, "id"), num(b, "id"));
			});
			JsonArray lists = new JsonArray();
			for (JsonObject g : r.page(goods, 10)) {
				lists.add(goodsJson(s, g));
			}
			return list(lists);
		});
		s.on("in/list!commodityDetail", r -> {
			JsonObject g = s.find("goods", "id", r.get("commodity.id", ""));
			JsonObject o = StubServer.answer(g == null ? 0 : 1, g == null ? "商品不存在" : "");
			o.add("commodityDetail", g == null ? JsonNull.INSTANCE : goodsJson(s, g));
			return o;
		});
		s.on("in/img!list", r -> {
			JsonArray lists = new JsonArray();
			for (JsonObject p : rows(s, "pictures")) {
				if (str(p, "pid").equals(r.get("img.pid", "")) && str(p, "menuId").equals(r.get("img.menuId", ""))) {
					JsonObject o = new JsonObject();
					for (String key : new String[] { "addTime", "brief", "id", "menuId", "pid" }) {
						o.addProperty(key, str(p, key));
					}
					o.addProperty("url", pictureUrl(s, p));
					lists.add(o);
				}
			}
			return list(lists);
		});
		// a picture: a plain PNG in the picture's colour
		s.on("in/img!file", r -> {
			JsonObject p = s.find("pictures", "id", r.get("id", ""));
			BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = image.getGraphics();
			g.setColor(Color.decode(p == null ? "#CCCCCC" : str(p, "color")));
			g.fillRect(0, 0, 160, 120);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		});
		s.on("in/list!sellerCommodity", r -> {
			String seek = r.get("seek", "");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject g : rows(s, "goods")) {
				if (str(g, "sellerId").equals(r.get("newcommodity.sellerId", "")) && str(g, "title").contains(seek)) {
					found.add(g);
				}
			}
			JsonArray lists = new JsonArray();
			for (JsonObject g : r.page(found, 10)) {
				lists.add(productJson(s, g));
			}
			return list(lists);
		});
		s.on("in/shop!batchAddShop", r -> {
			String userId = r.get("shop.userId", "");
			String[] cids = r.get("shop.cids", "").split(",");
			String[] counts = r.get("shop.cnum", "").split(",");
			if (userId.isEmpty()) {
				return StubServer.answer(0, "请先登录");
			}
			if (cids.length != counts.length) {
				return StubServer.answer(0, "商品和数量不符");
			}
			for (int i = 0; i < cids.length; i++) {
				JsonObject g = s.find("goods", "id", cids[i]);
				int count = toInt(counts[i]);
				if (g == null || !str(g, "sellerId").equals(r.get("shop.sellerId", ""))) {
					return StubServer.answer(0, "商品不存在");
				}
				String refused = refuse(g, count);
				if (refused != null) {
					return StubServer.answer(0, refused);
				}
			}
			for (int i = 0; i < cids.length; i++) {
				cart(s, userId, s.find("goods", "id", cids[i])).addProperty("num", toInt(counts[i]));
			}
			return StubServer.answer(1, "已加入购物车");
		});
		s.on("in/shop!addShop", r -> {
			String userId = r.get("shop.userId", "");
			JsonObject g = s.find("goods", "id", r.get("shop.commodityId", ""));
			if (userId.isEmpty() || g == null) {
				return StubServer.answer(0, userId.isEmpty() ? "请先登录" : "商品不存在");
			}
			JsonObject row = findCart(s, userId, str(g, "id"));
			int count = (row == null ? 0 : toInt(str(row, "num"))) + r.getInt("shop.num", 1);
			String refused = refuse(g, count);
			if (refused != null) {
				return StubServer.answer(0, refused);
			}
			row = cart(s, userId, g);
			row.addProperty("num", count);
			JsonObject o = StubServer.answer(1, "已加入购物车");
			o.add("Shop", cartJson(s, row));
			return o;
		});
		s.on("in/shop!lessenShop", r -> {
			JsonObject row = findCart(s, r.get("shop.userId", ""), r.get("shop.commodityId", ""));
			if (row == null) {
				return StubServer.answer(0, "购物车中没有该商品");
			}
			int count = toInt(str(row, "num")) - r.getInt("shop.num", 1);
			if (count < 1) {
				return StubServer.answer(0, "数量不能少于1");
			}
			row.addProperty("num", count);
			JsonObject o = StubServer.answer(1, "已减少");
			o.add("Shop", cartJson(s, row));
			return o;
		});
		s.on("in/shop!delShop", r -> {
			List<String> ids = Arrays.asList(r.get("shop.ids", "").split(","));
			boolean removed = false;
			for (Iterator<JsonElement> it = s.table("carts").iterator(); it.hasNext();) {
				JsonObject row = it.next().getAsJsonObject();
				if (ids.contains(str(row, "id")) && str(row, "userId").equals(r.get("shop.userId", ""))) {
					it.remove();
					removed = true;
				}
			}
			return removed ? StubServer.answer(1, "已删除") : StubServer.answer(0, "购物车中没有该商品");
		});
		s.on("in/shop!selShopList", r -> {
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject row : rows(s, "carts")) {
				if (str(row, "userId").equals(r.get("shop.userId", ""))) {
					mine.add(row);
				}
			}
			JsonArray lists = new JsonArray();
			for (JsonObject row : r.page(mine, 10)) {
				lists.add(cartJson(s, row));
			}
			return list(lists);
		});
		s.on("in/shop!iscoupon", r -> {
			boolean usable = false;
			for (JsonObject c : rows(s, "coupons")) {
				usable |= str(c, "userId").equals(r.get("id", "")) && "1".equals(str(c, "state"));
			}
			JsonObject o = StubServer.answer(1, usable ? "" : "您没有可用的现金券");
			o.addProperty("iscoupon", usable ? 0 : 1);
			return o;
		});
		s.on("in/shop!addOrder", r -> addOrder(s, r));
		s.on("in/shop!addWXpay", r -> {
			JsonObject order = s.find("orders", "id", r.get("userOrder.id", ""));
			if (order == null || !"1".equals(str(order, "status"))) {
				return StubServer.answer(0, order == null ? "订单不存在" : "订单无需支付");
			}
			JsonObject o = StubServer.answer(1, "");
			o.addProperty("appid", WX_APPID);
			o.addProperty("partnerid", WX_PARTNER);
			// The prepay id is made here from the order's code, with no call out of the stub; in
			// WeChat Pay, the prepay id comes back from WeChat's unified-order request.
			o.addProperty("prepayid", "wx" + str(order, "code"));
			o.addProperty("package", "Sign=WXPay");
			o.addProperty("noncestr", md5(str(order, "id") + str(order, "addTime")).substring(0, 16));
			o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			StringBuilder signed = new StringBuilder();
			for (String key : new String[] { "appid", "noncestr", "package", "partnerid", "prepayid", "timestamp" }) {
				signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(str(o, key));
			}
			// The sign is the uppercase MD5 of the six fields joined in ASCII key order, with
			// nothing else added. WeChat Pay's MD5 signing is different: it appends "&key=" and
			// the merchant's API key to that string before hashing.
			o.addProperty("sign", md5(signed.toString()).toUpperCase(Locale.ROOT));
			return o;
		});
	}

	/** An order from the chosen cart items of one shop: they leave the cart; coupon and wallet applied. */
	private static JsonObject addOrder(StubServer s, StubServer.Request r) {
		String userId = r.get("userOrder.userId", "");
		String sellerId = r.get("userOrder.sellerId", "");
		List<JsonObject> items = new ArrayList<>();
		for (String id : r.get("userOrder.shops", "").split(",")) {
			JsonObject row = s.find("carts", "id", id);
			if (row != null && str(row, "userId").equals(userId) && str(row, "sellerId").equals(sellerId)) {
				items.add(row);
			}
		}
		if (userId.isEmpty() || items.isEmpty()) {
			return StubServer.answer(0, "购物车里还没有选购商品");
		}
		JsonObject address = s.find("addresses", "id", r.get("userOrder.addressId", ""));
		if (address == null || !str(address, "userId").equals(userId)) {
			return StubServer.answer(0, "请输入你的收货信息");
		}
		double total = 0;
		int count = 0;
		for (JsonObject row : items) {
			JsonObject g = s.find("goods", "id", str(row, "commodityId"));
			String refused = refuse(g, toInt(str(row, "num")));
			if (refused != null) {
				return StubServer.answer(0, refused);
			}
			total += toInt(str(row, "num")) * num(g, "curPrice");
			count += toInt(str(row, "num"));
		}
		if (total < MIN_ORDER) {
			return StubServer.answer(0, "只有满30元才能配送哦");
		}
		JsonObject user = s.find("users", "id", userId);
		double wallet = toDouble(r.get("userOrder.wallet", "0"));
		if (wallet < 0 || wallet > MAX_WALLET || wallet != Math.floor(wallet)
				|| wallet > (user == null ? 0 : num(user, "wallet"))) {
			return StubServer.answer(0, "钱包一次最多抵扣10元，且只能用整元的余额");
		}
		JsonObject coupon = null;
		if (!"0".equals(r.get("userOrder.couponId", "0"))) {
			coupon = s.find("coupons", "id", r.get("userOrder.couponId", ""));
			if (coupon == null || !str(coupon, "userId").equals(userId) || !"1".equals(str(coupon, "state"))) {
				return StubServer.answer(0, "现金券不可用");
			}
		}
		double facevalue = coupon == null ? 0 : num(coupon, "facevalue");
		double pay = Math.max(0, total - wallet - facevalue);
		String payment = pay == 0 ? "3" : r.get("userOrder.payment", "1");

		JsonObject shop = s.find("shops", "id", sellerId);
		String id = s.newId();
		String now = now();
		JsonObject order = new JsonObject();
		order.addProperty("id", id);
		order.addProperty("code", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + id);
		order.addProperty("userId", userId);
		order.addProperty("sellerId", sellerId);
		order.addProperty("sellerName", shop == null ? "" : str(shop, "name"));
		order.addProperty("sellerlogo", shop == null ? "" : HomeEndpoints.url(s, str(shop, "logo")));
		order.addProperty("sellertel", shop == null ? "" : str(shop, "tel"));
		order.addProperty("addressId", str(address, "id"));
		order.addProperty("address", str(address, "address"));
		order.addProperty("addressName", str(address, "address"));
		order.addProperty("name", str(address, "name"));
		order.addProperty("tel", str(address, "tel"));
		order.addProperty("addTime", now);
		order.addProperty("schTime", r.get("userOrder.schTime", ""));
		order.addProperty("brief", r.get("userOrder.brief", ""));
		order.addProperty("num", String.valueOf(count));
		order.addProperty("total", money(total));
		order.addProperty("express", "0.0");
		order.addProperty("wallet", money(wallet));
		order.addProperty("couponId", coupon == null ? "0" : str(coupon, "id"));
		order.addProperty("coupon", money(facevalue));
		order.addProperty("integral", "0");
		order.addProperty("payment", payment);
		order.addProperty("paymentMon", money(pay));
		order.addProperty("status", "3".equals(payment) ? "2" : "1");
		order.addProperty("isdel", "0");
		order.addProperty("isSettlement", "0");
		order.addProperty("deliverId", "");
		StringBuilder ids = new StringBuilder();
		JsonArray shopList = new JsonArray();
		for (JsonObject row : items) {
			ids.append(ids.length() == 0 ? "" : ",").append(str(row, "id"));
			shopList.add(cartJson(s, row));
			JsonObject g = s.find("goods", "id", str(row, "commodityId"));
			g.addProperty("num", toInt(str(g, "num")) - toInt(str(row, "num")));
			g.addProperty("marketnum", toInt(str(g, "marketnum")) + toInt(str(row, "num")));
			s.table("carts").remove(row);
		}
		order.addProperty("ids", ids.toString());
		order.addProperty("shops", ids.toString());
		order.add("shopList", shopList);
		JsonObject state = new JsonObject();
		state.addProperty("id", s.newId());
		state.addProperty("orderId", id);
		state.addProperty("addTime", now);
		state.addProperty("name", "3".equals(payment) ? "待接单" : "待付款");
		state.addProperty("nextname", "3".equals(payment) ? "待发货" : "待接单");
		JsonArray states = new JsonArray();
		states.add(state);
		order.add("orderstate", states);
		s.table("orders").add(order);
		if (coupon != null) {
			coupon.addProperty("state", 2);
		}
		if (user != null && wallet > 0) {
			user.addProperty("wallet", (int) (num(user, "wallet") - wallet));
		}
		JsonObject o = StubServer.answer(1, "下单成功");
		o.add("order", order);
		return o;
	}

	/** Why the goods cannot be had in this count, or null. */
	private static String refuse(JsonObject g, int count) {
		if (count < 1) {
			return "数量不能少于1";
		}
		if ("1".equals(str(g, "isLimit")) && count > 1) {
			return str(g, "title") + "限购1份";
		}
		return count > toInt(str(g, "num")) ? str(g, "title") + "库存不足" : null;
	}

	/** The user's cart row of the goods, made (with num 0) when there is none. */
	private static JsonObject cart(StubServer s, String userId, JsonObject g) {
		JsonObject row = findCart(s, userId, str(g, "id"));
		if (row == null) {
			row = new JsonObject();
			row.addProperty("id", s.newId());
			row.addProperty("userId", userId);
			row.addProperty("sellerId", str(g, "sellerId"));
			row.addProperty("commodityId", str(g, "id"));
			row.addProperty("num", 0);
			row.addProperty("status", "1");
			row.addProperty("addTime", now());
			s.table("carts").add(row);
		}
		return row;
	}

	private static JsonObject findCart(StubServer s, String userId, String commodityId) {
		for (JsonObject row : rows(s, "carts")) {
			if (str(row, "userId").equals(userId) && str(row, "commodityId").equals(commodityId)) {
				return row;
			}
		}
		return null;
	}

	/** A goods row as the catalogue reads it (GoodsEntity, plus its category's name). */
	private static JsonObject goodsJson(StubServer s, JsonObject g) {
		JsonObject o = new JsonObject();
		o.addProperty("prodId", (int) num(g, "id"));
		o.addProperty("commodityId", str(g, "id"));
		o.addProperty("sellerId", (int) num(g, "sellerId"));
		o.addProperty("name", str(type(s, g), "name"));
		for (String key : new String[] { "title", "unit", "content", "commodityType" }) {
			o.addProperty(key, str(g, key));
		}
		for (String key : new String[] { "curPrice", "oriPrice" }) {
			o.addProperty(key, num(g, key));
		}
		o.addProperty("num", (int) num(g, "num"));
		o.addProperty("marketnum", str(g, "marketnum"));
		o.add("isLimit", g.get("isLimit"));
		o.add("limitType", g.get("limitType"));
		o.addProperty("logoAddress", logo(s, g));
		o.addProperty("advLogo", logo(s, g));
		return o;
	}

	/** A goods row as the search reads it (ShopProductEntity). */
	private static JsonObject productJson(StubServer s, JsonObject g) {
		JsonObject o = new JsonObject();
		o.addProperty("id", str(g, "id"));
		o.addProperty("commodityId", str(g, "id"));
		o.addProperty("typeId", str(g, "typeId"));
		o.addProperty("subTypeId", "");
		o.addProperty("price", str(g, "oriPrice"));
		o.addProperty("isrexiao", str(g, "commodityType").contains("热销") ? "1" : "0");
		o.addProperty("isad", "0");
		o.addProperty("logo", logo(s, g));
		for (String key : new String[] { "title", "content", "curPrice", "oriPrice", "unit", "num", "iscuxiao",
				"sellerId", "addTime", "marketnum" }) {
			o.addProperty(key, str(g, key));
		}
		return o;
	}

	/** A cart row as the cart and the order read it (ShopCarEntity). */
	private static JsonObject cartJson(StubServer s, JsonObject row) {
		JsonObject g = s.find("goods", "id", str(row, "commodityId"));
		JsonObject shop = s.find("shops", "id", str(row, "sellerId"));
		JsonObject o = new JsonObject();
		for (String key : new String[] { "id", "userId", "sellerId", "commodityId", "num", "status", "addTime" }) {
			o.addProperty(key, str(row, key));
		}
		o.addProperty("ids", str(row, "id"));
		o.addProperty("menuId", "22");
		o.addProperty("ison", "1");
		o.addProperty("name", str(g, "title"));
		o.addProperty("content", str(g, "content"));
		o.addProperty("unit", str(g, "unit"));
		o.addProperty("logo", logo(s, g));
		o.addProperty("curprice", str(g, "curPrice"));
		o.addProperty("price", str(g, "oriPrice"));
		o.addProperty("cuxiao", str(g, "iscuxiao"));
		o.addProperty("marketnum", str(g, "marketnum"));
		o.addProperty("commoditynum", (int) num(g, "num"));
		o.addProperty("isLimit", str(g, "isLimit").isEmpty() ? "null" : str(g, "isLimit"));
		o.addProperty("limitType", str(g, "limitType").isEmpty() ? "null" : str(g, "limitType"));
		o.addProperty("sumPrice", money(toInt(str(row, "num")) * num(g, "curPrice")));
		o.addProperty("sellername", shop == null ? "" : str(shop, "name"));
		return o;
	}

	private static JsonObject type(StubServer s, JsonObject g) {
		JsonObject t = s.find("types", "id", str(g, "typeId"));
		return t == null ? new JsonObject() : t;
	}

	/** The goods' first picture, or "" when it has none. */
	private static String logo(StubServer s, JsonObject g) {
		for (JsonObject p : rows(s, "pictures")) {
			if (str(p, "pid").equals(str(g, "id"))) {
				return pictureUrl(s, p);
			}
		}
		return "";
	}

	private static String pictureUrl(StubServer s, JsonObject p) {
		return s.base() + "in/img!file?id=" + str(p, "id");
	}

	private static JsonObject list(JsonArray lists) {
		JsonObject o = StubServer.answer(1, "");
		o.add("lists", lists);
		return o;
	}

	private static List<JsonObject> rows(StubServer s, String table) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : s.table(table)) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	private static double num(JsonObject o, String key) {
		return toDouble(str(o, key));
	}

	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int toInt(String value) {
		return (int) toDouble(value);
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
