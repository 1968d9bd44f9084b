/*
 * A stand-in of the app's API server, for tests and the start: the friends circle (messages of a user and
 * his friends, comments, rewards that move Ub, despise and report counts). New messages, comments, replies,
 * rewards, despise and reports are pushed over XMPP (Xmpp.push, types 651-656).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Circle {
	/** Ub one reward moves from the giver to the author */
	private static final int REWARD_UB = 1;

	private final Store store;
	/** newest first */
	private final List<Msg> msgs = new ArrayList<Msg>();

	private static final class Msg {
		String messageId;
		String userId;
		long time;
		String text;
		List<String> images;
		final Map<String, Integer> rewards = new LinkedHashMap<String, Integer>();
		final Set<String> dispisers = new LinkedHashSet<String>();
		final Set<String> reporters = new LinkedHashSet<String>();
		final List<JSONObject> comments = new ArrayList<JSONObject>();
	}

	Circle(Store store) {
		this.store = store;
	}

	void register(Map<String, ApiServer.Handler> r) {
		r.put("/b/circle/msg/add", this::add);
		r.put("/b/circle/msg/list", q -> list(q, false));
		r.put("/b/circle/msg/user", q -> list(q, true));
		r.put("/b/circle/msg/get", q -> json(msg(q)));
		r.put("/b/circle/msg/delete", this::delete);
		r.put("/b/circle/msg/comment/add", this::commentAdd);
		r.put("/b/circle/msg/comment/delete", this::commentDelete);
		r.put("/b/circle/msg/reward/add", this::reward);
		r.put("/b/circle/msg/dispise/add", this::dispise);
		r.put("/b/circle/msg/report/add", this::report);
	}

	private Msg msg(ApiServer.Req q) {
		String id = q.need("messageId");
		for (Msg m : msgs) {
			if (m.messageId.equals(id)) {
				return m;
			}
		}
		throw Store.refuse("该动态已删除");
	}

	private String nickName(String userId) {
		Store.User u = store.users.get(userId);
		return u == null ? "" : u.info.getString("nickName");
	}

	private JSONObject option(String userId, int count) {
		JSONObject o = new JSONObject(true);
		o.put("userId", userId);
		o.put("nickname", nickName(userId));
		o.put("rewardCount", count);
		return o;
	}

	/** The message as PublicMessage reads it: time in seconds, images their URLs, praise and dispise the numbers of users. */
	private JSONObject json(Msg m) {
		JSONObject o = new JSONObject(true);
		o.put("messageId", m.messageId);
		o.put("userId", m.userId);
		o.put("nickname", nickName(m.userId));
		o.put("userSex", store.users.get(m.userId).info.getIntValue("sex"));
		o.put("time", m.time);
		JSONObject body = new JSONObject(true);
		body.put("type", m.images.isEmpty() ? 1 : 2);
		body.put("text", m.text);
		body.put("images", new JSONArray(new ArrayList<Object>(m.images)));
		o.put("body", body);
		JSONArray rewards = new JSONArray();
		for (Map.Entry<String, Integer> e : m.rewards.entrySet()) {
			rewards.add(option(e.getKey(), e.getValue()));
		}
		o.put("praise", m.rewards.size());
		o.put("rewardList", rewards);
		JSONArray dispises = new JSONArray();
		for (String id : m.dispisers) {
			dispises.add(option(id, 0));
		}
		o.put("dispise", m.dispisers.size());
		o.put("dispiseList", dispises);
		o.put("report", m.reporters.size());
		o.put("comments", new JSONArray(new ArrayList<Object>(m.comments)));
		return o;
	}

	/** text, and images: the URLs of uploaded images, comma-separated; data is the new messageId. */
	private Object add(ApiServer.Req q) {
		Store.User u = q.me();
		Msg m = new Msg();
		m.text = q.p("text");
		m.images = q.p("images").isEmpty() ? new ArrayList<String>() : Arrays.asList(q.p("images").split(","));
		if (m.text.isEmpty() && m.images.isEmpty()) {
			throw Store.refuse("内容不能为空");
		}
		m.messageId = store.nextId();
		m.userId = u.userId;
		m.time = Store.now();
		msgs.add(0, m);
		for (Store.User f : store.users.values()) {
			if (store.friends(f.userId, u.userId)) {
				store.xmpp.push(f.userId, 651, m.messageId);
			}
		}
		return m.messageId;
	}

	/** The feed (own and friends' messages) or one user's space (own or a friend's), paged after messageId. */
	private Object list(ApiServer.Req q, boolean space) {
		Store.User me = q.me();
		String owner = space ? q.need("toUserId") : null;
		if (space && !owner.equals(me.userId) && !store.friends(me.userId, owner)) {
			throw Store.refuse("只能查看好友的空间");
		}
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (Msg m : msgs) {
			boolean visible = space ? m.userId.equals(owner)
					: m.userId.equals(me.userId) || store.friends(me.userId, m.userId);
			if (visible) {
				shown.add(json(m));
			}
		}
		return Store.page(shown, "messageId", q.p("messageId"), q.i("pageSize", 50));
	}

	private Object delete(ApiServer.Req q) {
		Store.User me = q.me();
		Msg m = msg(q);
		if (!m.userId.equals(me.userId)) {
			throw Store.refuse("只能删除自己的动态");
		}
		msgs.remove(m);
		return null;
	}

	/** data is the new commentId. */
	private Object commentAdd(ApiServer.Req q) {
		Store.User me = q.me();
		Msg m = msg(q);
		String body = q.p("body");
		if (body.isEmpty()) {
			throw Store.refuse("评论内容不能为空");
		}
		JSONObject c = new JSONObject(true);
		c.put("commentId", store.nextId());
		c.put("messageId", m.messageId);
		c.put("userId", me.userId);
		c.put("nickName", me.info.getString("nickName"));
		c.put("toUserId", q.p("toUserId"));
		c.put("toNickname", q.p("toNickname"));
		c.put("body", body);
		c.put("time", Store.now());
		m.comments.add(c);
		if (!m.userId.equals(me.userId)) {
			store.xmpp.push(m.userId, 652, m.messageId);
		}
		if (store.users.containsKey(q.p("toUserId")) && !q.p("toUserId").equals(me.userId)) {
			store.xmpp.push(q.p("toUserId"), 653, m.messageId);
		}
		return c.getString("commentId");
	}

	/** The comment's author or the message's author may delete it. */
	private Object commentDelete(ApiServer.Req q) {
		Store.User me = q.me();
		Msg m = msg(q);
		String id = q.need("commentId");
		for (JSONObject c : m.comments) {
			if (id.equals(c.getString("commentId"))) {
				if (!me.userId.equals(c.getString("userId")) && !me.userId.equals(m.userId)) {
					throw Store.refuse("只能删除自己的评论");
				}
				m.comments.remove(c);
				return null;
			}
		}
		throw Store.refuse("该评论已删除");
	}

	private Object reward(ApiServer.Req q) {
		Store.User me = q.me();
		Msg m = msg(q);
		if (m.userId.equals(me.userId)) {
			throw Store.refuse("不能打赏自己");
		}
		store.bill(me, -REWARD_UB, "打赏");
		store.bill(store.users.get(m.userId), REWARD_UB, "获得打赏");
		Integer n = m.rewards.get(me.userId);
		m.rewards.put(me.userId, n == null ? 1 : n + 1);
		store.xmpp.push(m.userId, 654, m.messageId);
		return null;
	}

	private Object dispise(ApiServer.Req q) {
		Store.User me = q.me();
		Msg m = msg(q);
		if (m.userId.equals(me.userId)) {
			throw Store.refuse("不能鄙视自己");
		}
		if (!m.dispisers.add(me.userId)) {
			throw Store.refuse("您已鄙视过");
		}
		store.xmpp.push(m.userId, 655, m.messageId);
		return null;
	}

	private Object report(ApiServer.Req q) {
		Store.User me = q.me();
		Msg m = msg(q);
		if (m.userId.equals(me.userId)) {
			throw Store.refuse("不能举报自己");
		}
		if (!m.reporters.add(me.userId)) {
			throw Store.refuse("您已举报过");
		}
		store.xmpp.push(m.userId, 656, m.messageId);
		return null;
	}
}
