/*
 * Reads and changes the local Friend table, one row per ownerId and userId. Each row holds the
 * relationship status, the chat settings and the last message of the conversation. Most setters
 * follow the same pattern: getFriend loads the row, one field changes and updateFriend writes the
 * whole row back, so the row must already exist. Errors are printed; lookups then return null.
 */
package com.qualaria.uban.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地好友表：每个登录用户（ownerId）与对方（userId）一行。
 * 修改类的方法在找不到这一行时什么也不做。
 */
public class FriendDao {

	private static volatile FriendDao instance = null;
	private Dao<Friend, Integer> dao;

	public static final FriendDao getInstance() {
		if (instance == null) {
			synchronized (FriendDao.class) {
				if (instance == null) {
					instance = new FriendDao();
				}
			}
		}
		return instance;
	}

	private FriendDao() {
		try {
			SQLiteHelper helper = OpenHelperManager.getHelper(
					MyApplication.getInstance(), SQLiteHelper.class);
			dao = DaoManager.createDao(helper.getConnectionSource(), Friend.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 没有这一行时返回 null */
	public Friend getFriend(String ownerId, String friendId) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ownerId", ownerId);
		values.put("userId", friendId);
		try {
			// The values are bound as arguments; if several rows match, the first one returned is
			// used.
			List<Friend> friends = dao.queryForFieldValuesArgs(values);
			return friends.isEmpty() ? null : friends.get(0);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 好友的头像地址，没有这一行时为 null */
	public String getFriendAvatar(String ownerId, String friendId) {
		Friend friend = getFriend(ownerId, friendId);
		return friend == null ? null : friend.getoUrl();
	}

	/** 互为好友（status 2）的全部好友；查询失败时为 null */
	public List<Friend> getValidFriends(String ownerId) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ownerId", ownerId);
		// Status 2 is the value FriendHelper.addFriendExtraOperation writes for mutual friends.
		// Rows with other statuses, such as -1 after blacklisting, are left out.
		values.put("status", 2);
		try {
			return dao.queryForFieldValuesArgs(values);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 伴侣的那一行，只在有最后一条消息时返回；查询失败时为 null */
	public List<Friend> getTaFriendMsg(String ownerId, String mateUserId) {
		try {
			// Because of the isNotNull filter, the list is empty when the mate has no last
			// message, for example after clearLastChatMessage has set content to null.
			return dao.queryBuilder().where()
					.eq("ownerId", new SelectArg(ownerId))
					.and().eq("userId", new SelectArg(mateUserId))
					.and().isNotNull("content")
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void createFriend(Friend friend) {
		try {
			// No uniqueness check happens here; FriendHelper calls getFriend first so a pair does
			// not get a second row.
			dao.create(friend);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteFriend(String ownerId, String friendId) {
		try {
			DeleteBuilder<Friend, Integer> builder = dao.deleteBuilder();
			builder.where().eq("ownerId", new SelectArg(ownerId))
					.and().eq("userId", new SelectArg(friendId));
			builder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 整行更新（friend 须是查出来的行） */
	public void updateFriend(Friend friend) {
		try {
			dao.update(friend);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateFriendStatus(String ownerId, String friendId, int status) {
		// Does nothing when there is no row; FriendHelper.updateFriendRelationship and
		// addFriendExtraOperation are the paths that create one.
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setStatus(status);
			updateFriend(friend);
		}
	}

	/** 消息免打扰，1 开启 */
	public void updateFriendSilence(String ownerId, String friendId, int silenceStatus) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setSilenceStatus(silenceStatus);
			updateFriend(friend);
		}
	}

	/** 私密（通知不显示内容），1 开启 */
	public void updateFriendSecret(String ownerId, String friendId, int secretStatus) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setSecretStatus(secretStatus);
			updateFriend(friend);
		}
	}

	/** 消息置顶，1 开启 */
	public void updateFriendMessageTop(String ownerId, String friendId, int topStatus) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setTopStatus(topStatus);
			updateFriend(friend);
		}
	}

	public void setRemarkName(String ownerId, String friendId, String remarkName) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setRemarkName(remarkName);
			updateFriend(friend);
		}
	}

	/** 记下与好友的最后一条消息，time 为秒 */
	public void updateFriendContent(String ownerId, String friendId, String content, int type, long time) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setContent(content);
			friend.setType(type);
			// setTimeSend takes an int, so the seconds value is cast here.
			friend.setTimeSend((int) time);
			updateFriend(friend);
		}
	}

	/** 清空最后一条消息和未读数（清除聊天记录后） */
	public void clearLastChatMessage(String ownerId, String friendId) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			friend.setContent(null);
			friend.setType(0);
			// Null content with type 0 and timeSend 0 marks a conversation with no last message,
			// which getTaFriendMsg then leaves out.
			friend.setTimeSend(0);
			friend.setUnReadNum(0);
			updateFriend(friend);
		}
	}

	/** 收到一条未读消息，未读数加一 */
	public void markUserMessageUnRead(String ownerId, String friendId) {
		Friend friend = getFriend(ownerId, friendId);
		if (friend != null) {
			// The count lives in the row and is not derived from ChatMessage.isRead; for example,
			// 3 unread becomes 4.
			friend.setUnReadNum(friend.getUnReadNum() + 1);
			updateFriend(friend);
		}
	}

	/** 消息都已读，未读数归零 */
	public void markUserMessageRead(String ownerId, String friendId) {
		Friend friend = getFriend(ownerId, friendId);
		// Skipping the write when the count is already 0 avoids a database update each time an
		// already-read conversation is opened.
		if (friend != null && friend.getUnReadNum() != 0) {
			friend.setUnReadNum(0);
			updateFriend(friend);
		}
	}
}
