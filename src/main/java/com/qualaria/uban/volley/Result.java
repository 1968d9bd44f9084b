/*
 * Holds the code and message that every reply shares; FormRequest.fillResult fills them, and
 * defaultParser is the common success check that callers run on a delivered reply.
 */
package com.qualaria.uban.volley;

import android.content.Context;
import android.text.TextUtils;

import com.qualaria.uban.util.ToastUtil;

/**
 * The common part of every server reply: {resultCode, resultMsg, data}. resultCode 1 means success.
 */
public class Result {
	public static final int CODE_SUCCESS = 1;

	private int resultCode;
	private String resultMsg;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	/**
	 * 默认的结果解析：成功返回true；失败时按需提示服务器的消息（没有消息时提示数据异常）
	 *
	 * @param result may be null (the reply could not be parsed)
	 */
	public static boolean defaultParser(Context context, Result result, boolean showErrorToast) {
		// Null, from a reply that could not be parsed, is a failure like any code other than 1.
		if (result != null && result.getResultCode() == CODE_SUCCESS) {
			return true;
		}
		if (showErrorToast) {
			// Code 0 with message "busy" shows "busy"; code 0 with no message, or a null result,
			// shows the generic data error; with showErrorToast false both just return false.
			if (result != null && !TextUtils.isEmpty(result.getResultMsg())) {
				ToastUtil.showToast(context, result.getResultMsg());
			} else {
				ToastUtil.showErrorData(context);
			}
		}
		return false;
	}
}
