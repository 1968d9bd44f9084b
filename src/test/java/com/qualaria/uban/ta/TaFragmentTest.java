/*
 * Drives the Ta tab inside a Robolectric MainActivity against a local API server, for a user who
 * has not bought the mate service, one who has, and one already paired. Shared helpers here create
 * users over HTTP, buy goods, mark users as looking and run the app's profile syncs; TaGreetTest
 * and TaSearchTest import them statically. The static srv must be set in each class's setUp before
 * buy runs, because buy marks orders paid through it. Each test prepares server data first, then
 * logs in, then builds the activity, since the tab reads the logged-in user as it is created.
 */
package com.qualaria.uban.ta;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.*;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.xmpp.CoreService;
import com.qualaria.uban.xmpp.Prosody;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;

import static com.qualaria.uban.TestEnv.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** T1: the Ta tab by level and mate status, the status dialog, the advert, the mate's last message, the guide. */
@RunWith(RobolectricTestRunner.class)
public class TaFragmentTest {
	/**
	 * Static so the helpers and the other test classes reach the same server; each setUp, here or
	 * in the importing classes, assigns it anew before any buy call.
	 */
	static ApiServer srv;
	/**
	 * Only the paired test uses it, starting the XMPP login by hand.
	 */
	static CoreService service;

	@Before
	public void setUp() throws Exception {
		srv = TestEnv.pointAppAtServer();
		service = TestEnv.bindCoreService();
	}

	/**
	 * Puts the token pair first, so post("x", t, "a", "1") sends access_token=t, a=1; with no
	 * pairs it sends only the token.
	 */
	static JSONObject post(String path, String token, String... kv) throws Exception {
		String[] a = new String[kv.length + 2];
		a[0] = "access_token";
		a[1] = token;
		System.arraycopy(kv, 0, a, 2, kv.length);
		return TestEnv.post(path, a);
	}

	/** A new user with that profile; its login data. */
	static JSONObject user(String phone, String... profile) throws Exception {
		// Every user in these tests shares this password, and loginAs and the XMPP logins repeat
		// it.
		TestEnv.createUser(phone, "123456");
		// The login call takes the MD5 of the password, not the plain text.
		JSONObject d = TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("123456"))
				.getJSONObject("data");
		// With no profile pairs this sends only the token, so the profile stays as createUser left
		// it.
		post("user/update", d.getString("access_token"), profile);
		return d;
	}

	/** Buys goods (G1 the mate service, U1 Ub), paid through the billing stand-in. */
	static void buy(String token, String goods, int count) throws Exception {
		// Creates the order and then marks its orderId paid on the server, so the goods are owned
		// as soon as this returns.
		srv.markOrderPaid(post("order/addWxPay", token, "goodsId", goods, "goodsCount", "" + count)
				.getJSONObject("data").getString("orderId"));
	}

	/**
	 * Buying G1 comes first, since the status change relies on owning the mate service; returns
	 * the token for further calls.
	 */
	static String looking(JSONObject u) throws Exception {
		String t = u.getString("access_token");
		buy(t, "G1", 1);
		post("mate/greeting/changestatus", t, "greetStatus", "1");
		return t;
	}

	/**
	 * The user held by the app after loginAs, refreshed only as sync runs UserInfoGetService.
	 */
	static User me() {
		return MyApplication.getInstance().getLoginUser();
	}

	/** Runs the user syncs the app started (Robolectric runs no service) until the condition holds. */
	static void sync(Callable<Boolean> until) throws Exception {
		TestEnv.waitUntil(() -> {
			// Drains every start request queued since the last poll; requests for other services
			// are dropped, not run.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				// Only the profile sync is executed, by hand, through handleIntent on the calling
				// thread.
				if (UserInfoGetService.class.getName().equals(i.getComponent().getClassName())) {
					Robolectric.buildIntentService(UserInfoGetService.class, i).handleIntent();
				}
			}
			// Checked after each drain, so a sync started by the previous round is run on the next
			// poll.
			return until.call();
		});
	}

	static View taTab(MainActivity main) {
		// The tab is found by its fragment tag, so MainActivity must already have added it, which
		// setup does.
		return main.getSupportFragmentManager().findFragmentByTag("tab_ta").getView();
	}

	static int icon(View tab, int id) {
		// Compares the resource id the icon's drawable was created from, not its pixels.
		return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Opens the status dialog from the icon, checks its message, then confirms; the message tells
	 * which change the click requests.
	 */
	static void confirmStatus(View tab, String message) {
		tab.findViewById(R.id.img_status).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.message)).getText().toString());
		d.findViewById(R.id.sure).performClick();
	}

	@Test
	public void levelOneOpensAndClosesLookingWithGuideAndAdvert() throws Exception {
		// Buying G1 without turning on looking gives a level-one user whose status starts closed.
		buy(user("13981000001", "nickName", "阿甲").getString("access_token"), "G1", 1);
		TestEnv.loginAs("13981000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = taTab(main);
		// The guide dialog is the latest one on first start; tv_open closes it before the tab is
		// checked.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_open).performClick();// the guide
		assertEquals(R.drawable.ic_status_closed, icon(tab, R.id.img_status));

		View ad = tab.findViewById(R.id.ad_bottom);
		// The advert loads asynchronously, so the test waits for the view before clicking.
		TestEnv.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		// The click starts an intent whose data is the advert image's URL on the server.
		assertTrue(TestEnv.nextStarted(main).getDataString().endsWith("files/advert.png"));

		// Confirming from the closed state asks to open looking; the server answer comes as the
		// operate_success toast.
		confirmStatus(tab, main.getString(R.string.ta_open_alert));
		TestEnv.waitUntil(() -> main.getString(R.string.operate_success).equals(toast()));
		// The mate status reaches the app only through a profile sync, so the icon is checked
		// after it.
		sync(() -> me().getMateStatus() == 1);
		assertEquals(R.drawable.ic_status_looking, icon(tab, R.id.img_status));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.viewpager).getVisibility());

		confirmStatus(tab, main.getString(R.string.ta_close_alert));
		sync(() -> me().getMateStatus() == 0);
		assertEquals(View.GONE, tab.findViewById(R.id.viewpager).getVisibility());

		// Counting shown dialogs before a second start proves the second start shows none, so the
		// guide is not shown again.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());// the guide shows once
	}

	@Test
	public void levelZeroShowsNothingAndCannotOpen() throws Exception {
		// No goods are bought, so this user stays at level zero.
		TestEnv.createUser("13981000002", "123456");
		TestEnv.loginAs("13981000002", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = taTab(main);
		Dialog d = ShadowDialog.getLatestDialog();
		// Either no dialog was shown at all, or the latest one is not the guide.
		assertTrue(d == null || d.findViewById(R.id.tv_open) == null);
		assertEquals(View.GONE, tab.findViewById(R.id.viewpager).getVisibility());

		confirmStatus(tab, main.getString(R.string.ta_open_alert));
		// The status dialog still opens, but the server refuses, shown as the operate_fail toast.
		TestEnv.waitUntil(() -> main.getString(R.string.operate_fail).equals(toast()));
	}

	@Test
	public void pairedShowsMateAndLastMessageThenSeparates() throws Exception {
		Prosody.start();// the accounts get their XMPP accounts
		JSONObject b = user("13981000004", "nickName", "阿乙", "sex", "0");
		// B is looking, so A's greeting can be accepted; A is never set to looking.
		String ta = user("13981000003").getString("access_token"), tb = looking(b), bId = b.getString("userId");
		// Both sides buy 100 Ub, since greeting and accepting each need Ub, as TaGreetTest shows
		// for a user without any.
		buy(ta, "U1", 100);
		buy(ta, "G1", 1);
		buy(tb, "U1", 100);
		post("mate/greet", ta, "toUserId", bId);
		// B accepts the newest greeting in B's list, A's, which pairs the two on the server.
		post("mate/greeting/accept", tb, "greetingId",
				post("mate/greeting/getlist", tb).getJSONArray("data").getJSONObject(0).getString("greetId"));
		TestEnv.loginAs("13981000003", "123456");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = taTab(main);
		TextView taName = (TextView) tab.findViewById(R.id.txt_name_ta);
		// The mate's nickname appears only after a sync has fetched the pairing.
		sync(() -> "阿乙".equals(taName.getText().toString()));
		assertEquals(R.drawable.ic_status_loving, icon(tab, R.id.img_status));

		// the mate's chat messages over XMPP: the shown tab takes the last one and the unread count
		service.onStartCommand(CoreService.getIntent(service, me().getUserId(), Md5Util.toMD5("123456"), ""), 0, 1);
		// The chat messages can be received only once the service's XMPP session is authenticated.
		TestEnv.waitUntil(service::isAuthenticated);
		// The mate logs in under the resource "test", which is not the app's own resource.
		XMPPTCPConnection mate = Prosody.client(bId, "123456", "test");
		mate.sendPacket(Prosody.chat(bId, me().getUserId(), "你好"));
		mate.sendPacket(Prosody.chat(bId, me().getUserId(), "晚上好"));
		TextView content = (TextView) tab.findViewById(R.id.content_tv);
		TextView unread = (TextView) tab.findViewById(R.id.num_tv);
		TestEnv.waitUntil(() -> {
			// Each poll advances the main looper by 200 ms, so the delayed display can happen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));// it shows 200 ms late
			return "晚上好".equals(content.getText().toString()) && "2".equals(unread.getText().toString());
		});
		mate.disconnect();
		// The mate's row opens the chat with them.
		tab.findViewById(R.id.low_ta).performClick();
		assertTrue(TestEnv.nextStarted(main).getComponent().getClassName().endsWith("ChatActivity"));
		tab.findViewById(R.id.avatar_ta).performClick();
		// The mate's avatar opens a profile whose type extra is 4.
		assertEquals(4, TestEnv.nextStarted(main).getIntExtra("type", 0));

		// In the paired state the same status icon asks to separate, and its message names the
		// mate.
		confirmStatus(tab, main.getString(R.string.ta_remove_alert, "阿乙"));
		sync(() -> me().getMateStatus() == 0);
		assertEquals(View.GONE, tab.findViewById(R.id.low_ta).getVisibility());
		// The server clears the mate on B's side too, so separating affects both users.
		assertEquals("", post("user/get", tb, "userId", bId).getJSONObject("data").getString("mateUserId"));
	}
}
