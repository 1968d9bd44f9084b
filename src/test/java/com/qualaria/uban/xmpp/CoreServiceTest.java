/*
 * Runs CoreService against a local prosody server: the XMPP login and its auth states, delivery of
 * messages stored while offline, a forced session loss with a failed send and a fresh login, then
 * logout. A second test calls the service's notificationMessage directly and checks, through the
 * shadow NotificationManager, which messages post a notification, with what text, defaults and
 * target, as the notify switches and the sender's friend record set. The helper notify clears all
 * notifications first, so the first one posted is the one read.
 */
package com.qualaria.uban.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.event.LogoutEvent;
import com.qualaria.uban.helper.FriendHelper;
import com.qualaria.uban.sp.UbanSp;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.message.ChatActivity;
import com.qualaria.uban.ui.message.NewFriendActivity;
import com.qualaria.uban.util.Constants;
import com.qualaria.uban.util.Md5Util;
import com.qualaria.uban.util.PreferenceUtils;
import com.qualaria.uban.xmpp.listener.AuthStateListener;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** F5: the XMPP service against prosody: login, states, offline messages, a new login after a loss, logout. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.pointAppAtServer();
		// Starts the XMPP server so accounts created next also get XMPP accounts.
		Prosody.start();
	}

	@Test
	public void loginStateReconnectAndLogout() throws Exception {
		String a = TestEnv.createUser("13950000001", "123456");
		String b = TestEnv.createUser("13950000002", "123456");
		// A changed password is the XMPP password from then on
		String token = TestEnv.post("user/login", "telephone", "13950000002", "password", Md5Util.toMD5("123456"))
				.getJSONObject("data").getString("access_token");
		// B's password change becomes the XMPP password, so B's client below logs in with the new
		// one.
		TestEnv.post("user/password/update", "access_token", token, "oldPassword", Md5Util.toMD5("123456"),
				"newPassword", Md5Util.toMD5("654321"));
		XMPPTCPConnection other = Prosody.client(b, "654321", "test");
		// A is not connected yet, so this message is stored and delivered when A logs in.
		other.sendPacket(Prosody.chat(b, a, "离线时发的"));
		TestEnv.loginAs("13950000001", "123456");
		List<Integer> states = new ArrayList<Integer>();
		// Collects every auth state the service reports, in order.
		AuthStateListener listener = states::add;
		ListenerManager.getInstance().addAuthStateChangeListener(listener);
		CoreService service = TestEnv.bindCoreService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Prosody.startCoreService(service);
		// The ping below succeeds only while A's session under the resource uban is online.
		TestEnv.waitUntil(service::isAuthenticated);
		PingManager ping = PingManager.getInstanceFor(other);
		assertTrue(ping.ping(a + "@localhost/uban"));
		// The offline message is saved to the local chat table once A's session receives it.
		TestEnv.waitUntil(() -> ChatMessageDao.getInstance().getSingleChatMessages(a, b).size() == 1);
		assertEquals("离线时发的", ChatMessageDao.getInstance().getSingleChatMessages(a, b).get(0).getContent());
		// The first three states, recorded up to this point.
		assertEquals(Arrays.asList(2, 3, 3), states);

		// Signed in elsewhere: the server ends the session; a message sent now fails and leads to a new login
		Prosody.client(a, "123456", "uban").disconnect();
		TestEnv.waitUntil(() -> !service.isAuthenticated() && states.get(states.size() - 1) == 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				ChatActivity.getIntent(main, b, 1)).setup().get();
		// Idle so the chat screen has loaded before text is entered.
		TestEnv.idle();
		((EditText) chat.findViewById(R.id.chat_edit)).setText("在吗");
		chat.findViewById(R.id.chat_send).performClick();
		TestEnv.idle();
		// With no session the sent text shows in the list with the send-failed mark.
		assertTrue(TestEnv.screenText(chat.findViewById(R.id.chat_list)).contains("[在吗] [发送失败]"));
		// A fresh start of the service logs in again, and the ping to A succeeds.
		Prosody.startCoreService(service);
		TestEnv.waitUntil(service::isAuthenticated);
		assertTrue(ping.ping(a + "@localhost/uban"));

		EventBus.getDefault().post(new LogoutEvent());
		// Logout ends the session, the last state goes back to 1 and the ping fails.
		TestEnv.waitUntil(() -> !service.isAuthenticated() && states.get(states.size() - 1) == 1);
		assertFalse(ping.ping(a + "@localhost/uban"));
		// Logout also finishes MainActivity.
		assertTrue(main.isFinishing());
		// Removed only after the logout states are checked, since those checks read the list this
		// listener fills.
		ListenerManager.getInstance().removeAuthStateChangeListener(listener);
		other.disconnect();
	}

	/** Which messages notify, with what text and target, as the Me switches and the friend's states say. */
	@Test
	public void notificationsFollowTypesSwitchesAndFriends() throws Exception {
		String a = TestEnv.createUser("13950000003", "123456");
		String b = TestEnv.createUser("13950000004", "123456");
		TestEnv.loginAs("13950000003", "123456");
		// The friend record of B under A is what the silence, secret and status updates below
		// change.
		FriendHelper.addFriendExtraOperation(a, b);
		Context app = RuntimeEnvironment.getApplication();
		// The service is created without XMPP; only notificationMessage is called.
		CoreService service = Robolectric.setupService(CoreService.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		UbanSp sp = UbanSp.getInstance(app);
		// With sound off, the notification's defaults are vibrate only.
		sp.setNotifyAudioOn(false);
		assertEquals("你好", notify(service, nm, b, 1));
		assertEquals(Notification.DEFAULT_VIBRATE, Shadows.shadowOf(nm).getAllNotifications().get(0).defaults);
		sp.setNotifyAudioOn(true);
		// A message from the user themselves posts nothing.
		assertNull(notify(service, nm, a, 1));
		FriendDao.getInstance().updateFriendSilence(a, b, 1);
		// Silence, secret and a status of -1 each block B's message; each is reset before the
		// next, so every check tests one setting.
		assertNull(notify(service, nm, b, 1));
		FriendDao.getInstance().updateFriendSilence(a, b, 0);
		FriendDao.getInstance().updateFriendSecret(a, b, 1);
		assertNull(notify(service, nm, b, 1));
		FriendDao.getInstance().updateFriendSecret(a, b, 0);
		FriendDao.getInstance().updateFriendStatus(a, b, -1);
		assertNull(notify(service, nm, b, 1));
		sp.setNotifyOn(false);
		// Either switch, UbanSp's notify flag or the IS_NOTIFICATION preference, turned off,
		// blocks messages from this sender too.
		assertNull(notify(service, nm, "10001", 1));
		sp.setNotifyOn(true);
		PreferenceUtils.putBoolean(app, Constants.IS_NOTIFICATION, false);
		assertNull(notify(service, nm, "10001", 1));
		PreferenceUtils.putBoolean(app, Constants.IS_NOTIFICATION, true);

		// For the same sender, the notification text follows the message type, and some types post
		// nothing.
		assertEquals("收到一段新的语音", notify(service, nm, "10001", 3));
		assertNull(notify(service, nm, "10001", 7));
		assertEquals("新朋友邀请", notify(service, nm, "10001", 503));
		// That type's notification opens NewFriendActivity.
		assertEquals(NewFriendActivity.class.getName(), target(nm).getComponent().getClassName());
		assertEquals("收到一条觅缘消息", notify(service, nm, "10006", 671));
		// This type's target carries key_tab 1.
		assertEquals(1, target(nm).getIntExtra("key_tab", 0));
		assertEquals("收到一条吐槽圈消息", notify(service, nm, "10006", 652));
		assertNull(notify(service, nm, "10006", 601));
	}

	/** The text of the notification a message from that sender and of that type posts, or null. */
	private static String notify(CoreService service, NotificationManager nm, String from, int type) {
		// Clears earlier notifications, so index 0 below is this message's notification or none.
		nm.cancelAll();
		ChatMessage m = new ChatMessage();
		m.setFromUserId(from);
		m.setFromUserName("小明");
		m.setType(type);
		m.setContent("你好");
		service.notificationMessage(m);
		List<Notification> all = Shadows.shadowOf(nm).getAllNotifications();
		// Null when nothing was posted, otherwise the notification's main text.
		return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static Intent target(NotificationManager nm) {
		// The first notification's PendingIntent gives back the intent it was built from.
		return Shadows.shadowOf(Shadows.shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}
}
