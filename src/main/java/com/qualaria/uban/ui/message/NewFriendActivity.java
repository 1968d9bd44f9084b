/*
 * Shows the logged-in user's stored friend-request messages in a list that is always rebuilt whole
 * from NewFriendDao. The rebuild runs on every onResume and whenever ListenerManager reports a new
 * request. The adapter reads mMessages directly, so that list object is kept and only cleared and
 * refilled. Rows of type 500 or 503 get an answer button leading to AddFriendActivity, and other
 * rows only show text.
 */
package com.qualaria.uban.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.db.dao.NewFriendDao;
import com.qualaria.uban.ui.base.BaseActivity;
import com.qualaria.uban.ui.cardcast.AddFriendActivity;
import com.qualaria.uban.xmpp.ListenerManager;
import com.qualaria.uban.xmpp.listener.NewFriendListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友：the stored friend request messages. A request (500 with a reason, 503 a follow) can be
 * answered in AddFriendActivity.
 */
public class NewFriendActivity extends BaseActivity implements NewFriendListener {

	/**
	 * Created once and never replaced, because the adapter reads this field; loadMessages empties
	 * and refills it.
	 */
	private List<NewFriendMessage> mMessages = new ArrayList<NewFriendMessage>();
	private NewFriendAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.new_friend);
		setContentView(R.layout.activity_new_friend);
		mAdapter = new NewFriendAdapter();
		((ListView) findViewById(R.id.new_friend_list)).setAdapter(mAdapter);
		// Registered in onCreate and removed in onDestroy, so new requests reload the list even
		// while another screen covers this one.
		ListenerManager.getInstance().addNewFriendListener(this);
	}

	/** Reloads each time, so an answer given in AddFriendActivity shows on return. */
	@Override
	protected void onResume() {
		super.onResume();
		// The first load also happens here, since onResume always follows onCreate, and mAdapter
		// exists by then.
		loadMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ListenerManager.getInstance().removeNewFriendListener(this);
	}

	private void loadMessages() {
		mMessages.clear();
		List<NewFriendMessage> messages = NewFriendDao.getInstance().getAllNewFriendMessages(
				MyApplication.getInstance().getLoginUser().getUserId());
		// A null result from the DAO leaves the list empty rather than failing.
		if (messages != null) {
			mMessages.addAll(messages);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onNewFriend(NewFriendMessage message) {
		// Any new request reloads the whole list rather than inserting the one message.
		loadMessages();
		return false;
	}

	@Override
	public void onNewFriendSendStateChange(String toUserId, NewFriendMessage message,
			int messageState) {
	}

	/** The text of a message: its own content, else what its type means. */
	private String getMessageText(NewFriendMessage message) {
		// For example, a type 503 message with empty content shows new_friend_type_503, and an
		// unknown type with no content shows an empty line.
		if (!TextUtils.isEmpty(message.getContent())) {
			return message.getContent();
		}
		switch (message.getType()) {
		case 500:
			return getString(R.string.new_friend_type_500);
		case 501:
			return getString(R.string.new_friend_type_501);
		case 503:
			return getString(R.string.new_friend_type_503);
		case 505:
			return getString(R.string.new_friend_type_505);
		case 507:
			return getString(R.string.new_friend_type_507);
		case 508:
			return getString(R.string.new_friend_type_508);
		default:
			return "";
		}
	}

	private class NewFriendAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = LayoutInflater.from(NewFriendActivity.this).inflate(
						R.layout.item_new_friend, parent, false);
			}
			final NewFriendMessage message = mMessages.get(position);
			TextView nameView = (TextView) convertView.findViewById(R.id.new_friend_name);
			TextView contentView = (TextView) convertView.findViewById(R.id.new_friend_content);
			Button answerButton = (Button) convertView.findViewById(R.id.new_friend_answer);
			// The user id is shown when no nickname is stored.
			nameView.setText(TextUtils.isEmpty(message.getNickName()) ? message.getUserId()
					: message.getNickName());
			contentView.setText(getMessageText(message));
			// Visibility is set on every bind, so a recycled row shows a button only when its own
			// message type needs one, and a shown button always opens this row's message.
			if (message.getType() == 500 || message.getType() == 503) {
				answerButton.setVisibility(View.VISIBLE);
				answerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Agreeing to a request (500) answers 501; following back (503) makes
						// friends, 508.
						startActivity(AddFriendActivity.getInstance(NewFriendActivity.this,
								message, false, message.getType() == 500 ? 1 : 0));
					}
				});
			} else {
				answerButton.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
