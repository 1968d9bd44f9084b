// Stand-in for the Sina Weibo SDK class of the same name.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo OAuth2 token with its expiry time (ms since the epoch, 0 = none).
 */
public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime = 0;

	/**
	 * Reads "access_token" and "expires_in" (seconds from now) from an authorization result.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		// Reads only the token and expiry; the SDK also reads "uid" and "refresh_token".
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.setToken(values.getString("access_token", ""));
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
				token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
