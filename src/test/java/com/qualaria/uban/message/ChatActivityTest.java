/*
 * Runs a one-to-one chat round trip against a local Prosody server. User b is connected as a plain
 * Smack client and user a is logged into the app. b's message becomes a notification in the app,
 * and firing that notification's intent opens ChatActivity. a's reply from that screen is then
 * checked three ways: in b's packet collector, in the chat list, and in the local ChatMessageDao
 * and FriendDao rows. Setup order matters: the server and both accounts must exist before either
 * side connects. b's collector must also be registered before anything is sent.
 */
package com.qualaria.uban.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qualaria.uban.R;
import com.qualaria.uban.TestEnv;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.helper.FriendHelper;
import com.qualaria.uban.ui.MainActivity;
import com.qualaria.uban.ui.message.ChatActivity;
import com.qualaria.uban.xmpp.CoreService;
import com.qualaria.uban.xmpp.Prosody;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F4: chat between two users over prosody, opened from the notification, with the delivery receipt. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void chatThereAndBack() throws Exception {
		TestEnv.pointAppAtServer();
		Prosody.start();
		String a = TestEnv.createUser("13951000001", "123456");
		String b = TestEnv.createUser("13951000002", "123456");
		XMPPTCPConnection other = Prosody.client(b, "123456", "test");
		// The collector buffers every chat-type packet b receives from this point on. The reply
		// read with nextResult below is only caught because this runs first.
		PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		TestEnv.loginAs("13951000001", "123456");
		FriendHelper.addFriendExtraOperation(a, b);
		CoreService service = TestEnv.bindCoreService();
		Robolectric.buildActivity(MainActivity.class).setup();
		Prosody.startCoreService(service);
		// b sends only once the service reports authenticated, so a is online when the message
		// goes out.
		TestEnv.waitUntil(service::isAuthenticated);

		other.sendPacket(Prosody.chat(b, a, "你好"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted by the service off the test's thread, so the count is polled
		// rather than asserted once.
		TestEnv.waitUntil(() -> Shadows.shadowOf(nm).size() == 1);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		// The title is "小" followed by b's id from index 6 on. For example, an id "1234567890"
		// gives "小7890".
		assertEquals("小" + b.substring(6), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		// Sending the content intent only records an activity start. getNextStartedActivity reads
		// that intent back, and the screen is then built from it by hand.
		n.contentIntent.send();
		TestEnv.idle();
		Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		TestEnv.idle();
		// screenText yields each visible text in brackets, space-separated. At this point the list
		// holds only the received message.
		assertEquals("[你好]", TestEnv.screenText(chat.findViewById(R.id.chat_list)));

		((EditText) chat.findViewById(R.id.chat_edit)).setText("收到");
		chat.findViewById(R.id.chat_send).performClick();
		// Smack's nextResult waits up to 10000 ms and returns null if no chat packet arrived by
		// then.
		Message got = (Message) inbox.nextResult(10000);
		JSONObject body = JSON.parseObject(got.getBody());
		assertEquals("收到", body.getString("content"));
		assertEquals(a, body.getString("fromUserId"));
		// chat is reassigned further down, so the lambda needs this effectively final copy.
		ChatActivity sent = chat;
		TestEnv.waitUntil(() -> TestEnv.screenText(sent.findViewById(R.id.chat_list)).equals("[你好] [收到]"));
		List<com.qualaria.uban.bean.message.ChatMessage> rows = ChatMessageDao.getInstance().getSingleChatMessages(a, b);
		// The wait above guarantees the reply is row 1 after the received message at row 0. Its
		// state must read 1.
		assertEquals(1, rows.get(1).getMessageState());
		// The friend row keeps the latest message text, so it now holds the reply.
		assertEquals("收到", FriendDao.getInstance().getFriend(a, b).getContent());
		// From a profile or the Ta tab: the friend row as extra
		Intent fromProfile = new Intent(chat, ChatActivity.class).putExtra("friend", FriendDao.getInstance().getFriend(a, b));
		// A second screen opened from a Friend extra, not from the notification, must load the
		// same two-message history.
		chat = Robolectric.buildActivity(ChatActivity.class, fromProfile).setup().get();
		assertEquals("[你好] [收到]", TestEnv.screenText(chat.findViewById(R.id.chat_list)));
		// Both sessions are closed so the next test does not start with a live connection or
		// login.
		other.disconnect();
		service.logout();
	}
}
