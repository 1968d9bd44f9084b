// Stand-in for the Sina Weibo SDK's web authorization: there is no Weibo sign-in service here, so
// anthorize() answers "cancel" unless a test's own call to setAuthValues gave it a result to deliver.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

public class WeiboAuth {

	private static volatile Bundle sAuthValues;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	/** Test hook: the values ("access_token", "expires_in") the next authorizations complete with; null to cancel. */
	public static void setAuthValues(Bundle values) {
		sAuthValues = values;
	}

	/** Authorizes through the web page (the SDK's own spelling). */
	public void anthorize(WeiboAuthListener listener) {
		// Answers at once, without showing Weibo's authorization web page.
		Bundle values = sAuthValues;
		if (values != null) {
			listener.onComplete(new Bundle(values));
		} else {
			listener.onCancel();
		}
	}
}
