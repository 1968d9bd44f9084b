/*
 * Keeps three lists of listeners and, for each XMPP event, posts one task to the main thread that
 * calls every listener in the matching list. The send-state method first writes the new state to
 * the database on the caller's thread, so listeners find it already stored. notifyPushMessage
 * works differently: it stores a TaNotice and posts EventBus events directly on the caller's
 * thread, with no listener list. The lists are plain ArrayLists, so registration and the posted
 * tasks must share the main thread.
 */
package com.qualaria.uban.xmpp;

import android.os.Handler;
import android.os.Looper;

import com.qualaria.uban.bean.TaNotice;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.TaNoticeDao;
import com.qualaria.uban.event.GreetReceiveEvent;
import com.qualaria.uban.event.TaNoticeReceiveEvent;
import com.qualaria.uban.event.UpdateTaInfoEvent;
import com.qualaria.uban.helper.LoginHelper;
import com.qualaria.uban.xmpp.listener.AuthStateListener;
import com.qualaria.uban.xmpp.listener.ChatMessageListener;
import com.qualaria.uban.xmpp.listener.NewFriendListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * XMPP事件的监听管理：连接状态、单聊消息、新朋友消息。
 * The notify methods may be called from any thread; listeners are called on the main thread.
 * Add and remove listeners on the main thread.
 */
public class ListenerManager {

	/**
	 * Created on first use; getInstance is synchronized so two threads cannot make two instances.
	 */
	private static ListenerManager sInstance;

	public static synchronized ListenerManager getInstance() {
		if (sInstance == null) {
			sInstance = new ListenerManager();
		}
		return sInstance;
	}

	/**
	 * Every notify task runs on this main-thread handler, in the order the notify calls were made.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * An ArrayList keeps registration order, which decides who sees an event first; a listener
	 * added twice is called twice, and one remove takes out one copy.
	 */
	private final List<AuthStateListener> mAuthStateListeners = new ArrayList<AuthStateListener>();
	private final List<ChatMessageListener> mChatMessageListeners = new ArrayList<ChatMessageListener>();
	private final List<NewFriendListener> mNewFriendListeners = new ArrayList<NewFriendListener>();

	private ListenerManager() {
	}

	public void addAuthStateChangeListener(AuthStateListener listener) {
		mAuthStateListeners.add(listener);
	}

	public void removeAuthStateChangeListener(AuthStateListener listener) {
		mAuthStateListeners.remove(listener);
	}

	public void addChatMessageListener(ChatMessageListener listener) {
		mChatMessageListeners.add(listener);
	}

	public void removeChatMessageListener(ChatMessageListener listener) {
		mChatMessageListeners.remove(listener);
	}

	public void addNewFriendListener(NewFriendListener listener) {
		mNewFriendListeners.add(listener);
	}

	public void removeNewFriendListener(NewFriendListener listener) {
		mNewFriendListeners.remove(listener);
	}

	/** 1 disconnected, 2 connecting, 3 connected or logged in. */
	public void notifyAuthStateChange(final int authState) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Iterating a copy lets a listener remove itself during the call without a
				// ConcurrentModificationException.
				for (AuthStateListener listener : new ArrayList<AuthStateListener>(mAuthStateListeners)) {
					listener.onAuthStateChange(authState);
				}
			}
		});
	}

	/** A received single chat message, already stored. */
	public void notifyNewMessage(final ChatMessage message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ChatMessageListener listener : new ArrayList<ChatMessageListener>(mChatMessageListeners)) {
					listener.onNewMessage(message);
				}
			}
		});
	}

	/**
	 * Stores the new send state (1 sent, 2 failed) of the message loginUserId sent to toUserId,
	 * then tells the listeners.
	 */
	public void notifyMessageSendStateChange(String loginUserId, final String toUserId,
			final int msgId, final int messageState) {
		// Runs before the post, on the caller's thread, so the row already holds the new state
		// when listeners run.
		ChatMessageDao.getInstance().updateMessageSendState(loginUserId, toUserId, msgId,
				messageState);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ChatMessageListener listener : new ArrayList<ChatMessageListener>(mChatMessageListeners)) {
					listener.onMessageSendStateChange(toUserId, msgId, messageState);
				}
			}
		});
	}

	/** A received friend request message, already stored; the first listener returning true consumes it. */
	public void notifyNewFriend(final NewFriendMessage message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Registration order decides which listener gets the chance to consume; the ones
				// after it then miss the message.
				for (NewFriendListener listener : new ArrayList<NewFriendListener>(mNewFriendListeners)) {
					if (listener.onNewFriend(message)) {
						break;
					}
				}
			}
		});
	}

	public void notifyNewFriendSendStateChange(final String toUserId,
			final NewFriendMessage message, final int messageState) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (NewFriendListener listener : new ArrayList<NewFriendListener>(mNewFriendListeners)) {
					listener.onNewFriendSendStateChange(toUserId, message, messageState);
				}
			}
		});
	}

	/**
	 * A push of the system account 10006. The Ta pushes (671-674, 676; content: the other user's
	 * name) become TaNotice rows and events for the Ta screens; an accepted greeting or a separation
	 * changes the user, who is fetched again.
	 */
	public void notifyPushMessage(String loginUserId, ChatMessage message) {
		int type = message.getType();
		// Keeps 671-674 and 676; every other type, 675 included, is ignored.
		if (type < 671 || type > 676 || type == 675) {
			return;
		}
		TaNotice notice = new TaNotice();
		notice.setOwnerId(loginUserId);
		notice.setUserName(message.getContent());
		// The status is the offset from 671: 671 gives 0, 673 gives 2, 676 gives 5.
		notice.setRecStatus(type - 671);
		// Stored before any event is posted, so handlers of TaNoticeReceiveEvent can read the new
		// row.
		TaNoticeDao.getInstance().saveTaNotice(notice);
		EventBus.getDefault().post(new TaNoticeReceiveEvent());
		if (type == 671) {
			EventBus.getDefault().post(new GreetReceiveEvent());
		} else if (type == 674 || type == 676) {
			// For 674 and 676 the user is refreshed before the Ta screens are told.
			LoginHelper.updateUserInfo();
			EventBus.getDefault().post(new UpdateTaInfoEvent());
		}
	}
}
