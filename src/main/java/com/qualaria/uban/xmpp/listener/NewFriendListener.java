package com.qualaria.uban.xmpp.listener;

import com.qualaria.uban.bean.message.NewFriendMessage;

/**
 * Friend request messages (types 500-508), delivered on the main thread by ListenerManager.
 */
public interface NewFriendListener {

	/** messageState: 1 sent (receipt came back), 2 failed. */
	void onNewFriendSendStateChange(String toUserId, NewFriendMessage message, int messageState);

	/** A received message, already stored; true consumes it (later listeners don't get it). */
	boolean onNewFriend(NewFriendMessage message);
}
