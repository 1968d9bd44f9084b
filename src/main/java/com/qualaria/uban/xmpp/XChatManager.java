/*
 * Sends and receives one-to-one messages on a connection. The constructor registers a listener for
 * chat-type messages, and receive routes each body by its JSON type, storing it and telling
 * ListenerManager and the service. Sending stamps a packet id and time when they are missing,
 * addresses the user's bare JID on the connection's service and asks for a delivery receipt, which
 * ReceiptManager matches by that packet id.
 */
package com.qualaria.uban.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.broadcast.MsgBroadcast;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.db.dao.NewFriendDao;
import com.qualaria.uban.helper.FriendHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

import java.util.UUID;

/**
 * 单聊消息的收发。A message is a chat message whose body is the JSON of a ChatMessage or, for
 * types 500-508, of a NewFriendMessage; the XMPP user name is the app's userId.
 */
public class XChatManager {
	private static final String TAG = "XChatManager";

	/** The system account that sends the circle and Ta pushes (types 601-676). */
	private static final String PUSH_USER_ID = "10006";

	private final CoreService mService;
	private final XMPPConnection mConnection;

	private final PacketListener mMessageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			// The filter passes only messages of type chat, so the cast holds.
			Message message = (Message) packet;
			// Messages with an empty body carry nothing to route and are dropped.
			if (!TextUtils.isEmpty(message.getBody())) {
				// parseName keeps the part before '@': "42@host/phone" gives "42".
				receive(StringUtils.parseName(message.getFrom()), message.getBody());
			}
		}
	};

	public XChatManager(CoreService service, XMPPConnection connection) {
		mService = service;
		mConnection = connection;
		// Registered for the manager's whole life; reset leaves it in place.
		mConnection.addPacketListener(mMessageListener, new MessageTypeFilter(Message.Type.chat));
	}

	/**
	 * After a new login on the same connection. Nothing to renew: the message listener stays on
	 * the connection, and the logged-in user is read per message.
	 */
	public void reset() {
	}

	public void sendMessage(String toUserId, ChatMessage chatMessage) {
		// An id the caller set is kept, since the ReceiptManager entry reads it when the receipt
		// comes.
		if (TextUtils.isEmpty(chatMessage.getPacketId())) {
			chatMessage.setPacketId(newPacketId());
		}
		if (chatMessage.getTimeSend() == 0) {
			// Seconds since the epoch, not milliseconds.
			chatMessage.setTimeSend(System.currentTimeMillis() / 1000);
		}
		send(toUserId, chatMessage.getPacketId(), chatMessage.toJsonString());
	}

	/** The message carries its packet id and time from NewFriendMessage.createWillSendMessage. */
	public void sendMessage(String toUserId, NewFriendMessage newFriendMessage) {
		send(toUserId, newFriendMessage.getPacketId(), newFriendMessage.toJsonString());
	}

	private static String newPacketId() {
		// 32 hex characters: the random UUID without its hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Sends with a receipt request; a message that cannot go out gets no receipt and fails by timeout. */
	private void send(String toUserId, String packetId, String body) {
		// No resource is added, so the message is addressed to the user's bare JID.
		Message message = new Message(toUserId + "@" + mConnection.getServiceName(),
				Message.Type.chat);
		message.setPacketID(packetId);
		message.setBody(body);
		// Adds the receipt request element, so the receiver's receipt manager answers with this
		// packet id.
		DeliveryReceiptManager.addDeliveryReceiptRequest(message);
		try {
			mConnection.sendPacket(message);
		} catch (NotConnectedException e) {
			Log.e(TAG, "消息发送失败", e);
		}
	}

	/**
	 * Friend request messages are stored and go to the new-friend listeners; pushes of 10006 go
	 * to ListenerManager.notifyPushMessage; other messages are stored, become the friend's last
	 * message, go to the chat listeners and update the message UI. Each may show a notification.
	 */
	private void receive(String fromUserId, String body) {
		// Read for each message from the connection, so a new login is picked up without reset.
		String loginUserId = StringUtils.parseName(mConnection.getUser());
		int type;
		try {
			// Only the type is read here; the message bean parses the whole body again.
			type = JSON.parseObject(body).getIntValue("type");
		} catch (JSONException e) {
			Log.e(TAG, "无法解析的消息: " + body, e);
			return;
		}

		// Friend types never reach the chat store or the push path.
		if (type >= 500 && type <= 508) {
			// Read as the receiver's row about the sender.
			NewFriendMessage newFriendMessage = new NewFriendMessage(body);
			if (type == 501 || type == 508) {
				// The other side agreed or followed back: friends now
				NewFriendDao.getInstance().ascensionNewFriend(newFriendMessage, 2);
				FriendHelper.addFriendExtraOperation(loginUserId, fromUserId);
			} else {
				NewFriendDao.getInstance().createOrUpdateNewFriend(newFriendMessage);
			}
			ListenerManager.getInstance().notifyNewFriend(newFriendMessage);
			// Of the friend types only 503 shows a notification; a ChatMessage is built just to
			// carry its type, sender and name.
			if (type == 503) {
				ChatMessage notice = new ChatMessage();
				notice.setType(type);
				notice.setFromUserId(fromUserId);
				notice.setFromUserName(newFriendMessage.getNickName());
				mService.notificationMessage(notice);
			}
			return;
		}

		ChatMessage chatMessage = new ChatMessage(body);
		// The sender is the one the server names.
		chatMessage.setFromUserId(fromUserId);
		// Pushes are neither stored as chat nor marked unread; a 601-676 type from any other
		// sender is handled as chat.
		if (PUSH_USER_ID.equals(fromUserId) && type >= 601 && type <= 676) {
			ListenerManager.getInstance().notifyPushMessage(loginUserId, chatMessage);
			mService.notificationMessage(chatMessage);
			return;
		}
		// false: already stored (the same packet came again).
		if (ChatMessageDao.getInstance().saveNewSingleChatMessage(loginUserId, fromUserId,
				chatMessage)) {
			// The friend's last message and unread mark change only for a newly stored message, so
			// a repeated packet shows no second notification.
			FriendDao.getInstance().updateFriendContent(loginUserId, fromUserId,
					chatMessage.getContent(), chatMessage.getType(), chatMessage.getTimeSend());
			FriendDao.getInstance().markUserMessageUnRead(loginUserId, fromUserId);
			// Stored first, since listeners are told the message is already in the database.
			ListenerManager.getInstance().notifyNewMessage(chatMessage);
			MsgBroadcast.broadcastMsgUiUpdate(mService);
			mService.notificationMessage(chatMessage);
		}
	}
}
