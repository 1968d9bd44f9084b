/*
 * Puts plain text on the system clipboard through ClipboardManager, replacing the current clip,
 * with no label on the new clip.
 */
package com.qualaria.uban.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 系统功能
 */
public class SystemUtil {

	/**
	 * 复制文本到剪贴板
	 */
	public static void copyText(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
