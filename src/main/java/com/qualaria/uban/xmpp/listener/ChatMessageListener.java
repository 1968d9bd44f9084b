package com.qualaria.uban.xmpp.listener;

import com.qualaria.uban.bean.message.ChatMessage;

/**
 * Single chat messages, delivered on the main thread by ListenerManager.
 */
public interface ChatMessageListener {

	/** The message with database id msgId, sent to toUserId: 1 sent, 2 failed. */
	void onMessageSendStateChange(String toUserId, int msgId, int messageState);

	/** A received message, already stored. */
	void onNewMessage(ChatMessage message);
}
