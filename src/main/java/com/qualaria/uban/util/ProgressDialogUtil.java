/*
 * Creates a waiting dialog and shows or dismisses it; show and dismiss accept null and skip the
 * call when the dialog is already in that state.
 */
package com.qualaria.uban.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class ProgressDialogUtil {

	/**
	 * 创建（不显示）一个不可取消的等待框
	 */
	public static ProgressDialog init(Context context, CharSequence title, CharSequence message) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (title != null) {
			dialog.setTitle(title);
		}
		dialog.setMessage(message);
		// The dialog is not cancelable, so neither the back key nor an outside touch closes it,
		// and the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void show(ProgressDialog dialog) {
		// The isShowing check stops a second show on a dialog that is already up.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Safe to call when not showing.
	 */
	public static void dismiss(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
