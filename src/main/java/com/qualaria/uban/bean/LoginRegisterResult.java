/*
 * Holds a login reply: the user id, the access token under the field name access_token, whose
 * accessors keep the underscore, and the full User. RegisterResult extends it without adding
 * fields.
 */
package com.qualaria.uban.bean;

/**
 * 登录（或重置密码后登录）的结果
 */
public class LoginRegisterResult {
	private String userId;
	private String access_token;
	private User user;

	public String getUserId() {
		return userId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public User getUser() {
		return user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
