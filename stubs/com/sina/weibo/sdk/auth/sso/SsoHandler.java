// Stand-in for the Sina Weibo SDK class of the same name: with no Weibo client to hand SSO to, it
// falls back to the web authorization of WeiboAuth, as the SDK does.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final WeiboAuth mWeiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mWeiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		// Never first tries SSO through an installed Weibo client, unlike the SDK.
		mWeiboAuth.anthorize(listener);
	}

	/** The client's SSO result; no client is ever started here, so there is nothing to pass on. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
