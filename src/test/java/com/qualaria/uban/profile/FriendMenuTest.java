/*
 * Drives a friend's profile options menu. Each action is checked against the server's friends
 * record, the local FriendDao row, and the friend messages the screen sends. It reuses the server
 * field and helpers from BasicInfoActivityTest. setUp registers a NewFriendListener in
 * ListenerManager that records each send-state callback into this instance's sent list. Because
 * there is no XMPP login here, those callbacks are the only trace of sent messages. Actions with a
 * confirmation go through choose and press, which both drain the main looper so dialogs and their
 * results exist before they are read.
 */
package com.qualaria.uban.profile;

import android.app.AlertDialog;
import android.widget.EditText;

import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.helper.TaHelper;
import com.qualaria.uban.ui.circle.BasicInfoActivity;
import com.qualaria.uban.xmpp.ListenerManager;
import com.qualaria.uban.xmpp.listener.NewFriendListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.qualaria.uban.profile.BasicInfoActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F3: the friend menu of a profile: remark, delete, blacklist, silence, secret, top, clear history. */
@RunWith(RobolectricTestRunner.class)
public class FriendMenuTest {
	/** Friend messages the screen sent, as "to:type:state" (no XMPP login here: the send-state path). */
	private final List<String> sent = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = TestEnv.pointAppAtServer();
		TestEnv.bindCoreService();
		ListenerManager.getInstance().addNewFriendListener(new NewFriendListener() {
			public void onNewFriendSendStateChange(String to, NewFriendMessage m, int state) {
				sent.add(to + ":" + m.getType() + ":" + state);
			}

			public boolean onNewFriend(NewFriendMessage m) {
				return false;
			}
		});
	}

	private static AlertDialog choose(BasicInfoActivity a, int item) {
		// For an item that shows no dialog, the returned dialog is whatever was shown last, and
		// callers ignore it.
		Shadows.shadowOf(a).clickMenuItem(item);
		TestEnv.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		TestEnv.idle();
	}

	private static String remark(String userId) throws Exception {
		// Reads remarkName from the friends object of user/get, as the server holds it for the
		// logged-in user.
		return TestEnv.post("user/get", "access_token", myToken(), "userId", userId).getJSONObject("data")
				.getJSONObject("friends").getString("remarkName");
	}

	private static void setRemark(BasicInfoActivity a, String text) {
		AlertDialog d = choose(a, R.id.set_remark_name);
		((EditText) Shadows.shadowOf(d).getView()).setText(text);
		press(d, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void remarkNameSetRefusedAndCleared() throws Exception {
		final String b = friendOf("13992000001", "13992000002");
		final BasicInfoActivity a = open(b, BasicInfoActivity.TYPE_NORMAL);
		setRemark(a, "老同学");
		// Once set, the remark is shown in the nickname row in place of "小白".
		TestEnv.waitUntil(() -> TestEnv.screenText(a.getWindow().getDecorView()).contains("[昵称] [老同学]"));
		assertEquals("老同学", remark(b));
		assertEquals("老同学", FriendDao.getInstance().getFriend(me(), b).getRemarkName());

		setRemark(a, "a b!");
		// "a b!" is rejected with a toast, and the server keeps the previous remark.
		assertEquals("备注名格式不正确", TestEnv.toast());
		assertEquals("老同学", remark(b));
		setRemark(a, "");
		// An empty remark clears the value on the server, and the nickname row falls back to "小白".
		TestEnv.waitUntil(() -> "".equals(remark(b)));
		TestEnv.waitUntil(() -> TestEnv.screenText(a.getWindow().getDecorView()).contains("[昵称] [小白]"));
		assertEquals("", FriendDao.getInstance().getFriend(me(), b).getRemarkName());
	}

	@Test
	public void silenceSecretTopKeptLocallyAndHistoryCleared() throws Exception {
		String b = friendOf("13992000011", "13992000012");
		BasicInfoActivity a = open(b, BasicInfoActivity.TYPE_NORMAL);
		// Each pair holds the item that turns a setting on and the item that turns it off.
		int[][] pairs = {{R.id.set_silence, R.id.set_silence_no}, {R.id.set_secret, R.id.set_secret_no},
				{R.id.set_top, R.id.set_top_no}};
		for (int[] p : pairs) {
			assertTrue(offered(a, p[0]) && !offered(a, p[1]));
			choose(a, p[0]);
			// Turning a setting on swaps which item of its pair the menu offers.
			assertTrue(!offered(a, p[0]) && offered(a, p[1]));
		}
		Friend f = FriendDao.getInstance().getFriend(me(), b);
		// All three settings are stored as 1 in the local friend row.
		assertEquals("1,1,1", f.getSilenceStatus() + "," + f.getSecretStatus() + "," + f.getTopStatus());
		for (int[] p : pairs) {
			choose(a, p[1]);
			assertTrue(offered(a, p[0]) && !offered(a, p[1]));
		}
		f = FriendDao.getInstance().getFriend(me(), b);
		assertEquals("0,0,0", f.getSilenceStatus() + "," + f.getSecretStatus() + "," + f.getTopStatus());

		// A saved message and friend content are seeded so that clearing has something to remove.
		ChatMessage m = new ChatMessage();
		m.setPacketId("p-" + b);
		m.setContent("你好");
		ChatMessageDao.getInstance().saveNewSingleChatMessage(me(), b, m);
		FriendDao.getInstance().updateFriendContent(me(), b, "你好", 1, 100);
		choose(a, R.id.clear_history);
		assertTrue(ChatMessageDao.getInstance().getSingleChatMessages(me(), b).isEmpty());
		// Clearing empties the chat table for this friend and nulls the friend row's content, but
		// keeps the row.
		assertNull(FriendDao.getInstance().getFriend(me(), b).getContent());
	}

	private static int status(String userId) throws Exception {
		return TestEnv.post("user/get", "access_token", myToken(), "userId", userId).getJSONObject("data")
				.getJSONObject("friends").getIntValue("status");
	}

	@Test
	public void blacklistAddAndRemoveSendTheirFriendMessages() throws Exception {
		String b = friendOf("13992000021", "13992000022");
		final BasicInfoActivity a = open(b, BasicInfoActivity.TYPE_NORMAL);
		AlertDialog d = choose(a, R.id.add_blacklist);
		assertEquals(a.getString(R.string.add_blacklist_prompt), Shadows.shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_POSITIVE);
		TestEnv.waitUntil(() -> "移出黑名单".equals(button(a).getText().toString()));
		// Blacklisting sets status -1 on both sides and records one 507 message with state 2.
		assertEquals(-1, status(b));
		assertEquals(-1, FriendDao.getInstance().getFriend(me(), b).getStatus());
		assertEquals("[" + b + ":507:2]", sent.toString());
		assertTrue(offered(a, R.id.remove_blacklist) && !offered(a, R.id.add_blacklist));

		press(choose(a, R.id.remove_blacklist), AlertDialog.BUTTON_POSITIVE);
		TestEnv.waitUntil(() -> "发消息".equals(button(a).getText().toString()));
		assertEquals(2, status(b));
		assertEquals(2, FriendDao.getInstance().getFriend(me(), b).getStatus());
		// Removal from the blacklist restores status 2 and adds a 508 message, also with state 2.
		assertEquals("[" + b + ":507:2, " + b + ":508:2]", sent.toString());
		assertTrue(offered(a, R.id.add_blacklist) && !offered(a, R.id.remove_blacklist));
	}

	@Test
	public void deleteFriendAfterConfirmingButNotTheTa() throws Exception {
		String b = friendOf("13992000031", "13992000032");
		User ta = new User();
		ta.setUserId(b);
		// With b set as the Ta, the menu hides delete_all; TaHelper.clear undoes this before the
		// real test.
		TaHelper.setTa(ta);
		assertTrue(!offered(open(b, BasicInfoActivity.TYPE_NORMAL), R.id.delete_all));
		TaHelper.clear();

		final BasicInfoActivity a = open(b, BasicInfoActivity.TYPE_NORMAL);
		// The negative button cancels, so the server status stays 2.
		press(choose(a, R.id.delete_all), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, status(b));
		AlertDialog d = choose(a, R.id.delete_all);
		assertEquals(a.getString(R.string.delete_all_prompt), Shadows.shadowOf(d).getMessage().toString());
		press(d, AlertDialog.BUTTON_POSITIVE);
		TestEnv.waitUntil(() -> "加关注".equals(button(a).getText().toString()));
		// Deleting leaves status 0, removes the local row, sends one 505 message and removes the
		// remark item.
		assertEquals(0, status(b));
		assertNull(FriendDao.getInstance().getFriend(me(), b));
		assertEquals("[" + b + ":505:2]", sent.toString());
		assertTrue(!offered(a, R.id.set_remark_name));
	}
}
