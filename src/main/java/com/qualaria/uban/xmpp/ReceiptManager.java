/*
 * Tracks messages waiting for a delivery receipt. add puts a message in the list and posts it as
 * its own timeout. Whichever of receipt, timeout or reset takes it out of the list first reports
 * its state, so each message is reported once. The list is locked on this because receipts arrive
 * on Smack's thread while timeouts run on the main thread; reports are made outside the lock.
 */
package com.qualaria.uban.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.bean.message.NewFriendMessage;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息回执管理 (XEP-0184)：a message registered here before it is sent counts as sent (state 1)
 * when its delivery receipt comes back, and as failed (state 2) when none came within
 * RECEIPT_TIMEOUT. States go out through ListenerManager.
 */
public class ReceiptManager {

	public enum SendType {
		/** A ChatMessage. */
		NORMAL,
		/** A NewFriendMessage. */
		PUSH_NEW_FRIEND
	}

	/**
	 * 10 seconds, in milliseconds as postDelayed expects.
	 */
	private static final long RECEIPT_TIMEOUT = 10 * 1000;

	/**
	 * Timeouts run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Sent messages waiting for their receipt; guarded by this. */
	private final List<WillSendMessage> mWillSendMessages = new ArrayList<WillSendMessage>();

	public ReceiptManager(XMPPConnection connection) {
		DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager
				.getInstanceFor(connection);
		// Also answers the receipt requests of the messages this account receives.
		deliveryReceiptManager.setAutoReceiptsEnabled(true);
		deliveryReceiptManager.addReceiptReceivedListener(new ReceiptReceivedListener() {
			@Override
			public void onReceiptReceived(String fromJid, String toJid, String receiptId) {
				// Removal under the lock settles the race with the timeout: if the timeout already
				// ran, take finds nothing.
				WillSendMessage message = take(receiptId);
				if (message != null) {
					// Cancels the pending timeout, which would otherwise run and find nothing to
					// remove.
					mHandler.removeCallbacks(message);
					message.report(1);
				}
			}
		});
	}

	/**
	 * After a new login: the messages sent on the previous session get no receipt any more and
	 * count as failed.
	 */
	public void reset() {
		List<WillSendMessage> messages;
		synchronized (this) {
			// Copy and clear under the lock, report outside it, so ListenerManager's database
			// write does not hold up incoming receipts.
			messages = new ArrayList<WillSendMessage>(mWillSendMessages);
			mWillSendMessages.clear();
		}
		for (WillSendMessage message : messages) {
			mHandler.removeCallbacks(message);
			message.report(2);
		}
	}

	/**
	 * sendType must be NORMAL for a ChatMessage, because getPacketId and report read the field
	 * that matches sendType.
	 */
	public void addWillSendMessage(String toUserId, ChatMessage chatMessage, SendType sendType) {
		add(new WillSendMessage(toUserId, sendType, chatMessage, null));
	}

	public void addWillSendMessage(String toUserId, NewFriendMessage newFriendMessage,
			SendType sendType) {
		// sendType must be PUSH_NEW_FRIEND here, for the same reason.
		add(new WillSendMessage(toUserId, sendType, null, newFriendMessage));
	}

	private void add(WillSendMessage message) {
		synchronized (this) {
			mWillSendMessages.add(message);
		}
		// Added before the timeout is posted, so the timeout always finds the entry unless a
		// receipt or reset took it.
		mHandler.postDelayed(message, RECEIPT_TIMEOUT);
	}

	/** Removes and returns the waiting message with this packet id, or null. */
	private synchronized WillSendMessage take(String packetId) {
		for (WillSendMessage message : mWillSendMessages) {
			// A receipt with no id matches nothing.
			if (packetId != null && packetId.equals(message.getPacketId())) {
				// Removing inside the loop works only because the method returns at once.
				mWillSendMessages.remove(message);
				return message;
			}
		}
		return null;
	}

	private synchronized boolean remove(WillSendMessage message) {
		return mWillSendMessages.remove(message);
	}

	/** A waiting message; run() is its timeout. */
	private class WillSendMessage implements Runnable {
		final String toUserId;
		final SendType sendType;
		final ChatMessage chatMessage;
		final NewFriendMessage newFriendMessage;

		WillSendMessage(String toUserId, SendType sendType, ChatMessage chatMessage,
				NewFriendMessage newFriendMessage) {
			this.toUserId = toUserId;
			this.sendType = sendType;
			this.chatMessage = chatMessage;
			this.newFriendMessage = newFriendMessage;
		}

		/** Read when the receipt comes: XChatManager stamps the id when it sends. */
		String getPacketId() {
			return sendType == SendType.NORMAL ? chatMessage.getPacketId()
					: newFriendMessage.getPacketId();
		}

		@Override
		public void run() {
			// False when a receipt or reset already took the message, so it is not reported twice.
			if (remove(this)) {
				report(2);
			}
		}

		/**
		 * 1 for sent and 2 for failed, passed on unchanged.
		 */
		void report(int messageState) {
			if (sendType == SendType.NORMAL) {
				// A chat message is sent by the logged-in user: its sender is the owner of the row.
				ListenerManager.getInstance().notifyMessageSendStateChange(
						chatMessage.getFromUserId(), toUserId, chatMessage.get_id(), messageState);
			} else {
				ListenerManager.getInstance().notifyNewFriendSendStateChange(toUserId,
						newFriendMessage, messageState);
			}
		}
	}
}
