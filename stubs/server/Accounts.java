/*
 * A stand-in of the app's API server, for tests and the start: accounts (register, log in, passwords,
 * bindings, invite codes, share points), users, friends and attention, and the version check.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

final class Accounts {
	private static final String REGISTER = "register";
	private static final String RESET = "reset";
	private static final String BIND = "bind";
	private static final long CODE_VALID_MS = 10 * 60 * 1000;
	/** Ub a share earns, once a day for each share type */
	private static final int SHARE_REWARD = 5;

	private final Store store;
	private int versionCode = 1;
	private String updateUrl = "";
	private boolean forceUpdate;

	Accounts(Store store) {
		this.store = store;
	}

	void setVersion(int versionCode, String updateUrl, boolean forceUpdate) {
		this.versionCode = versionCode;
		this.updateUrl = updateUrl;
		this.forceUpdate = forceUpdate;
	}

	void register(Map<String, ApiServer.Handler> r) {
		r.put("/basic/randcode/getVerifiCodeReg", q -> sendCode(q, REGISTER));
		r.put("/basic/randcode/getVerifiCodeResetPwd", q -> sendCode(q, RESET));
		r.put("/basic/randcode/getVerifiCodeBindMobile", q -> sendCode(q, BIND));
		r.put("/user/register1", this::register1);
		r.put("/user/weChatRegister1", this::weChatRegister1);
		r.put("/user/register2", this::register2);
		r.put("/user/register3", this::register3);
		r.put("/user/login", this::login);
		r.put("/user/loginByWeChat", this::loginByWeChat);
		r.put("/user/login/auto", q -> loginResult(q.me(), q.token()));
		r.put("/user/password/reset", this::passwordReset);
		r.put("/user/password/update", this::passwordUpdate);
		r.put("/user/mobile/bind", this::bindPhone);
		r.put("/user/wechat/bind", this::bindWeChat);
		r.put("/user/invitaioncode/bind", this::bindInvite);
		r.put("/user/invitaioncode/shared", this::sharePoint);
		r.put("/user/get", this::getUser);
		r.put("/user/update", this::update);
		r.put("/user/search", this::search);
		r.put("/basic/software/version/get", q -> version());
		r.put("/friends/attention/add", this::attentionAdd);
		r.put("/friends/attention/delete", this::attentionDelete);
		r.put("/friends/attention/list", this::attentionList);
		r.put("/friends/delete", this::friendDelete);
		r.put("/friends/blacklist/add", this::blacklistAdd);
		r.put("/friends/blacklist/delete", this::blacklistDelete);
		r.put("/friends/remark", this::remark);
	}

	private static String phone(ApiServer.Req q) {
		String phone = q.p("telephone");
		if (phone.isEmpty()) {
			throw Store.refuse("请输入手机号");
		}
		if (!phone.matches("1\\d{10}")) {
			throw Store.refuse("手机号格式不正确");
		}
		return phone;
	}

	/** Makes a 6-digit auth code for the phone and writes it to the log in place of an SMS. */
	private Object sendCode(ApiServer.Req q, String purpose) {
		String phone = phone(q);
		Store.User owner = store.byPhone(phone);
		if (REGISTER.equals(purpose) && owner != null) {
			throw Store.refuse("该手机号已注册");
		}
		if (RESET.equals(purpose) && owner == null) {
			throw Store.refuse("该手机号未注册");
		}
		if (BIND.equals(purpose) && owner != null) {
			throw Store.refuse("该手机号已被绑定");
		}
		String code = String.valueOf(100000 + store.random.nextInt(900000));
		store.authCodes.put(phone, new Store.AuthCode(purpose, code, System.currentTimeMillis()));
		System.out.println("auth code for " + phone + ": " + code);
		return null;
	}

	/** Checks the code sent for this phone and purpose; a matching code is used up. */
	private void checkCode(String phone, String purpose, String code) {
		Store.AuthCode a = store.authCodes.get(phone);
		if (code.isEmpty()) {
			throw Store.refuse("请输入验证码");
		}
		if (a == null || !a.purpose.equals(purpose) || !a.code.equals(code)) {
			throw Store.refuse("验证码错误");
		}
		if (System.currentTimeMillis() - a.time > CODE_VALID_MS) {
			throw Store.refuse("验证码已过期");
		}
		store.authCodes.remove(phone);
	}

	/** The stand-in of WeChat's code-for-openid exchange: one code stands for one WeChat account. */
	private static String openId(ApiServer.Req q) {
		return "wx" + Store.md5(q.need("weChatCode")).substring(0, 16);
	}

	private JSONObject loginResult(Store.User u, String token) {
		JSONObject o = new JSONObject(true);
		o.put("userId", u.userId);
		o.put("access_token", token);
		o.put("user", store.userJson(u, u));
		return o;
	}

	private Object register1(ApiServer.Req q) {
		String phone = phone(q);
		if (store.byPhone(phone) != null) {
			throw Store.refuse("该手机号已注册");
		}
		checkCode(phone, REGISTER, q.p("verifiCode"));
		Store.User u = store.newUser();
		u.telephone = phone;
		return loginResult(u, store.newToken(u));
	}

	private Object weChatRegister1(ApiServer.Req q) {
		String openId = openId(q);
		if (store.byOpenId(openId) != null) {
			throw Store.refuse("该微信已注册，请直接登录");
		}
		Store.User u = store.newUser();
		u.weChatOpenId = openId;
		return loginResult(u, store.newToken(u));
	}

	/** Step 2 sets the password (md5 from the app). */
	private Object register2(ApiServer.Req q) {
		Store.User u = q.me();
		String old = u.password;
		u.password = q.need("password").toLowerCase();
		store.xmpp.setPassword(u.userId, old, u.password);
		return loginResult(u, q.token());
	}

	/** Step 3 sets the basic info: the same fields as user/update. */
	private Object register3(ApiServer.Req q) {
		Store.User u = q.me();
		applyProfile(u, q);
		return loginResult(u, q.token());
	}

	private Object login(ApiServer.Req q) {
		String phone = phone(q);
		Store.User u = store.byPhone(phone);
		if (u == null) {
			throw Store.refuse("该手机号未注册");
		}
		if (u.password == null || !u.password.equalsIgnoreCase(q.p("password"))) {
			throw Store.refuse("密码错误");
		}
		return loginResult(u, store.newToken(u));
	}

	private Object loginByWeChat(ApiServer.Req q) {
		Store.User u = store.byOpenId(openId(q));
		if (u == null) {
			throw Store.refuse("该微信未注册");
		}
		return loginResult(u, store.newToken(u));
	}

	/** newPassword comes md5'd, as everywhere else; the user has to log in again afterwards. */
	private Object passwordReset(ApiServer.Req q) {
		String phone = phone(q);
		Store.User u = store.byPhone(phone);
		if (u == null) {
			throw Store.refuse("该手机号未注册");
		}
		String password = q.need("newPassword").toLowerCase();
		checkCode(phone, RESET, q.p("verifiCode"));
		String old = u.password;
		u.password = password;
		store.xmpp.setPassword(u.userId, old, u.password);
		store.dropTokens(u);
		return null;
	}

	/** Both passwords come md5'd; the user has to log in again afterwards. */
	private Object passwordUpdate(ApiServer.Req q) {
		Store.User u = q.me();
		if (u.password == null || !u.password.equalsIgnoreCase(q.p("oldPassword"))) {
			throw Store.refuse("原密码错误");
		}
		String old = u.password;
		u.password = q.need("newPassword").toLowerCase();
		store.xmpp.setPassword(u.userId, old, u.password);
		store.dropTokens(u);
		return null;
	}

	private Object bindPhone(ApiServer.Req q) {
		Store.User u = q.me();
		String phone = phone(q);
		Store.User owner = store.byPhone(phone);
		if (owner != null && owner != u) {
			throw Store.refuse("该手机号已被绑定");
		}
		checkCode(phone, BIND, q.p("verifiCode"));
		u.telephone = phone;
		return null;
	}

	private Object bindWeChat(ApiServer.Req q) {
		Store.User u = q.me();
		String openId = openId(q);
		Store.User owner = store.byOpenId(openId);
		if (owner != null && owner != u) {
			throw Store.refuse("该微信已绑定其他账号");
		}
		u.weChatOpenId = openId;
		return null;
	}

	/** An invitation code is the inviter's user id (the invite text carries it); it is bound once. */
	private Object bindInvite(ApiServer.Req q) {
		Store.User u = q.me();
		String code = q.need("invitationCode");
		if (!u.invitaionCode.isEmpty()) {
			throw Store.refuse("已绑定过邀请码");
		}
		if (code.equals(u.userId)) {
			throw Store.refuse("不能绑定自己的邀请码");
		}
		if (!store.users.containsKey(code)) {
			throw Store.refuse("邀请码无效");
		}
		u.invitaionCode = code;
		return null;
	}

	/** A share earns SHARE_REWARD Ub once a day per share type; data.reward is empty after that. */
	private Object sharePoint(ApiServer.Req q) {
		Store.User u = q.me();
		String key = q.i("sharedType", 1) + ":" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		JSONObject o = new JSONObject();
		if (u.shared.add(key)) {
			store.bill(u, SHARE_REWARD, "分享奖励");
			o.put("reward", String.valueOf(SHARE_REWARD));
		} else {
			o.put("reward", "");
		}
		return o;
	}

	private Object getUser(ApiServer.Req q) {
		Store.User me = q.me();
		String id = q.p("userId");
		return store.userJson(id.isEmpty() ? me : store.user(id), me);
	}

	private Object update(ApiServer.Req q) {
		Store.User u = q.me();
		applyProfile(u, q);
		return store.userJson(u, u);
	}

	/** Sets each profile field the request carries. */
	private static void applyProfile(Store.User u, ApiServer.Req q) {
		for (String f : Store.STRING_FIELDS) {
			if (q.params.containsKey(f)) {
				u.info.put(f, q.p(f));
			}
		}
		for (String f : Store.INT_FIELDS) {
			if (q.params.containsKey(f)) {
				u.info.put(f, q.i(f, -1));
			}
		}
		if (q.params.containsKey(Store.LONG_FIELD)) {
			try {
				u.info.put(Store.LONG_FIELD, Long.parseLong(q.p(Store.LONG_FIELD)));
			} catch (NumberFormatException e) {
				throw Store.refuse("参数错误：" + Store.LONG_FIELD);
			}
		}
	}

	/** Users whose id or phone equals the keyword, or whose nickname contains it. */
	private Object search(ApiServer.Req q) {
		Store.User me = q.me();
		String key = q.need("keyword");
		JSONArray out = new JSONArray();
		for (Store.User u : store.users.values()) {
			if (u != me && (key.equals(u.userId) || key.equals(u.telephone)
					|| u.info.getString("nickName").contains(key))) {
				out.add(store.userJson(u, me));
			}
		}
		return out;
	}

	private Object version() {
		JSONObject o = new JSONObject(true);
		o.put("versionCode", versionCode);
		o.put("updateUrl", updateUrl);
		o.put("isForceUpdate", forceUpdate ? 1 : 0);
		return o;
	}

	private Store.User other(ApiServer.Req q, Store.User me) {
		Store.User to = store.user(q.need("toUserId"));
		if (to == me) {
			throw Store.refuse("不能对自己操作");
		}
		return to;
	}

	/** type 1 followed, 2 now friends, 3 already following, 4 already friends, 5 refused (blacklisted by them) */
	private Object attentionAdd(ApiServer.Req q) {
		Store.User me = q.me();
		Store.User to = other(q, me);
		JSONObject o = new JSONObject(true);
		if (store.rel(to.userId, me.userId).black) {
			o.put("type", 5);
			return o;
		}
		Store.Relation r = store.rel(me.userId, to.userId);
		boolean already = r.follow && !r.black;
		r.follow = true;
		r.black = false;
		boolean mutual = store.rel(to.userId, me.userId).follow;
		o.put("type", mutual ? (already ? 4 : 2) : (already ? 3 : 1));
		return o;
	}

	private Object attentionDelete(ApiServer.Req q) {
		Store.User me = q.me();
		store.rel(me.userId, other(q, me).userId).follow = false;
		return null;
	}

	/** Everyone the user follows or has blacklisted, as AttentionUser records. */
	private Object attentionList(ApiServer.Req q) {
		Store.User me = q.me();
		JSONArray out = new JSONArray();
		for (Store.User u : store.users.values()) {
			if (u != me && store.status(me.userId, u.userId) != 0) {
				out.add(store.attentionJson(me.userId, u.userId));
			}
		}
		return out;
	}

	/** Ends the friendship both ways. */
	private Object friendDelete(ApiServer.Req q) {
		Store.User me = q.me();
		Store.User to = other(q, me);
		store.rel(me.userId, to.userId).follow = false;
		store.rel(to.userId, me.userId).follow = false;
		return null;
	}

	private Object blacklistAdd(ApiServer.Req q) {
		Store.User me = q.me();
		store.rel(me.userId, other(q, me).userId).black = true;
		return null;
	}

	/** data is the AttentionUser record after the removal (status 0, 1 or 2). */
	private Object blacklistDelete(ApiServer.Req q) {
		Store.User me = q.me();
		Store.User to = other(q, me);
		store.rel(me.userId, to.userId).black = false;
		return store.attentionJson(me.userId, to.userId);
	}

	private Object remark(ApiServer.Req q) {
		Store.User me = q.me();
		store.rel(me.userId, other(q, me).userId).remark = q.p("remarkName");
		return null;
	}
}
