// Stand-in for the Sina Weibo SDK class of the same name.
package com.sina.weibo.sdk.exception;

/**
 * An error reported by Weibo during authorization.
 */
public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
