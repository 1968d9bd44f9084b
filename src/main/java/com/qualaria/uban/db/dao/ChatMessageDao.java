/*
 * Stores and reads one-to-one chat messages in the local ChatMessage table through a lazily
 * created singleton that holds one ORMLite Dao. Every query filters on ownerId so several
 * logged-in users can share the table, and friendId then narrows it to one conversation. Failures
 * are printed and become false, an empty list or no change, never an exception to the caller.
 */
package com.qualaria.uban.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单聊消息：每个登录用户（ownerId）与每个好友（friendId）的会话记录
 */
public class ChatMessageDao {

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile ChatMessageDao instance = null;
	private Dao<ChatMessage, Integer> dao;

	public static final ChatMessageDao getInstance() {
		if (instance == null) {
			synchronized (ChatMessageDao.class) {
				if (instance == null) {
					instance = new ChatMessageDao();
				}
			}
		}
		return instance;
	}

	private ChatMessageDao() {
		try {
			SQLiteHelper helper = OpenHelperManager.getHelper(
					MyApplication.getInstance(), SQLiteHelper.class);
			dao = DaoManager.createDao(helper.getConnectionSource(), ChatMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 保存一条消息；已有同一 packetId 的消息（重复收到）或保存失败时返回 false */
	public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage msg) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ownerId", ownerId);
		values.put("packetId", msg.getPacketId());
		try {
			// The duplicate check uses ownerId and packetId only, so a message delivered twice is
			// saved once, whatever friendId is passed.
			if (!dao.queryForFieldValuesArgs(values).isEmpty()) {
				return false;
			}
			// Set here because the JSON body carries neither field.
			msg.setOwnerId(ownerId);
			msg.setFriendId(friendId);
			dao.create(msg);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 与好友的全部消息，先发的在前 */
	public List<ChatMessage> getSingleChatMessages(String ownerId, String friendId) {
		try {
			// Sorted by timeSend in seconds and then by _id, so messages sent within the same
			// second keep their insertion order.
			return dao.queryBuilder()
					.orderBy("timeSend", true)
					.orderBy("_id", true)
					.where().eq("ownerId", new SelectArg(ownerId))
					.and().eq("friendId", new SelectArg(friendId))
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<ChatMessage>();
		}
	}

	/** 更新发送状态：0 发送中，1 已送达，2 发送失败 */
	public void updateMessageSendState(String ownerId, String friendId, int msgId, int state) {
		try {
			ChatMessage msg = dao.queryForId(msgId);
			// Only a row that belongs to this owner and friend is changed; an unknown msgId or a
			// mismatch leaves everything as it was.
			if (msg != null && ownerId.equals(msg.getOwnerId()) && friendId.equals(msg.getFriendId())) {
				msg.setMessageState(state);
				dao.update(msg);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 删除与好友的全部聊天记录 */
	public void deleteMessageTable(String ownerId, String friendId) {
		try {
			// Removes the whole conversation in one statement; SelectArg passes both ids as bound
			// arguments.
			DeleteBuilder<ChatMessage, Integer> builder = dao.deleteBuilder();
			builder.where().eq("ownerId", new SelectArg(ownerId))
					.and().eq("friendId", new SelectArg(friendId));
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
