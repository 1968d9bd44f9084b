/*
 * Creates and upgrades the local database holding the five ORMLite tables listed in TABLES.
 * onCreate creates any table that is missing. onUpgrade runs when DATABASE_VERSION rises; it drops
 * every table and recreates it, so all stored rows are lost on upgrade.
 */
package com.qualaria.uban.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.TaNotice;
import com.qualaria.uban.bean.User;
import com.qualaria.uban.bean.message.ChatMessage;
import com.qualaria.uban.bean.message.NewFriendMessage;

import java.sql.SQLException;

/**
 * 本地数据库：登录用户、好友、聊天消息、新朋友消息和 Ta 通知各一张表。
 * DAO 通过 OpenHelperManager.getHelper(context, SQLiteHelper.class) 取得它。
 */
public class SQLiteHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "uban.db";
	/**
	 * Raising this number makes the framework call onUpgrade the next time an existing database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final Class<?>[] TABLES = { User.class, Friend.class, ChatMessage.class,
			NewFriendMessage.class, TaNotice.class };

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// createTableIfNotExists lets onUpgrade reuse this method, and keeps a repeated
				// call from failing on tables that already exist.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			// Rethrown unchecked because the overridden method cannot declare SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true argument ignores errors, so a table that does not exist yet does not
				// stop the loop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
