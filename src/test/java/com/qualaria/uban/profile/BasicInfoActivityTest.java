/*
 * Opens BasicInfoActivity as different viewers and checks its bottom button, rows, options menu
 * and mate icon. The static helpers and the server field are also statically imported by
 * FriendMenuTest and UserInfoGetServiceTest. Those classes assign server in their own setUp before
 * calling levelOne. friendOf creates two accounts, logs the app in as the first, and makes the
 * pair mutual followers through the API. open blocks until the bottom button is visible, which the
 * tests treat as the profile having loaded.
 */
package com.qualaria.uban.profile;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.ui.cardcast.AddFriendActivity;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.ui.me.BasicInfoEditActivity;
import com.qualaria.uban.ui.me.TypeTestResultActivity;
import com.qualaria.uban.ui.me.ValuesTestResultActivity;
import com.qualaria.uban.ui.message.ChatActivity;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.view.GuideView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F1: a profile as its viewer sees it: own, friend, stranger, blacklisted; rows by level; the mate icon. */
@RunWith(RobolectricTestRunner.class)
public class BasicInfoActivityTest {
	/**
	 * Static so the helpers used from other test classes reach the same instance; each setUp
	 * reassigns it.
	 */
	static ApiServer server;

	@Before
	public void setUp() throws Exception {
		// pointAppAtServer returns the API server the app talks to; levelOne and pay call
		// markOrderPaid on it.
		server = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
	}

	/** Another account's token (the app keeps its own). */
	static String token(String phone) throws Exception {
		return TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("123456"))
				.getJSONObject("data").getString("access_token");
	}

	static String myToken() {
		return MyApplication.getInstance().getToken();
	}

	static String me() {
		return MyApplication.getInstance().getLoginUser().getUserId();
	}

	/** Buys the mate service (level 1) for the account, paid through the billing stand-in's test call. */
	static void levelOne(String token) throws Exception {
		// Creates an order for goods G1 with the given token and marks it paid without any payment
		// step.
		server.markOrderPaid(TestEnv.post("order/addWxPay", "access_token", token, "goodsId", "G1")
				.getJSONObject("data").getString("orderId"));
	}

	/** Logs the app in as a new account and makes a friend (both follow) named 小白 with phone b; its id. */
	static String friendOf(String a, String b) throws Exception {
		// The friend's account is created first, but the app ends up logged in as a.
		String id = TestEnv.createUser(b, "123456");
		TestEnv.createUser(a, "123456");
		TestEnv.loginAs(a, "123456");
		// The nickname is set with b's own token. Then b follows a and a follows b, which the
		// other tests read as status 2.
		TestEnv.post("user/update", "access_token", token(b), "nickName", "小白");
		TestEnv.post("friends/attention/add", "access_token", token(b), "toUserId", me());
		TestEnv.post("friends/attention/add", "access_token", myToken(), "toUserId", id);
		return id;
	}

	static BasicInfoActivity open(String userId, int type) throws Exception {
		Intent i = new Intent(MyApplication.getInstance(), BasicInfoActivity.class).putExtra("type", type);
		final BasicInfoActivity a = Robolectric.buildActivity(BasicInfoActivity.class,
				userId == null ? i : i.putExtra("userId", userId)).setup().get();
		// The button's visibility is the only load signal; open does not return before it shows.
		TestEnv.waitUntil(() -> button(a).getVisibility() == View.VISIBLE);
		return a;
	}

	static Button button(BasicInfoActivity a) {
		return (Button) a.findViewById(R.id.next_step_btn);
	}

	static String started(BasicInfoActivity a) {
		return TestEnv.nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void friendShowsLevelOneRowsAndSendMessageOpensChat() throws Exception {
		String b = friendOf("13991000001", "13991000002");
		BasicInfoActivity a = open(b, BasicInfoActivity.TYPE_NORMAL);
		String screen = TestEnv.screenText(a.getWindow().getDecorView());
		// The screen text is passed as the failure message so a mismatch shows everything
		// rendered.
		assertTrue(screen, screen.startsWith("[有伴号] [" + b + "] [手机号] [13991000002] [昵称] [小白]"));
		assertEquals("发消息", button(a).getText().toString());
		button(a).performClick();
		Intent chat = TestEnv.nextStarted(a);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the Friend as the "friend" extra, the same path
		// ChatActivityTest uses.
		assertEquals(b, ((Friend) chat.getSerializableExtra("friend")).getUserId());
	}

	@Test
	public void ownStrangerAndBlacklistedProfiles() throws Exception {
		String c = TestEnv.createUser("13991000011", "123456");
		String d = TestEnv.createUser("13991000012", "123456");
		TestEnv.createUser("13991000013", "123456");
		TestEnv.loginAs("13991000013", "123456");

		BasicInfoActivity own = open(null, BasicInfoActivity.TYPE_NORMAL);
		assertEquals("我的资料", own.getSupportActionBar().getTitle());
		assertEquals("编辑资料", button(own).getText().toString());
		button(own).performClick();
		assertEquals(BasicInfoEditActivity.class.getName(), started(own));
		// Opening the editor also finishes the own-profile screen.
		assertTrue(own.isFinishing());

		BasicInfoActivity stranger = open(c, BasicInfoActivity.TYPE_NORMAL);
		assertEquals("加关注", button(stranger).getText().toString());
		button(stranger).performClick();
		assertEquals(AddFriendActivity.class.getName(), started(stranger));

		// Following d, then blacklisting d: the profile offers to remove it, which leaves the follow
		TestEnv.post("friends/attention/add", "access_token", myToken(), "toUserId", d);
		TestEnv.post("friends/blacklist/add", "access_token", myToken(), "toUserId", d);
		final BasicInfoActivity black = open(d, BasicInfoActivity.TYPE_NORMAL);
		assertEquals("移出黑名单", button(black).getText().toString());
		button(black).performClick();
		// After removal from the blacklist the button shows the waiting text; status is 1 both on
		// the server and locally.
		TestEnv.waitUntil(() -> "等待对方同意".equals(button(black).getText().toString()));
		assertEquals(1, TestEnv.post("user/get", "access_token", myToken(), "userId", d)
				.getJSONObject("data").getJSONObject("friends").getIntValue("status"));
		assertEquals(1, FriendDao.getInstance().getFriend(me(), d).getStatus());
		// Once off the blacklist, the menu offers adding again and hides removal.
		assertTrue(offered(black, R.id.add_blacklist) && !offered(black, R.id.remove_blacklist));
	}

	@Test
	public void levelTwoRowsOpenTestResultsAndMateIconShowsItsGuideOnce() throws Exception {
		String b = friendOf("13991000021", "13991000022");
		levelOne(myToken());
		levelOne(token("13991000022"));
		TestEnv.loginAs("13991000021", "123456");
		// b's test results are written through the API so rows 25 to 28 have data to act on.
		TestEnv.post("user/update", "access_token", token("13991000022"), "ultimateValues", "2,1,0,3",
				"temperamentTypes", "1,5");

		BasicInfoActivity a = open(b, BasicInfoActivity.TYPE_TA);
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// As the Ta with both accounts at level one, the list has 29 rows not counting headers.
		assertEquals(29, list.getAdapter().getCount() - list.getHeaderViewsCount());
		ImageView mate = (ImageView) a.findViewById(R.id.img_mate);
		assertEquals(View.VISIBLE, mate.getVisibility());
		// Before b changes greetStatus the icon is ic_love_out and the guide overlay is shown.
		assertEquals(R.drawable.ic_love_out, Shadows.shadowOf(mate.getDrawable()).getCreatedFromResId());
		assertTrue(guide(a) != null);
		// Rows 25-28: the tests' results; a row with no result opens nothing
		int[] rows = {25, 26, 27, 28};
		String[] opens = {ValuesTestResultActivity.class.getName(), null, TypeTestResultActivity.class.getName(), null};
		for (int k = 0; k < rows.length; k++) {
			// getView builds a fresh row view outside the list, offset by the header count;
			// clicking it runs that row's own listener.
			list.getAdapter().getView(rows[k] + list.getHeaderViewsCount(), null, list).performClick();
			Intent next = TestEnv.nextStarted(a);
			// nextStarted gives null when the click started nothing, which is what opens expects
			// for rows 26 and 28.
			assertEquals(opens[k], next == null ? null : next.getComponent().getClassName());
		}

		TestEnv.post("mate/greeting/changestatus", "access_token", token("13991000022"), "greetStatus", "1");
		BasicInfoActivity again = open(b, BasicInfoActivity.TYPE_NORMAL);
		mate = (ImageView) again.findViewById(R.id.img_mate);
		// After b sets greetStatus to 1, the icon changes and the guide does not come back.
		assertEquals(R.drawable.im_love_button_normal, Shadows.shadowOf(mate.getDrawable()).getCreatedFromResId());
		assertNull(guide(again));
		// With TYPE_NORMAL the list holds 8 rows beyond the one subtracted here.
		assertEquals(8, ((ListView) again.findViewById(R.id.list_view)).getAdapter().getCount() - 1);
	}

	/** Whether the screen's options menu (as the action bar holds it) shows the item. */
	static boolean offered(BasicInfoActivity a, int id) {
		// The menu is null if the activity never created one; that counts as not offered.
		Menu m = Shadows.shadowOf(a).getOptionsMenu();
		MenuItem item = m == null ? null : m.findItem(id);
		return item != null && item.isVisible();
	}

	private static GuideView guide(BasicInfoActivity a) {
		// Only direct children of the decor view are searched, so a guide nested deeper would read
		// as absent.
		android.view.ViewGroup decor = (android.view.ViewGroup) a.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			if (decor.getChildAt(i) instanceof GuideView) {
				return (GuideView) decor.getChildAt(i);
			}
		}
		return null;
	}
}
