/*
 * Maps one row of a local ORMLite table linking a login user to another user, with per-chat
 * settings and a summary of the last message. ownerId and userId form a unique combo, so each
 * owner has at most one row per other user, while the generated int id is the primary key.
 * getShowName picks the remark over the nickname for display.
 */
package com.qualaria.uban.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 本地好友表的一行：登录用户（ownerId）与对方（userId）的关系、设置和最后一条消息
 */
@DatabaseTable
public class Friend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the database on insert and not exposed by any getter here, so a row is identified
	 * from outside by ownerId and userId.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/** 这一行所属的登录用户 */
	@DatabaseField(uniqueCombo = true)
	private String ownerId;
	/** 对方的用户id */
	@DatabaseField(uniqueCombo = true)
	private String userId;
	@DatabaseField
	private String nickName;
	/** 备注名 */
	@DatabaseField
	private String remarkName;
	/** 头像地址 */
	@DatabaseField
	private String oUrl;
	/** -1 黑名单，0 无关系，1 关注（等待对方同意），2 互为好友 */
	@DatabaseField
	private int status;
	/** 以下三项 1 为开启：消息免打扰、私密（通知不显示内容）、置顶 */
	@DatabaseField
	private int silenceStatus;
	@DatabaseField
	private int secretStatus;
	@DatabaseField
	private int topStatus;
	/** 最后一条消息：内容、类型（1 文字）、时间（秒） */
	@DatabaseField
	private String content;
	@DatabaseField
	private int type;
	/**
	 * Seconds in an int, so values stop at 2147483647.
	 */
	@DatabaseField
	private int timeSend;
	/** 未读消息数 */
	@DatabaseField
	private int unReadNum;

	/** 有备注名时显示备注名，否则显示昵称 */
	public String getShowName() {
		// An empty remark counts as none, e.g. remark "" with nickname "Li" returns "Li"; with
		// both null the result is null.
		if (remarkName != null && remarkName.length() > 0) {
			return remarkName;
		}
		return nickName;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public String getoUrl() {
		return oUrl;
	}

	public int getStatus() {
		return status;
	}

	public int getSilenceStatus() {
		return silenceStatus;
	}

	public int getSecretStatus() {
		return secretStatus;
	}

	public int getTopStatus() {
		return topStatus;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public int getTimeSend() {
		return timeSend;
	}

	public int getUnReadNum() {
		return unReadNum;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public void setoUrl(String oUrl) {
		this.oUrl = oUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSilenceStatus(int silenceStatus) {
		this.silenceStatus = silenceStatus;
	}

	public void setSecretStatus(int secretStatus) {
		this.secretStatus = secretStatus;
	}

	public void setTopStatus(int topStatus) {
		this.topStatus = topStatus;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTimeSend(int timeSend) {
		this.timeSend = timeSend;
	}

	public void setUnReadNum(int unReadNum) {
		this.unReadNum = unReadNum;
	}
}
