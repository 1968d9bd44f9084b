/*
 * Carries one relation from the current user to another: both ids, the other's name and avatar, a
 * remark and a status code. It is Serializable because User holds one in its friends field, and
 * serializing a User also writes this object.
 */
package com.qualaria.uban.bean;

import java.io.Serializable;

/**
 * 与某用户的关系记录（user/get 的 friends 字段、解除黑名单的返回）
 */
public class AttentionUser implements Serializable {
	/**
	 * Fixed value; changing it makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/** 我的id */
	private String userId;
	/** 对方id */
	private String toUserId;
	/** 对方昵称 */
	private String toNickName;
	/** 对方头像 */
	private String toOUrl;
	/** 我给对方的备注 */
	private String remarkName;
	/** -1 黑名单，0 无关系，1 关注，2 好友 */
	private int status;

	public String getUserId() {
		return userId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToNickName() {
		return toNickName;
	}

	public String getToOUrl() {
		return toOUrl;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public int getStatus() {
		return status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setToNickName(String toNickName) {
		this.toNickName = toNickName;
	}

	public void setToOUrl(String toOUrl) {
		this.toOUrl = toOUrl;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
