// Stand-in for the Sina Weibo SDK interface of the same name.
package com.sina.weibo.sdk.api.share;

/**
 * The app's handle on the Weibo client.
 */
public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();
}
