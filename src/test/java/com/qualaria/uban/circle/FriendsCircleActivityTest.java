/*
 * Exercises the friends-circle feed end to end. Posts, comments, rewards and reports are created
 * through the API, then the activity is opened and its rows are read and clicked. The static
 * helpers here are also used by the personal-space and post-sending tests. friends registers two
 * mutual followers, openFeed builds the activity and waits for a row count, and row and withText
 * find views by position or by visible text. Every activity opened goes into OPENED so tearDown
 * can stop it. Results are then read back from the server with msg or user/get, so each UI action
 * is checked on both sides.
 */
package com.qualaria.uban.circle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.circle.FriendsCircleActivity;
import com.qualaria.uban.util.Md5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.qualaria.uban.TestEnv.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C1 feed, C3 comments, C4 reward, despise, report and delete. */
@RunWith(RobolectricTestRunner.class)
public class FriendsCircleActivityTest {

	/** Activities a test started: stopped after it, so that no fragment stays on the EventBus. */
	static final List<ActivityController<?>> OPENED = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
	}

	@After
	public void tearDown() {
		// Pause comes before stop to keep lifecycle order. OPENED is static, so it is cleared to
		// keep one test's activities out of the next.
		for (ActivityController<?> c : OPENED) {
			c.pause().stop();
		}
		OPENED.clear();
	}

	/**
	 * Every user in these tests has the password 123456. The token is taken from the login reply's
	 * data.
	 */
	static String token(String phone) throws Exception {
		return TestEnv.post("user/login", "telephone", phone, "password", Md5Util.toMD5("123456"))
				.getJSONObject("data").getString("access_token");
	}

	/** Registers the phones with these nicknames, a and b friends; returns their tokens. */
	static String[] friends(String a, String nickA, String b, String nickB) throws Exception {
		// createUser returns the user id, which the follow calls need as toUserId.
		String idA = TestEnv.createUser(a, "123456"), idB = TestEnv.createUser(b, "123456");
		String[] t = { token(a), token(b) };
		TestEnv.post("user/update", "access_token", t[0], "nickName", nickA);
		// Only b is given sex 0. The feed test expects the girl avatar on b's rows.
		TestEnv.post("user/update", "access_token", t[1], "nickName", nickB, "sex", "0");
		// Follows are added in both directions so each user sees the other's posts.
		TestEnv.post("friends/attention/add", "access_token", t[0], "toUserId", idB);
		TestEnv.post("friends/attention/add", "access_token", t[1], "toUserId", idA);
		return t;
	}

	static String post(String token, String text) throws Exception {
		// Returns the new message's id, used later with msg to read it back.
		return TestEnv.post("b/circle/msg/add", "access_token", token, "text", text).getString("data");
	}

	static ListView list(android.app.Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static int count(ListView list) {
		// The list wraps its adapter for header views, so the count comes from the wrapped adapter
		// to leave the headers out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The feed's row as its adapter draws it. */
	static View row(ListView list, int i) {
		// getView with a null convertView builds a fresh row even for a position off screen.
		// row(list, text) below sees only attached children.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	/** The row on screen showing the text. */
	static View row(ListView list, String text) {
		// Only attached children are searched, so a row that is scrolled away or removed gives
		// null. The delete test relies on this.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestEnv.screenText(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a TextView whose whole text equals text. The first match in child
	 * order wins, and null means none was found.
	 */
	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = withText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static FriendsCircleActivity openFeed(final int rows) throws Exception {
		ActivityController<FriendsCircleActivity> c = Robolectric.buildActivity(FriendsCircleActivity.class).setup();
		// Registered before the wait, so tearDown still stops the activity if waitUntil fails.
		OPENED.add(c);
		FriendsCircleActivity a = c.get();
		final ListView list = list(a);
		// The feed loads asynchronously. The wait is for an exact count, so callers pass the
		// number of rows the server should return on the first page.
		TestEnv.waitUntil(() -> count(list) == rows);
		return a;
	}

	static void waitForScreen(final android.app.Activity a, final String text, final boolean shown) throws Exception {
		// With shown false this waits for the text to disappear.
		TestEnv.waitUntil(() -> TestEnv.screenText(a.getWindow().getDecorView()).contains(text) == shown);
	}

	static JSONObject msg(String id) throws Exception {
		return TestEnv.post("b/circle/msg/get", "messageId", id);
	}

	/** The "more" popup of the row showing "bad", and one of its items. */
	static void more(ListView list, int item) {
		// Always targets the row showing "bad", so it serves only the despise test.
		row(list, "bad").findViewById(R.id.operation_more_img).performClick();
		// The popup is not in the activity's view tree, so its items are found through the latest
		// popup window.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item).performClick();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void feedShowsNewestFirstAndPages() throws Exception {
		String[] t = friends("13970000001", "Ann", "13970000002", "Bea");
		TestEnv.createUser("13970000003", "123456");
		// The stranger follows nobody, so this post must never reach the feed.
		post(token("13970000003"), "stranger");
		post(t[1], "oldest");
		// oldest, then b0 to b48, then mine make 51 friend posts. Newest first, the 50-row first
		// page holds mine and b48 down to b0, and oldest falls to page two.
		for (int i = 0; i < 49; i++) {
			post(t[1], "b" + i);
		}
		post(t[0], "mine");
		TestEnv.loginAs("13970000001", "123456");
		FriendsCircleActivity a = openFeed(50);
		ListView list = list(a);
		View mine = row(list, 0), other = row(list, 1);
		// The user's own row has a delete action and no more button.
		assertEquals("[Ann] [mine] [刚刚] [删除] [打赏] [评论]", TestEnv.screenText(mine));
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.operation_more_img).getVisibility());
		assertEquals("[匿名] [b48] [刚刚] [打赏] [评论]", TestEnv.screenText(other));
		assertEquals(R.drawable.ic_avatar_girl, Shadows.shadowOf(
				((ImageView) other.findViewById(R.id.avatar_img)).getDrawable()).getCreatedFromResId());

		// The refresh listener is not exposed, so it is read by reflection and called directly
		// instead of simulating a drag.
		PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(
				a.findViewById(R.id.pull_refresh_list), "mOnRefreshListener2");
		pull.onPullUpToRefresh(null);
		// Page two adds only oldest: 50 + 1 = 51.
		TestEnv.waitUntil(() -> count(list) == 51);// not the stranger's
		assertEquals("[匿名] [oldest] [刚刚] [打赏] [评论]", TestEnv.screenText(row(list, 50)));

		post(t[1], "newest");
		// Pulling down reloads the first page. The count drops back to 50, led by newest, then
		// mine and b48 down to b1.
		pull.onPullDownToRefresh(null);
		TestEnv.waitUntil(() -> count(list) == 50);
		assertTrue(TestEnv.screenText(row(list, 0)).contains("newest"));
	}

	@Test
	public void commentReplyCopyAndDeleteOwn() throws Exception {
		String[] t = friends("13970000011", "Ann", "13970000012", "Bob");
		String id = post(t[1], "hello");
		TestEnv.post("b/circle/msg/comment/add", "access_token", t[1], "messageId", id, "body", "first");
		TestEnv.loginAs("13970000011", "123456");
		FriendsCircleActivity a = openFeed(1);
		ListView list = list(a);
		EditText input = (EditText) a.findViewById(R.id.p_msg_input);

		row(list, "hello").findViewById(R.id.txtComment).performClick();
		// Commenting on the post itself leaves the hint empty. Tapping someone's comment sets the
		// hint to 回复 plus the name.
		assertEquals("", input.getHint().toString());
		input.setText("nice");
		a.findViewById(R.id.p_msg_send).performClick();
		waitForScreen(a, "Ann：nice", true);
		// The input bar hides once a comment is sent.
		assertEquals(View.GONE, a.findViewById(R.id.bottom_view).getVisibility());

		((View) withText(list, "Bob：first").getParent()).performClick();
		assertEquals("回复Bob：", input.getHint().toString());
		input.setText("thanks");
		a.findViewById(R.id.p_msg_send).performClick();
		waitForScreen(a, "Ann回复Bob：thanks", true);
		// first, nice and thanks make 3 comments on the server.
		assertEquals(3, msg(id).getJSONObject("data").getJSONArray("comments").size());

		((View) withText(list, "Ann：nice").getParent()).performClick();
		// Tapping the user's own comment opens a dialog whose item 0 copies the text to the
		// clipboard.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("nice", clip.getPrimaryClip().getItemAt(0).getText().toString());
		((View) withText(list, "Ann：nice").getParent()).performLongClick();
		// A long press on the same comment gives item 1 as delete. The server count then falls
		// from 3 to 2.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForScreen(a, "Ann：nice", false);
		assertEquals(2, msg(id).getJSONObject("data").getJSONArray("comments").size());
	}

	@Test
	public void rewardNeedsUbAndItsNoticeCanBeTurnedOff() throws Exception {
		String[] t = friends("13970000021", "Ann", "13970000022", "Bob");
		String id = post(t[1], "pay me");
		// The notice is forced on so the first reward shows the dialog.
		UbanSp.getInstance(RuntimeEnvironment.getApplication()).setRewardNotifyShow(true);
		TestEnv.loginAs("13970000021", "123456");
		FriendsCircleActivity a = openFeed(1);
		ListView list = list(a);

		row(list, "pay me").findViewById(R.id.txtReward).performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		// Ticking the checkbox turns the notice off. The later reward shows no new dialog, which
		// the assertEquals on the latest dialog checks.
		notice.findViewById(R.id.checkbox_area).performClick();
		notice.findViewById(R.id.sure).performClick();
		// A new user holds no U币, so the reward is refused and praise stays 0.
		assertEquals("U币余额不足，请先充值", toast());
		assertEquals(0, msg(id).getJSONObject("data").getIntValue("praise"));

		// Credits the user through the invitation-code endpoint. The final balances, 3 for Ann and
		// 2 for Bob, show each reward moves one coin from giver to poster.
		TestEnv.post("user/invitaioncode/shared", "access_token", MyApplication.getInstance().getToken());
		TestEnv.loginAs("13970000021", "123456");
		row(list, "pay me").findViewById(R.id.txtReward).performClick();
		assertEquals(notice, ShadowDialog.getLatestDialog());
		TestEnv.waitUntil(() -> "打赏成功".equals(toast()));
		waitForScreen(a, "[评论] [Ann]", true);
		row(list, "pay me").findViewById(R.id.txtReward).performClick();
		// A second reward from the same user shows as Annx2, not a repeated name.
		waitForScreen(a, "[评论] [Annx2]", true);
		assertEquals(3, TestEnv.post("user/get", "access_token", MyApplication.getInstance().getToken())
				.getJSONObject("data").getIntValue("money"));
		assertEquals(2, TestEnv.post("user/get", "access_token", token("13970000022"))
				.getJSONObject("data").getIntValue("money"));
	}

	@Test
	public void despiseReportAndDeleteOwnPost() throws Exception {
		String[] t = friends("13970000031", "Ann", "13970000032", "Bob");
		String bad = post(t[1], "bad");
		String mine = post(t[0], "my own");
		TestEnv.loginAs("13970000031", "123456");
		FriendsCircleActivity a = openFeed(2);
		ListView list = list(a);

		more(list, R.id.txtDispise);
		TestEnv.waitUntil(() -> "鄙视成功".equals(toast()));
		TestEnv.waitUntil(() -> "Ann".equals(
				((TextView) row(list, "bad").findViewById(R.id.multi_dispise_tv)).getText().toString()));
		// A second despise by the same user is refused with 您已鄙视过.
		more(list, R.id.txtDispise);
		TestEnv.waitUntil(() -> "您已鄙视过".equals(toast()));
		more(list, R.id.txtReport);
		TestEnv.waitUntil(() -> "举报成功".equals(toast()));
		// The report is counted once on the server.
		assertEquals(1, msg(bad).getJSONObject("data").getIntValue("report"));

		row(list, "my own").findViewById(R.id.delete_tv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除这条动态吗？", Shadows.shadowOf(confirm).getMessage().toString());
		// The negative button cancels. idle runs any pending work, so the row count staying 2 is a
		// real check.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestEnv.idle();
		assertEquals(2, count(list));
		row(list, "my own").findViewById(R.id.delete_tv).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.waitUntil(() -> count(list) == 1);
		// The server now answers for the deleted message with a resultMsg instead of data, and the
		// row is gone from the list.
		assertEquals("该动态已删除", msg(mine).getString("resultMsg"));
		assertNull(row(list, "my own"));
	}
}
