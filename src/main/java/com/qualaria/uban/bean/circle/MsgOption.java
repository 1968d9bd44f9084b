/*
 * Serializable holder of a nickname, a user id and an integer reward count, with plain getters and
 * setters.
 */
package com.qualaria.uban.bean.circle;

import java.io.Serializable;

public class MsgOption implements Serializable{
	/**
	 * The fixed id keeps Java serialization of this class matching across builds for as long as it
	 * stays unchanged.
	 */
	private static final long serialVersionUID = -7269886584765396602L;
	
	private String nickname;
	private String userId;
	private int rewardCount;

	public String getNickname() {
		return nickname;
	}

	public String getUserId() {
		return userId;
	}

	public int getRewardCount() {
		return rewardCount;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRewardCount(int rewardCount) {
		this.rewardCount = rewardCount;
	}

}
