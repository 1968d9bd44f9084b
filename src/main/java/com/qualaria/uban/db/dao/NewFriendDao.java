/*
 * Keeps one NewFriendMessage row per owner and other user, replacing it with each newer message
 * while carrying the relationship state forward. Both public writers go through save, which finds
 * the existing row, reuses its id and keeps the larger state, so the state can only rise.
 * getAllNewFriendMessages lists the rows newest first.
 */
package com.qualaria.uban.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.SelectArg;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.message.NewFriendMessage;
import com.qualaria.uban.db.SQLiteHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新朋友消息：每个登录用户与每个对方只保存最后一条，以及双方关系的进展（state）
 */
public class NewFriendDao {

	private static volatile NewFriendDao instance = null;
	private Dao<NewFriendMessage, Integer> dao;

	public static final NewFriendDao getInstance() {
		if (instance == null) {
			synchronized (NewFriendDao.class) {
				if (instance == null) {
					instance = new NewFriendDao();
				}
			}
		}
		return instance;
	}

	private NewFriendDao() {
		try {
			SQLiteHelper helper = OpenHelperManager.getHelper(
					MyApplication.getInstance(), SQLiteHelper.class);
			dao = DaoManager.createDao(helper.getConnectionSource(), NewFriendMessage.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 保存为与对方的最后一条消息，关系进展保持不变 */
	public void createOrUpdateNewFriend(NewFriendMessage msg) {
		save(msg, 0);
	}

	/** 保存为与对方的最后一条消息，并把关系进展提升到 level（1 已关注，2 已是好友），不会降低 */
	public void ascensionNewFriend(NewFriendMessage msg, int level) {
		save(msg, level);
	}

	private void save(NewFriendMessage msg, int level) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ownerId", msg.getOwnerId());
		values.put("userId", msg.getUserId());
		try {
			List<NewFriendMessage> olds = dao.queryForFieldValuesArgs(values);
			if (!olds.isEmpty()) {
				NewFriendMessage old = olds.get(0);
				// Copying the id makes createOrUpdate update the existing row instead of inserting
				// a second one for the same ownerId and userId pair.
				msg.setId(old.getId());
				// For example, stored state 2, new message state 0 and level 1 give max(0, 2) = 2,
				// then max(2, 1) = 2, so a later follow message does not demote a friendship.
				msg.setState(Math.max(msg.getState(), old.getState()));
			}
			// With level 0 the merged state is kept; with no earlier row, level 1 turns a new
			// message's state 0 into 1.
			msg.setState(Math.max(msg.getState(), level));
			dao.createOrUpdate(msg);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 全部新朋友消息，最新的在前 */
	public List<NewFriendMessage> getAllNewFriendMessages(String ownerId) {
		try {
			return dao.queryBuilder()
					.orderBy("timeSend", false)
					.orderBy("id", false)
					.where().eq("ownerId", new SelectArg(ownerId))
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<NewFriendMessage>();
		}
	}
}
