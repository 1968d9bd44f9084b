/*
 * A stand-in of the app's API server, for tests and the start: "Ta" mate matching (mate status, search,
 * greetings with their status and read mark, the greet limit; sending and accepting cost Ub). Greetings
 * received, read, rejected, accepted and a separation are pushed to the other side over XMPP (Xmpp.push).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

final class Ta {
	/** Ub a greeting costs to send, and to accept */
	private static final int GREET_UB = 10;
	/** seconds a greeting waits for an answer */
	private static final long GREET_VALID_S = 7 * 24 * 3600;
	/** the age of index 0 of the app's array_age (one year a step) */
	private static final int AGE_BASE = 18;

	private final Store store;
	/** newest first */
	private final List<Greet> greets = new ArrayList<Greet>();

	private static final class Greet {
		String greetId;
		String from;
		String to;
		long greetTime;
		long readTime;
		long handleTime;
		int isRead;
		int status;// 0 pending, 1 accepted, 2 rejected, 3 expired
	}

	Ta(Store store) {
		this.store = store;
	}

	void register(Map<String, ApiServer.Handler> r) {
		r.put("/mate/greeting/changestatus", this::changeStatus);
		r.put("/mate/separate", this::separate);
		r.put("/mate/lookfor", this::lookFor);
		r.put("/mate/greet", this::send);
		r.put("/mate/greeting/getlist", q -> list(q, true));
		r.put("/mate/greeting/sendlist", q -> list(q, false));
		r.put("/mate/greeting/accept", this::accept);
		r.put("/mate/greeting/reject", this::reject);
		r.put("/mate/greeting/read", this::read);
		r.put("/user/greetLmt/get", this::limitGet);
		r.put("/user/greetLmt/update", this::limitUpdate);
	}

	/** greetStatus 1 opens greetings (looking), 0 closes them; it needs the mate service (level 1). */
	private Object changeStatus(ApiServer.Req q) {
		Store.User u = q.me();
		int status = q.i("greetStatus", -1);
		if (status != 0 && status != 1) {
			throw Store.refuse("参数错误：greetStatus");
		}
		if (u.level != 1) {
			throw Store.refuse("请先开通觅缘服务");
		}
		if (u.mateStatus == 2) {
			throw Store.refuse("您已有Ta，请先解除关系");
		}
		u.mateStatus = status;
		return null;
	}

	/** Ends the pairing on both sides. */
	private Object separate(ApiServer.Req q) {
		Store.User u = q.me();
		if (u.mateStatus != 2) {
			throw Store.refuse("您还没有Ta");
		}
		Store.User mate = store.users.get(u.mateUserId);
		for (Store.User x : new Store.User[]{u, mate}) {
			if (x != null) {
				x.mateStatus = 0;
				x.mateUserId = "";
			}
		}
		if (mate != null) {
			store.xmpp.push(mate.userId, 676, name(u));
		}
		return null;
	}

	/** The name a Ta push (671-676) carries as its content. */
	private static String name(Store.User u) {
		return u.info.getString("nickName");
	}

	private static int age(Store.User u) {
		long birthday = u.info.getLongValue("birthday");
		if (birthday <= 0) {
			return -1;
		}
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(birthday * 1000);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/** Whether the value lies in [min, max], each bound -1 when not sent; an unset value matches no bound. */
	private static boolean in(int value, int min, int max) {
		return (min < 0 || value >= 0 && value >= min) && (max < 0 || value >= 0 && value <= max);
	}

	/**
	 * Looking users (not me, of the other sex when both are set) that meet the criteria: age bounds are
	 * indexes of array_age, height and weight indexes of array_height / array_weight (as the user's own),
	 * education a minimum index, marital status and city equal (city 0 = any). Paged after lastUserId.
	 */
	private Object lookFor(ApiServer.Req q) {
		Store.User me = q.me();
		int ageMin = q.i("ageMin", -1);
		int ageMax = q.i("ageMax", -1);
		int heightMin = q.i("heightMin", -1);
		int heightMax = q.i("heightMax", -1);
		int weightMin = q.i("weightMin", -1);
		int weightMax = q.i("weightMax", -1);
		int city = q.i("cityLiveIn", -1);
		int education = q.i("education", -1);
		int marital = q.i("maritalStatus", -1);
		int mySex = me.info.getIntValue("sex");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Store.User u : store.users.values()) {
			int sex = u.info.getIntValue("sex");
			if (u == me || u.mateStatus != 1 || mySex >= 0 && sex == mySex) {
				continue;
			}
			int age = age(u);
			if (!in(age, ageMin < 0 ? -1 : AGE_BASE + ageMin, ageMax < 0 ? -1 : AGE_BASE + ageMax)
					|| !in(u.info.getIntValue("height"), heightMin, heightMax)
					|| !in(u.info.getIntValue("weight"), weightMin, weightMax)
					|| !in(u.info.getIntValue("education"), education, -1)
					|| marital >= 0 && u.info.getIntValue("maritalStatus") != marital
					|| city > 0 && u.info.getIntValue("cityId") != city) {
				continue;
			}
			JSONObject o = person(u);
			o.put("userId", u.userId);
			o.put("sex", sex);
			found.add(o);
		}
		return Store.page(found, "userId", q.p("lastUserId"), q.i("pageSize", 50));
	}

	private static JSONObject person(Store.User u) {
		JSONObject o = new JSONObject(true);
		o.put("nickName", u.info.getString("nickName"));
		o.put("age", age(u));
		o.put("height", u.info.getIntValue("height"));
		o.put("provinceId", u.info.getIntValue("provinceId"));
		o.put("cityId", u.info.getIntValue("cityId"));
		return o;
	}

	private int status(Greet g) {
		return g.status == 0 && Store.now() > g.greetTime + GREET_VALID_S ? 3 : g.status;
	}

	/** A greeting as TaGreetBean reads it; the person fields are the other party's. */
	private JSONObject json(Greet g, boolean received) {
		JSONObject o = person(store.users.get(received ? g.from : g.to));
		o.put("greetId", g.greetId);
		o.put("userId", g.from);
		o.put("toUserId", g.to);
		o.put("greetTime", g.greetTime);
		o.put("invalidTime", g.greetTime + GREET_VALID_S);
		o.put("isRead", g.isRead);
		o.put("readTime", g.readTime);
		o.put("rcdStatus", status(g));
		o.put("handleTime", g.handleTime);
		return o;
	}

	private Object send(ApiServer.Req q) {
		Store.User me = q.me();
		Store.User to = store.user(q.need("toUserId"));
		if (to == me) {
			throw Store.refuse("不能向自己打招呼");
		}
		if (me.mateStatus == 2) {
			throw Store.refuse("您已有Ta，请先解除关系");
		}
		if (to.mateStatus != 1) {
			throw Store.refuse("对方未开放打招呼");
		}
		if (to.isLmtGreet == 1) {
			throw Store.refuse("对方已设置限制打招呼");
		}
		for (Greet g : greets) {
			if (g.from.equals(me.userId) && g.to.equals(to.userId) && status(g) == 0) {
				throw Store.refuse("您已向对方打过招呼，请等待回应");
			}
		}
		store.bill(me, -GREET_UB, "打招呼");
		Greet g = new Greet();
		g.greetId = store.nextId();
		g.from = me.userId;
		g.to = to.userId;
		g.greetTime = Store.now();
		greets.add(0, g);
		store.xmpp.push(to.userId, 671, name(me));
		return null;
	}

	/** Received (to me) or sent greetings, newest first, paged after greetingId. */
	private Object list(ApiServer.Req q, boolean received) {
		Store.User me = q.me();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Greet g : greets) {
			if (me.userId.equals(received ? g.to : g.from)) {
				out.add(json(g, received));
			}
		}
		return Store.page(out, "greetId", q.p("greetingId"), q.i("pageSize", 50));
	}

	/** A pending greeting sent to me. */
	private Greet received(ApiServer.Req q, Store.User me) {
		String id = q.need("greetingId");
		for (Greet g : greets) {
			if (g.greetId.equals(id) && g.to.equals(me.userId)) {
				return g;
			}
		}
		throw Store.refuse("招呼不存在");
	}

	private Greet pending(ApiServer.Req q, Store.User me) {
		Greet g = received(q, me);
		int s = status(g);
		if (s != 0) {
			throw Store.refuse(s == 3 ? "该招呼已过期" : "该招呼已处理");
		}
		return g;
	}

	/** Pairs the two users (they become friends too) and charges the receiver. */
	private Object accept(ApiServer.Req q) {
		Store.User me = q.me();
		Greet g = pending(q, me);
		Store.User from = store.users.get(g.from);
		if (me.mateStatus == 2) {
			throw Store.refuse("您已有Ta，请先解除关系");
		}
		if (from.mateStatus == 2) {
			throw Store.refuse("对方已有Ta");
		}
		store.bill(me, -GREET_UB, "接受招呼");
		g.status = 1;
		g.handleTime = Store.now();
		me.mateStatus = 2;
		me.mateUserId = from.userId;
		from.mateStatus = 2;
		from.mateUserId = me.userId;
		store.rel(me.userId, from.userId).follow = true;
		store.rel(from.userId, me.userId).follow = true;
		store.xmpp.push(from.userId, 674, name(me));
		return null;
	}

	private Object reject(ApiServer.Req q) {
		Store.User me = q.me();
		Greet g = pending(q, me);
		g.status = 2;
		g.handleTime = Store.now();
		store.xmpp.push(g.from, 673, name(q.me()));
		return null;
	}

	private Object read(ApiServer.Req q) {
		Greet g = received(q, q.me());
		if (g.isRead == 0) {
			g.isRead = 1;
			g.readTime = Store.now();
			store.xmpp.push(g.from, 672, name(q.me()));
		}
		return null;
	}

	/** isLmtGreet 1: nobody may greet me. */
	private Object limitGet(ApiServer.Req q) {
		JSONObject o = new JSONObject();
		o.put("isLmtGreet", q.me().isLmtGreet);
		return o;
	}

	private Object limitUpdate(ApiServer.Req q) {
		Store.User u = q.me();
		int v = q.i("isLmtGreet", -1);
		if (v != 0 && v != 1) {
			throw Store.refuse("参数错误：isLmtGreet");
		}
		u.isLmtGreet = v;
		return null;
	}
}
