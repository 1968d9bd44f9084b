// Stand-in for the Sina Weibo SDK class of the same name: no Weibo client is installed here.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class WeiboShareSDK {

	private WeiboShareSDK() {
	}

	/**
	 * Ignores both arguments; the SDK checks the device for an installed Weibo client.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}
		};
	}
}
