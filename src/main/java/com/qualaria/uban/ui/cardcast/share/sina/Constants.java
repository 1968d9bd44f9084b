/*
 * Holds the Weibo app key and authorization redirect URL that the share activity passes when it
 * authorizes, plus a comma-separated OAuth scope list.
 */
package com.qualaria.uban.ui.cardcast.share.sina;

public interface Constants {
	
	String APP_KEY = "YOUR_WEIBO_APP_KEY";
		
	/**
	 * 授权回调页，需与第三方应用授权设置中的回调页一致。
	 */
	String REDIRECT_URL = "http://www.app.example";

	/**
	 * OAuth2.0 授权时申请的 Scope 权限，多个权限用逗号分隔。
	 */
	String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
}
