/*
 * Small app-wide helpers: they read this app's own version code through DeviceInfoUtil and open a
 * link in an outside browser.
 */
package com.qualaria.uban.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qualaria.uban.MyApplication;

/**
 * 通用工具
 */
public class ComUtil {

	/**
	 * @return the versionCode of this app
	 */
	public static int getVersionCode() {
		return DeviceInfoUtil.getVersionCode(MyApplication.getInstance());
	}

	/**
	 * 用外部浏览器打开网址
	 */
	public static void openExternalBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(context, url);
		}
	}
}
