/*
 * Keeps one in-memory list, mMessages, as the adapter's only source. It is loaded from
 * ChatMessageDao at start, grown by sendText and onNewMessage, and edited in place by send-state
 * callbacks. Sending needs the bound CoreService, which arrives asynchronously through
 * mServiceConnection, so mService is checked on every send. The listener added and the service
 * bound in onCreate must both be released in onDestroy.
 */
package com.qualaria.uban.ui.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.xmpp.CoreService;
import com.qualaria.uban.xmpp.ListenerManager;
import com.qualaria.uban.xmpp.listener.ChatMessageListener;

import java.util.List;
import java.util.UUID;

/**
 * 单聊界面。Started with the extra "friend" (a Friend) or through getIntent(context, userId, type).
 * Shows the stored conversation, oldest first, sends text messages through CoreService and shows
 * received messages and send states as ListenerManager reports them.
 */
public class ChatActivity extends BaseActivity implements ChatMessageListener {

	/**
	 * Builds a start intent for the userId form; onCreate reads userId only when no "friend" extra
	 * is present.
	 */
	public static Intent getIntent(Context context, String userId, int type) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("type", type);
		return intent;
	}

	private User mLoginUser;
	private String mFriendId;
	private List<ChatMessage> mMessages;
	private MessageAdapter mAdapter;
	private EditText mEditText;

	private CoreService mService;
	/**
	 * True only when bindService succeeded, so onDestroy unbinds only a connection that was made;
	 * unbinding one that was never bound throws.
	 */
	private boolean mBind;

	/**
	 * mService is set when the binder arrives and cleared if the service goes away; until it is
	 * set, sends are reported as failed.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((CoreService.CoreServiceBinder) service).getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginUser = MyApplication.getInstance().getLoginUser();
		Friend friend = (Friend) getIntent().getSerializableExtra("friend");
		// A Friend extra wins over the userId extra. With neither, or with an empty id, the screen
		// closes before the binding is made, which leaves mBind false.
		mFriendId = friend != null ? friend.getUserId() : getIntent().getStringExtra("userId");
		if (TextUtils.isEmpty(mFriendId)) {
			finish();
			return;
		}
		if (friend == null) {
			friend = FriendDao.getInstance().getFriend(mLoginUser.getUserId(), mFriendId);
		}
		// The title falls back to the raw id when the friend is not found in the stored list.
		getSupportActionBar().setTitle(friend != null ? friend.getShowName() : mFriendId);
		setContentView(R.layout.activity_chat);

		mMessages = ChatMessageDao.getInstance().getSingleChatMessages(mLoginUser.getUserId(),
				mFriendId);
		// Opening the chat marks this friend's messages as read.
		FriendDao.getInstance().markUserMessageRead(mLoginUser.getUserId(), mFriendId);
		mAdapter = new MessageAdapter();
		// The list keeps its last row in view (transcriptMode in the layout).
		((ListView) findViewById(R.id.chat_list)).setAdapter(mAdapter);
		mEditText = (EditText) findViewById(R.id.chat_edit);
		Button sendButton = (Button) findViewById(R.id.chat_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});

		// The listener and the binding are set up last, after mMessages and mAdapter exist, since
		// both callbacks use them.
		ListenerManager.getInstance().addChatMessageListener(this);
		mBind = bindService(CoreService.getIntent(), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerManager.getInstance().removeChatMessageListener(this);
		if (mBind) {
			unbindService(mServiceConnection);
		}
	}

	/** Stores the message as sending (0), shows it, then hands it to the service. */
	private void sendText() {
		// Blank or whitespace-only text is dropped without any feedback.
		String text = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		ChatMessage message = new ChatMessage();
		message.setType(1);
		message.setContent(text);
		message.setFromUserId(mLoginUser.getUserId());
		message.setFromUserName(mLoginUser.getNickName());
		message.setToUserId(mFriendId);
		// A random UUID without hyphens, 32 hex characters, identifies the packet.
		message.setPacketId(UUID.randomUUID().toString().replace("-", ""));
		// The time is in seconds, the same value passed to updateFriendContent.
		message.setTimeSend(System.currentTimeMillis() / 1000);
		message.setMySend(true);
		message.setRead(true);
		message.setMessageState(0);
		// If storing fails, the message is neither shown nor sent, and the text stays in the box.
		if (!ChatMessageDao.getInstance().saveNewSingleChatMessage(mLoginUser.getUserId(),
				mFriendId, message)) {
			return;
		}
		// The friend entry gets this text as its latest content.
		FriendDao.getInstance().updateFriendContent(mLoginUser.getUserId(), mFriendId, text,
				message.getType(), message.getTimeSend());
		mEditText.setText("");
		mMessages.add(message);
		mAdapter.notifyDataSetChanged();
		// With no connected service the message is not queued; it is reported as state 2, which
		// the list shows as failed.
		if (mService != null) {
			mService.sendChatMessage(mFriendId, message);
		} else {
			ListenerManager.getInstance().notifyMessageSendStateChange(mLoginUser.getUserId(),
					mFriendId, message.get_id(), 2);
		}
	}

	@Override
	public void onMessageSendStateChange(String toUserId, int msgId, int messageState) {
		// Callbacks for other conversations are ignored.
		if (!mFriendId.equals(toUserId)) {
			return;
		}
		// Matches on get_id among my own messages only; the first match is updated and redrawn.
		for (ChatMessage message : mMessages) {
			if (message.isMySend() && message.get_id() == msgId) {
				message.setMessageState(messageState);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public void onNewMessage(ChatMessage message) {
		// Messages from anyone else are ignored here. For this friend the read mark is set again,
		// so the open chat leaves no unread count.
		if (mFriendId.equals(message.getFromUserId())) {
			FriendDao.getInstance().markUserMessageRead(mLoginUser.getUserId(), mFriendId);
			mMessages.add(message);
			mAdapter.notifyDataSetChanged();
		}
	}

	/** One row a message: mine on the right with its send state, the friend's on the left. */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No holder is kept, so the views are looked up on every bind; the row layout's root
			// must be a LinearLayout for the gravity cast.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						R.layout.item_chat_message, parent, false);
			}
			ChatMessage message = mMessages.get(position);
			TextView contentView = (TextView) convertView.findViewById(R.id.chat_content);
			TextView stateView = (TextView) convertView.findViewById(R.id.chat_state);
			((LinearLayout) convertView).setGravity(message.isMySend() ? Gravity.END
					: Gravity.START);
			contentView.setText(message.getContent());
			// Each branch sets the visibility, so a recycled row never keeps an old state label.
			// State 0 shows sending, 2 shows failed, and any other state, or a received message,
			// shows none.
			if (message.isMySend() && message.getMessageState() == 0) {
				stateView.setText(R.string.chat_sending);
				stateView.setVisibility(View.VISIBLE);
			} else if (message.isMySend() && message.getMessageState() == 2) {
				stateView.setText(R.string.chat_send_failed);
				stateView.setVisibility(View.VISIBLE);
			} else {
				stateView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
