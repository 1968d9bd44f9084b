/*
 * Maps a locally stored notice row for ORMLite, tagged with ownerId so rows of different login
 * users can be told apart. recStatus indexes a string array, so its value must stay inside that
 * array's bounds. ownerId and the read flag can be set but have no getters here.
 */
package com.qualaria.uban.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Ta 通知（打招呼的推送），保存在本地，每个登录用户一份
 */
@DatabaseTable
public class TaNotice {
	/**
	 * Generated on insert; getId returns 0 until the row has been saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/** 通知所属的登录用户 */
	@DatabaseField
	private String ownerId;
	/** 对方昵称 */
	@DatabaseField
	private String userName;
	/** array_greet_notice 的下标 */
	@DatabaseField
	private int recStatus;
	@DatabaseField
	private boolean readStatus;

	public int getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public int getRecStatus() {
		return recStatus;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRecStatus(int recStatus) {
		this.recStatus = recStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}
}
