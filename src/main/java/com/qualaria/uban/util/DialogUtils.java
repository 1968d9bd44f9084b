/*
 * Builds an indeterminate progress dialog for use while sharing is in progress.
 */
package com.qualaria.uban.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.qualaria.uban.R;

/**
 * 对话框
 */
public class DialogUtils {

	/**
	 * 分享进行中的等待框（可取消，由调用者显示）
	 */
	public static Dialog showShareDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.core_sharing));
		dialog.setIndeterminate(true);
		// The back key cancels the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
