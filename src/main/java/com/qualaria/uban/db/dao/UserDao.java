/*
 * Saves and loads User rows in the local table keyed by userId, through a lazily created singleton
 * that holds one ORMLite Dao. LoginHelper writes the row with createOrUpdateUser at login and with
 * updateByUser after changes. Errors are printed and swallowed, and reads then return null.
 */
package com.qualaria.uban.db.dao;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.db.SQLiteHelper;

import java.sql.SQLException;

/**
 * 本地保存的用户资料（登录用户），以 userId 为主键
 */
public class UserDao {

	private static volatile UserDao instance = null;
	private Dao<User, String> dao;

	public static final UserDao getInstance() {
		if (instance == null) {
			synchronized (UserDao.class) {
				if (instance == null) {
					instance = new UserDao();
				}
			}
		}
		return instance;
	}

	private UserDao() {
		try {
			SQLiteHelper helper = OpenHelperManager.getHelper(
					MyApplication.getInstance(), SQLiteHelper.class);
			dao = DaoManager.createDao(helper.getConnectionSource(), User.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 保存用户资料（登录时），已有则整行更新 */
	public void createOrUpdateUser(User user) {
		try {
			// createOrUpdate matches on userId, so logging in again as the same user replaces that
			// row instead of adding one.
			dao.createOrUpdate(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 用服务器的最新资料更新已保存的用户，没保存过的不处理 */
	public void updateByUser(User user) {
		try {
			// update matches on userId; when no row has it, nothing is written.
			dao.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** 没有这个用户时返回 null */
	public User getUserByUserId(String userId) {
		try {
			// queryForId returns null for an unknown userId.
			return dao.queryForId(userId);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
}
