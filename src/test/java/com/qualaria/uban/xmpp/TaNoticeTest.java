/*
 * Two Robolectric tests drive the app against the local API server and Prosody, and check how
 * pushes from the server reach it. Each test creates users through HTTP, logs the app in as one
 * user and gets its CoreService authenticated on Prosody. It then acts as the other user through
 * the API and waits for notifications and stored notices. pointAppAtServer and Prosody.start must
 * come before any user is created. The helpers read state back: notices from the DAO, user fetches
 * from recorded service starts, and the options menu rebuilt on demand.
 */
package com.qualaria.uban.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.TaNotice;
import com.qualaria.uban.db.dao.TaNoticeDao;
import com.qualaria.uban.service.UserInfoGetService;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.ui.ta.TaMailBoxActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.view.PullToRefreshSlideListView;
import com.roamer.slidelistview.SlideListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** T5: the server's greet pushes over XMPP become notices, listed, deleted, with the Ta tab's unread mark. */
@RunWith(RobolectricTestRunner.class)
public class TaNoticeTest {

	@Test
	public void greetPushesBecomeNotices() throws Exception {
		// The returned server is kept so that lookingWithUb can mark orders paid.
		ApiServer server = TestEnv.pointAppAtServer();
		Prosody.start();
		String a = TestEnv.createUser("13953000001", "123456");
		String b = TestEnv.createUser("13953000002", "123456");
		// The token a gets here is discarded; ta is read from the app after loginAs instead.
		lookingWithUb(server, "13953000001", "小安");
		String tb = lookingWithUb(server, "13953000002", "小北");
		TestEnv.loginAs("13953000001", "123456");
		String ta = MyApplication.getInstance().getToken();
		CoreService service = TestEnv.bindCoreService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Hands over the recorded start that carries the credentials; the service then logs in to
		// Prosody, which the next line waits for.
		Prosody.startCoreService(service);
		TestEnv.waitUntil(service::isAuthenticated);
		// Before any push arrives, the unread mark is hidden.
		assertFalse(menu(main).findItem(R.id.ta_notice_d).isVisible());

		// b greets a through the API. The server's XMPP push must produce exactly one notification
		// and one stored notice for a.
		TestEnv.post("mate/greet", "access_token", tb, "toUserId", a);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		TestEnv.waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		assertEquals(1, notices(a).size());
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("收到一条觅缘消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getIntExtra defaults to 0, so the assertion that follows proves the intent carries tab 1
		// explicitly.
		Intent mailbox = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TaMailBoxActivity.class.getName(), mailbox.getComponent().getClassName());
		assertEquals(1, mailbox.getIntExtra(TaMailBoxActivity.KEY_TAB, 0));
		assertTrue(menu(main).findItem(R.id.ta_notice_d).isVisible());

		// a's greetings to b: read, rejected; then accepted, and b separates
		TestEnv.post("mate/greet", "access_token", ta, "toUserId", b);
		// Index 0 of getlist is taken to be the greeting just sent, both here and after the second
		// greet.
		String greet = TestEnv.post("mate/greeting/getlist", "access_token", tb).getJSONArray("data")
				.getJSONObject(0).getString("greetId");
		TestEnv.post("mate/greeting/read", "access_token", tb, "greetingId", greet);
		TestEnv.post("mate/greeting/reject", "access_token", tb, "greetingId", greet);
		TestEnv.post("mate/greet", "access_token", ta, "toUserId", b);
		greet = TestEnv.post("mate/greeting/getlist", "access_token", tb).getJSONArray("data")
				.getJSONObject(0).getString("greetId");
		TestEnv.post("mate/greeting/accept", "access_token", tb, "greetingId", greet);
		// After this call a should hold 5 notices: b's greeting, then the read, the reject, the
		// accept and this separation. a's own greetings to b add none for a.
		TestEnv.post("mate/separate", "access_token", tb);
		// 674 and 676 change the user: fetched again (the first fetch is the start's)
		TestEnv.waitUntil(() -> notices(a).size() == 5 && userFetches(a) == 3);

		// The Ta tab's menu item, reached through the activity's menu dispatch, opens the mailbox on
		// the notices, newest first; opening it clears the unread mark
		Shadows.shadowOf(main).clickMenuItem(R.id.ta_notice_d);
		// Takes the activity the click started and builds the mailbox from that same intent, so
		// its extras reach TaMailBoxActivity.
		Intent open = TestEnv.nextStarted(main);
		assertEquals(TaMailBoxActivity.class.getName(), open.getComponent().getClassName());
		TaMailBoxActivity box = Robolectric.buildActivity(TaMailBoxActivity.class, open)
				.setup().get();
		View list = box.findViewById(R.id.pull_refresh_list);
		// Newest first: the separation sits at the top and b's first greeting at the bottom. Each
		// row's delete text is stripped before comparing.
		String all = "[小北与你解除了觅缘关系] [小北接受了你的招呼] [小北拒绝了你的招呼] [小北查看了你的招呼] [小北向你打了招呼]";
		TestEnv.waitUntil(() -> TestEnv.screenText(list).replace(" [删除]", "").equals(all));
		assertFalse(menu(main).findItem(R.id.ta_notice_d).isVisible());
		// The newest one's slide button deletes it
		SlideListView rows = ((PullToRefreshSlideListView) list).getRefreshableView();
		// Adapter row 0 follows the header views, so the header count is the child index of the
		// newest notice. performClick fires the button without sliding the row open.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.delete_tv).performClick();
		// Lets the deletion's queued work run before the stored notices are counted.
		TestEnv.idle();
		assertEquals(4, notices(a).size());
		// The accept notice, the next newest, moves to the top.
		assertTrue(TestEnv.screenText(list).startsWith("[小北接受了你的招呼]"));
	}

	/**
	 * Counts recorded UserInfoGetService starts whose userId extra matches. Both the component's
	 * class name and the user must match, so starts for other users or other services are not
	 * counted.
	 */
	private static int userFetches(String userId) {
		int n = 0;
		for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			n += UserInfoGetService.class.getName().equals(i.getComponent().getClassName())
					&& userId.equals(i.getStringExtra("userId")) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Reads what the app stored for this user through its DAO, independent of what the screen
	 * shows.
	 */
	private static List<TaNotice> notices(String userId) {
		return TaNoticeDao.getInstance().getTaNotices(userId);
	}

	/**
	 * Invalidating and then idling rebuilds the menu, so item visibility reflects the current
	 * unread state rather than an earlier build.
	 */
	private static Menu menu(MainActivity main) {
		main.invalidateOptionsMenu();
		TestEnv.idle();
		return Shadows.shadowOf(main).getOptionsMenu();
	}

	/** Ub and the mate service bought (paid through the billing stand-in), a name, greetings open. */
	private static String lookingWithUb(ApiServer server, String phone, String nickName) throws Exception {
		// Logs in over the API with the md5 of the password, as the app does, so the test can act
		// as this user apart from the app.
		String token = TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("123456"))
				.getJSONObject("data").getString("access_token");
		// Two orders, 100 of U1 and one of G1, each marked paid directly on the server, so no
		// payment flow runs.
		server.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", token, "goodsId", "U1",
				"goodsCount", "100").getJSONObject("data").getString("orderId"));
		server.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", token, "goodsId", "G1")
				.getJSONObject("data").getString("orderId"));
		TestEnv.post("user/update", "access_token", token, "nickName", nickName);
		TestEnv.post("mate/greeting/changestatus", "access_token", token, "greetStatus", "1");
		return token;
	}

	/** Circle pushes (a comment on one's message, a friend's new message) notify, and make no notice. */
	@Test
	public void circlePushesNotify() throws Exception {
		TestEnv.pointAppAtServer();
		Prosody.start();
		String a = TestEnv.createUser("13953000003", "123456");
		String b = TestEnv.createUser("13953000004", "123456");
		// b follows a here, and a follows b after the app's login, so the follows go both ways.
		String tb = TestEnv.post("user/login", "telephone", "13953000004", "password", Md5Util.toMD5("123456"))
				.getJSONObject("data").getString("access_token");
		TestEnv.post("friends/attention/add", "access_token", tb, "toUserId", a);
		TestEnv.loginAs("13953000003", "123456");
		String ta = MyApplication.getInstance().getToken();
		TestEnv.post("friends/attention/add", "access_token", ta, "toUserId", b);
		CoreService service = TestEnv.bindCoreService();
		// Unlike the first test, the service is started directly through CoreService.getIntent,
		// with a's id, the md5 password and an empty third argument, and no MainActivity.
		service.onStartCommand(CoreService.getIntent(service, a, Md5Util.toMD5("123456"), ""), 0, 1);
		TestEnv.waitUntil(service::isAuthenticated);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The new message's id comes back as the response's data string and is used for b's
		// comment.
		String msg = TestEnv.post("b/circle/msg/add", "access_token", ta, "text", "今天天气好").getString("data");
		TestEnv.post("b/circle/msg/comment/add", "access_token", tb, "messageId", msg, "body", "是啊");
		TestEnv.waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("匿名", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("收到一条吐槽圈消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(FriendsCircleActivity.class.getName(),
				Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Clearing first means that size() == 1 below can only come from a new notification for
		// b's message.
		nm.cancelAll();
		TestEnv.post("b/circle/msg/add", "access_token", tb, "text", "我也发一条");
		TestEnv.waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		// Neither circle push is stored as a notice.
		assertTrue(notices(a).isEmpty());
		// Ends the service's XMPP session before the test returns.
		service.logout();
	}
}
