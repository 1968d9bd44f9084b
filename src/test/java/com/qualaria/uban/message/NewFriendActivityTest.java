/*
 * Tests the friend-request flow through AddFriendActivity and NewFriendActivity. The first test
 * plays both users on one device: login() switches the stored account and restarts CoreService
 * with it. a's request therefore reaches b only on b's next login, and b's answer reaches a only
 * on a's next login. The second test does not start Prosody and checks server-side outcomes of two
 * replies: a request to a user who blacklisted a fails, and answering b's follow makes them
 * friends. The private helpers fetch users and tokens from the API and build activities with their
 * queued work already run.
 */
package com.qualaria.uban.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.db.dao.NewFriendDao;
import com.qualaria.uban.sp.UserSp;
import com.qualaria.uban.ui.cardcast.AddFriendActivity;
import com.qualaria.uban.ui.message.NewFriendActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.xmpp.CoreService;
import com.qualaria.uban.xmpp.Prosody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.qualaria.uban.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** F2: a friend request from one user to another over prosody, listed, answered; both are friends then. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

	@Test
	public void requestAnsweredMakesFriends() throws Exception {
		TestEnv.pointAppAtServer();
		Prosody.start();
		String a = TestEnv.createUser("13954000001", "123456");
		String b = TestEnv.createUser("13954000002", "123456");
		CoreService service = TestEnv.bindCoreService();
		login(service, "13954000001");
		TestEnv.waitUntil(service::isAuthenticated);

		AddFriendActivity add = open(AddFriendActivity.getInstance(service, user(b), true));
		add.findViewById(R.id.btn_go).performClick();
		// With no intimacy radio chosen, pressing the button only shows this toast.
		assertEquals("请先选择好友亲密度！", toast());
		((EditText) add.findViewById(R.id.edt_reason)).setText("我是安");
		((RadioGroup) add.findViewById(R.id.rg_type)).check(R.id.radioPB);
		add.findViewById(R.id.btn_go).performClick();
		// The screen finishes itself once the request succeeds, so its toast is read only after
		// that.
		TestEnv.waitUntil(add::isFinishing);
		assertEquals("关注成功", toast());
		// a keeps its own copy of the sent request: type 500, state 1.
		NewFriendMessage sent = NewFriendDao.getInstance().getAllNewFriendMessages(a).get(0);
		assertEquals(500, sent.getType());
		assertEquals(1, sent.getState());

		// b logs in on this phone: the request (503, then 500 with the reason) came while b was offline
		login(service, "13954000002");
		// Both messages arrived while b was offline, yet the list must settle on a single row
		// whose type is 500.
		TestEnv.waitUntil(() -> requests(b).size() == 1 && requests(b).get(0).getType() == 500);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新朋友邀请", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent reads the intent inside the PendingIntent without firing it.
		Intent list = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		NewFriendActivity newFriends = Robolectric.buildActivity(NewFriendActivity.class, list).setup().get();
		// The row shows the requester's id, the reason typed by a, and the answer button.
		assertEquals("[" + a + "] [我是安] [回应]", TestEnv.screenText(newFriends.findViewById(R.id.new_friend_list)));
		newFriends.findViewById(R.id.new_friend_answer).performClick();
		// The answer button starts AddFriendActivity; nextStarted fetches that intent and open
		// builds the screen from it.
		AddFriendActivity answer = open(TestEnv.nextStarted(newFriends));
		((RadioGroup) answer.findViewById(R.id.rg_type)).check(R.id.radioGood);
		answer.findViewById(R.id.btn_go).performClick();
		TestEnv.waitUntil(answer::isFinishing);
		assertEquals("已同意", toast());
		// After agreeing, b's local row for a holds status 2.
		assertEquals(2, FriendDao.getInstance().getFriend(b, a).getStatus());

		// a again: the answer (501) makes b a friend on a's side too
		login(service, "13954000001");
		// a's friend row for b only appears once a's login has delivered b's answer.
		TestEnv.waitUntil(() -> FriendDao.getInstance().getFriend(a, b) != null);
		assertEquals(2, FriendDao.getInstance().getFriend(a, b).getStatus());
		// a's first stored request now reads type 501 and state 2.
		assertEquals(501, requests(a).get(0).getType());
		assertEquals(2, requests(a).get(0).getState());
		service.logout();
	}

	/** The reply's type decides: friends already following back (2) or a refusal (5); answering a follow (type 0). */
	@Test
	public void repliesByType() throws Exception {
		TestEnv.pointAppAtServer();
		String a = TestEnv.createUser("13954000003", "123456");
		String b = TestEnv.createUser("13954000004", "123456");
		String c = TestEnv.createUser("13954000005", "123456");
		// b follows a, and c blacklists a, both through the API with their own tokens.
		TestEnv.post("friends/attention/add", "access_token", token("13954000004"), "toUserId", a);
		TestEnv.post("friends/blacklist/add", "access_token", token("13954000005"), "toUserId", a);
		TestEnv.loginAs("13954000003", "123456");
		TestEnv.bindCoreService();

		AddFriendActivity add = open(AddFriendActivity.getInstance(MyApplication.getInstance(), user(c), true));
		((RadioGroup) add.findViewById(R.id.rg_type)).check(R.id.radioNod);
		add.findViewById(R.id.btn_go).performClick();
		// A failed request does not finish the screen, so the test waits for any toast instead.
		TestEnv.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("关注失败", toast());
		assertFalse(add.isFinishing());

		// b's follow (503) answered: friends (508)
		NewFriendMessage follow = new NewFriendMessage("{\"type\":503,\"fromUserId\":\"" + b + "\",\"toUserId\":\"" + a + "\"}");
		AddFriendActivity answer = open(AddFriendActivity.getInstance(MyApplication.getInstance(), follow, false, 0));
		((RadioGroup) answer.findViewById(R.id.rg_type)).check(R.id.radioClose);
		answer.findViewById(R.id.btn_go).performClick();
		TestEnv.waitUntil(answer::isFinishing);
		assertEquals("添加好友成功", toast());
		// Answering b's follow is recorded locally as type 508.
		assertEquals(508, requests(a).get(0).getType());
		assertEquals(2, FriendDao.getInstance().getFriend(a, b).getStatus());
		// The server's attention list for a now contains b's id.
		assertTrue(TestEnv.post("friends/attention/list", "access_token", UserSp.getInstance(answer).getAccessToken())
				.getJSONArray("data").toJSONString().contains(b));
	}

	/**
	 * Returns every stored new-friend message for the user; the tests read index 0 as the first.
	 */
	private static List<NewFriendMessage> requests(String userId) {
		return NewFriendDao.getInstance().getAllNewFriendMessages(userId);
	}

	/** Logs the app in as that account and hands CoreService the login the app starts it with. */
	private static void login(CoreService service, String phone) throws Exception {
		TestEnv.loginAs(phone, "123456");
		UserSp sp = UserSp.getInstance(service);
		// The stored user id and password go into the same start intent the app builds, with flags
		// 0 and start id 1.
		service.onStartCommand(CoreService.getIntent(service, sp.getUserId(), sp.getPassword(), ""), 0, 1);
	}

	private static String token(String phone) throws Exception {
		// Logs in through the API with the MD5 of the shared test password and returns only the
		// token.
		return TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("123456"))
				.getJSONObject("data").getString("access_token");
	}

	/** The user as the server's user/get gives it (a profile screen hands this on). */
	private static User user(String userId) throws Exception {
		// Uses the app's current token, so the app must already be logged in.
		return JSON.parseObject(TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken(),
				"userId", userId).getString("data"), User.class);
	}

	private static AddFriendActivity open(Intent intent) {
		// setup runs the lifecycle through resume; idle then drains the main looper so posted work
		// has run before views are read.
		AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();
		TestEnv.idle();
		return activity;
	}
}
