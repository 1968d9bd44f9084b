package com.qualaria.uban.util;

/**
 * 偏好设置的键
 */
public class Constants {
	/** 是否显示消息通知（PreferenceUtils，默认显示） */
	public static final String IS_NOTIFICATION = "is_notification";
}
