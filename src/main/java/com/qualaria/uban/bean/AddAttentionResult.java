/*
 * Holds the single type code returned after following a user.
 */
package com.qualaria.uban.bean;

/**
 * 加关注的结果
 */
public class AddAttentionResult {
	/** 1、3 单向关注；2、4 已互为好友；5 被拒绝 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
