/*
 * A stand-in of the app's API server, for tests and the start: goods, orders (paid only when the billing
 * stand-in's test marks them so), the Ub bill and the advert.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class Mall {
	/** goodsId, name, original price, present price (fen; for U1 the price of one Ub), VIP days */
	private static final Object[][] GOODS = {
			{"U1", "U币", 10, 10, 0},
			{"V1", "VIP周卡", 1200, 1000, 7},
			{"V2", "VIP月卡", 4500, 3000, 30},
			{"V3", "VIP季卡", 12000, 8000, 90},
			{"G1", "觅缘服务", 9900, 6800, 0},
	};
	private static final int UB_MIN = 100;
	private static final int UB_MAX = 10000;

	private final Store store;
	private final Map<String, Order> orders = new HashMap<String, Order>();

	private static final class Order {
		String orderId;
		String userId;
		Object[] goods;
		int count;
		boolean paid;
	}

	Mall(Store store) {
		this.store = store;
	}

	void register(Map<String, ApiServer.Handler> r) {
		r.put("/goods/get", this::goods);
		r.put("/order/addWxPay", this::addWxPay);
		r.put("/order/addZfbPay", this::addAliPay);
		r.put("/order/get", this::getOrder);
		r.put("/bill/get", this::bills);
		r.put("/basic/advert/get", this::advert);
	}

	private static JSONObject goodsJson(Object[] g, int count) {
		JSONObject o = new JSONObject(true);
		o.put("goodsId", g[0]);
		o.put("goodsName", g[1]);
		o.put("originalPrice", (Integer) g[2] * count);
		o.put("presentPrice", (Integer) g[3] * count);
		return o;
	}

	/** The goods whose id starts with the goodsId sent (U, V or G). */
	private Object goods(ApiServer.Req q) {
		q.me();
		String prefix = q.p("goodsId");
		JSONArray out = new JSONArray();
		for (Object[] g : GOODS) {
			if (((String) g[0]).startsWith(prefix)) {
				out.add(goodsJson(g, 1));
			}
		}
		return out;
	}

	private Order newOrder(ApiServer.Req q) {
		Store.User u = q.me();
		String goodsId = q.need("goodsId");
		Object[] goods = null;
		for (Object[] g : GOODS) {
			if (g[0].equals(goodsId)) {
				goods = g;
			}
		}
		if (goods == null) {
			throw Store.refuse("商品不存在");
		}
		int count = "U1".equals(goodsId) ? q.i("goodsCount", 0) : 1;
		if (count < UB_MIN && "U1".equals(goodsId) || count > UB_MAX) {
			throw Store.refuse("购买数量不正确");
		}
		if ("G1".equals(goodsId) && u.level == 1) {
			throw Store.refuse("您已开通觅缘服务");
		}
		Order o = new Order();
		o.orderId = "O" + store.nextId();
		o.userId = u.userId;
		o.goods = goods;
		o.count = count;
		orders.put(o.orderId, o);
		return o;
	}

	/** An unpaid order with the fields a WeChat PayReq takes (the pay itself is the billing stand-in's). */
	private Object addWxPay(ApiServer.Req q) {
		Order o = newOrder(q);
		JSONObject d = new JSONObject(true);
		d.put("orderId", o.orderId);
		d.put("appId", "YOUR_WX_APP_ID");
		d.put("partnerid", "stand-in");
		d.put("prepayid", "wx" + o.orderId);
		d.put("package", "Sign=WXPay");
		d.put("cPackage", "Sign=WXPay");
		d.put("noncestr", Store.md5(o.orderId).substring(0, 16));
		d.put("timestamp", String.valueOf(Store.now()));
		d.put("sign", Store.md5(o.orderId + "wx").toUpperCase());
		return d;
	}

	/** An unpaid order with an Alipay order string. */
	private Object addAliPay(ApiServer.Req q) {
		Order o = newOrder(q);
		JSONObject g = goodsJson(o.goods, o.count);
		JSONObject d = new JSONObject(true);
		d.put("orderId", o.orderId);
		d.put("signStr", "out_trade_no=\"" + o.orderId + "\"&subject=\"" + o.goods[1] + "\"&total_fee=\""
				+ String.format("%.2f", g.getIntValue("presentPrice") / 100f) + "\"&sign=\""
				+ Store.md5(o.orderId + "ali") + "\"");
		return d;
	}

	/** rcdStatus 1 = paid, 0 = unpaid */
	private Object getOrder(ApiServer.Req q) {
		Store.User u = q.me();
		Order o = orders.get(q.need("orderId"));
		if (o == null || !o.userId.equals(u.userId)) {
			throw Store.refuse("订单不存在");
		}
		JSONObject d = goodsJson(o.goods, o.count);
		d.remove("goodsName");
		d.put("orderId", o.orderId);
		d.put("rcdStatus", o.paid ? 1 : 0);
		return d;
	}

	/** Pays an order and delivers its goods: Ub, VIP days or the mate service (level 1). */
	void pay(String orderId) {
		Order o = orders.get(orderId);
		if (o == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		if (o.paid) {
			return;
		}
		o.paid = true;
		Store.User u = store.users.get(o.userId);
		String goodsId = (String) o.goods[0];
		if ("U1".equals(goodsId)) {
			store.bill(u, o.count, "U币充值");
		} else if ("G1".equals(goodsId)) {
			u.level = 1;
		} else {
			long now = System.currentTimeMillis();
			u.vipStop = Math.max(now, u.vipStop) + (Integer) o.goods[4] * 24L * 3600 * 1000;
		}
	}

	/** The Ub bill, newest first, paged after billCode. */
	private Object bills(ApiServer.Req q) {
		Store.User u = q.me();
		return Store.page(u.bills, "billCode", q.p("billCode"), q.i("pageSize", 50));
	}

	/** The advert: an image served by this server, and the link it opens. */
	private Object advert(ApiServer.Req q) {
		JSONObject d = new JSONObject(true);
		d.put("path", q.base + "files/advert.png");
		d.put("url", q.base + "files/advert.png");
		return d;
	}
}
