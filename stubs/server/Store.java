/*
 * A stand-in of the app's API server, for tests and the start: the in-memory data shared by all areas
 * (users, tokens, auth codes, relations, bills, uploaded files) and the small helpers they use.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Store {
	/** resultCode values: 1 success, 0 refused, -1 access_token invalid (log in again) */
	static final int OK = 1;
	static final int REFUSED = 0;
	static final int TOKEN_INVALID = -1;

	/** profile fields a user sets (user/update, user/register3); the int ones are -1 while unset */
	static final String[] STRING_FIELDS = {"nickName", "evaluation", "ultimateValues", "toolValues",
			"temperamentTypes", "emotionAttachment"};
	static final String[] INT_FIELDS = {"sex", "provinceId", "cityId", "education", "height", "weight",
			"salary", "maritalStatus", "childrenStatus", "housingStatus", "skinColor", "job", "unitProperty",
			"hometownProvince", "hometownCity", "registeredResidencePrvc", "registeredResidenceCity", "nation",
			"religiousBelief", "buildselfRating", "faceScoreselfRating", "carBuyingStatus", "smokeStatus",
			"drinkStatus", "lifeRestStatus", "mateLivePrvc", "mateLiveCity", "mateEducation",
			"mateMaritalStatus", "mateAgeMax", "mateAgeMin", "mateHeightMax", "mateHeightMin", "mateWeightMax",
			"mateWeightMin"};
	/** birthday: seconds since the epoch, 0 while unset */
	static final String LONG_FIELD = "birthday";

	final Random random = new SecureRandom();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> tokens = new HashMap<String, String>();
	final Map<String, AuthCode> authCodes = new HashMap<String, AuthCode>();
	final Map<String, Relation> relations = new HashMap<String, Relation>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Xmpp xmpp = new Xmpp();
	private int seq = 1000;

	/** A refusal: becomes {resultCode: code, resultMsg: msg}. */
	static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refusal(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static Refusal refuse(String msg) {
		return new Refusal(REFUSED, msg);
	}

	static final class User {
		String userId;
		String telephone = "";
		String password;// md5, lower case hex
		String weChatOpenId = "";
		String invitaionCode = "";
		String oUrl = "";
		int money;// Ub
		int level;// 1 = mate service bought
		int mateStatus;// 0 closed, 1 looking, 2 paired
		String mateUserId = "";
		long vipStop;// ms
		int isLmtGreet;
		final JSONObject info = new JSONObject(true);
		final List<JSONObject> bills = new ArrayList<JSONObject>();
		final Set<String> shared = new HashSet<String>();
	}

	static final class AuthCode {
		final String purpose;
		final String code;
		final long time;

		AuthCode(String purpose, String code, long time) {
			this.purpose = purpose;
			this.code = code;
			this.time = time;
		}
	}

	/** What one user holds about another. */
	static final class Relation {
		boolean follow;
		boolean black;
		String remark = "";
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	User newUser() {
		User u = new User();
		do {
			u.userId = String.valueOf(10000000 + random.nextInt(90000000));
		} while (users.containsKey(u.userId));
		for (String f : STRING_FIELDS) {
			u.info.put(f, "");
		}
		for (String f : INT_FIELDS) {
			u.info.put(f, -1);
		}
		u.info.put(LONG_FIELD, 0L);
		users.put(u.userId, u);
		return u;
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.equals(u.telephone)) {
				return u;
			}
		}
		return null;
	}

	User byOpenId(String openId) {
		for (User u : users.values()) {
			if (openId.equals(u.weChatOpenId)) {
				return u;
			}
		}
		return null;
	}

	User user(String userId) {
		User u = users.get(userId);
		if (u == null) {
			throw refuse("用户不存在");
		}
		return u;
	}

	/** A new token for the user; the earlier one stops working (one session per user). */
	String newToken(User u) {
		dropTokens(u);
		String t = md5(u.userId + random.nextLong() + System.nanoTime());
		tokens.put(t, u.userId);
		return t;
	}

	void dropTokens(User u) {
		tokens.values().remove(u.userId);
	}

	User byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		if (id == null) {
			throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
		}
		return users.get(id);
	}

	Relation rel(String from, String to) {
		String key = from + ":" + to;
		Relation r = relations.get(key);
		if (r == null) {
			r = new Relation();
			relations.put(key, r);
		}
		return r;
	}

	/** What viewer sees of other: -1 blacklisted, 0 none, 1 following (waiting), 2 friends */
	int status(String viewer, String other) {
		Relation r = rel(viewer, other);
		if (r.black) {
			return -1;
		}
		if (r.follow) {
			return rel(other, viewer).follow ? 2 : 1;
		}
		return 0;
	}

	boolean friends(String a, String b) {
		return status(a, b) == 2;
	}

	JSONObject attentionJson(String viewer, String other) {
		JSONObject o = new JSONObject(true);
		o.put("userId", viewer);
		o.put("toUserId", other);
		o.put("toNickName", users.get(other).info.getString("nickName"));
		o.put("remarkName", rel(viewer, other).remark);
		o.put("status", status(viewer, other));
		return o;
	}

	/** The user as the app's User bean reads it; others see no account secrets. */
	JSONObject userJson(User u, User viewer) {
		JSONObject o = new JSONObject(true);
		o.put("userId", u.userId);
		o.put("telephone", u.telephone);
		o.putAll(u.info);
		o.put("oUrl", u.oUrl);
		o.put("level", u.level);
		o.put("mateStatus", u.mateStatus);
		o.put("mateUserId", u.mateUserId);
		boolean vip = u.vipStop > System.currentTimeMillis();
		o.put("vip", vip ? 1 : 0);
		o.put("vipStopTime", vip ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.vipStop)) : "");
		if (u == viewer) {
			o.put("money", u.money);
			o.put("weChatOpenId", u.weChatOpenId);
			o.put("invitaionCode", u.invitaionCode);
		} else {
			o.put("friends", attentionJson(viewer.userId, u.userId));
		}
		return o;
	}

	/** Moves Ub: a negative count takes from the user, refused when the balance is short. */
	void bill(User u, int count, String desc) {
		if (u.money + count < 0) {
			throw refuse("U币余额不足");
		}
		u.money += count;
		JSONObject b = new JSONObject(true);
		b.put("billCode", nextId());
		b.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		b.put("billDesc", desc);
		b.put("payCount", count);
		u.bills.add(0, b);
	}

	/** One page of a newest-first list: the items after the one whose key equals cursor. */
	static JSONArray page(List<JSONObject> list, String key, String cursor, int pageSize) {
		int from = 0;
		if (cursor != null && !cursor.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				if (cursor.equals(list.get(i).getString(key))) {
					from = i + 1;
				}
			}
		}
		JSONArray out = new JSONArray();
		for (int i = from; i < list.size() && out.size() < pageSize; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
