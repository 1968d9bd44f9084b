/*
 * Stores the logged-in account's user id, telephone, password md5 and access token as strings in
 * one preferences file, using CommonSp's committed writes. Each getter returns an empty string
 * when its key is absent, so callers test for emptiness rather than null.
 */
package com.qualaria.uban.sp;

import android.content.Context;

/**
 * The logged-in account, in the "login_user_info" preferences file: user id, access token and the
 * md5 of the password (also the XMPP password). The telephone stays after logout for the next login.
 */
public class UserSp extends CommonSp {
	private static final String SP_NAME = "login_user_info";

	private static final String KEY_USER_ID = "key_user_id";
	private static final String KEY_TELEPHONE = "key_telephone";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_ACCESS_TOKEN = "key_access_token";

	/**
	 * A light wrapper: the framework keeps the preferences file itself cached.
	 */
	public static UserSp getInstance(Context context) {
		return new UserSp(context);
	}

	/**
	 * Private, so instances only come from getInstance.
	 */
	private UserSp(Context context) {
		super(context, SP_NAME);
	}

	public String getUserId() {
		return getValue(KEY_USER_ID, "");
	}

	public void setUserId(String userId) {
		setValue(KEY_USER_ID, userId);
	}

	public String getTelephone() {
		return getValue(KEY_TELEPHONE, "");
	}

	public void setTelephone(String telephone) {
		setValue(KEY_TELEPHONE, telephone);
	}

	/**
	 * 密码的md5值，也是XMPP登录密码
	 */
	public String getPassword() {
		return getValue(KEY_PASSWORD, "");
	}

	public void setPassword(String md5Password) {
		setValue(KEY_PASSWORD, md5Password);
	}

	public String getAccessToken() {
		return getValue(KEY_ACCESS_TOKEN, "");
	}

	public void setAccessToken(String accessToken) {
		setValue(KEY_ACCESS_TOKEN, accessToken);
	}

	/**
	 * 退出登录：清除用户id、密码和token
	 */
	public void clearUserInfo() {
		// KEY_TELEPHONE is left out, so getTelephone still returns the last saved number after
		// this call; LoginHistoryActivity pre-fills its phone field from it.
		removeValues(KEY_USER_ID, KEY_PASSWORD, KEY_ACCESS_TOKEN);
	}
}
