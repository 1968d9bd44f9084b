/*
 * Keeps the WeChat app id, the state and scope sent with each login request, and the merchant
 * payment values in one place.
 */
package com.qualaria.uban.wxapi;

public class Constants {
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String REQ_STATE     = "uban_wechat";
	public static final String REQ_SCOPE     = "snsapi_userinfo";
	
	public static final String MCH_ID = "YOUR_MCH_ID";//商户号 
	public static final String API_KEY = "YOUR_API_KEY";//key
}
