/*
 * Checks phone numbers and nicknames against fixed patterns and prepares text for HTML display.
 * Both validators return false for null instead of throwing. replaceSpecialChar does the escaping
 * whose output HtmlUtils expects.
 */
package com.qualaria.uban.util;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
	/** 中国大陆手机号：1开头的11位数字，第二位3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 昵称（备注名）：1-16个汉字、字母、数字、下划线或减号 */
	private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_\\-]{1,16}$");

	public static boolean isMobileNumber(String number) {
		// matches needs the whole string to fit the pattern, so spaces or a leading country code
		// make it fail.
		return number != null && MOBILE.matcher(number).matches();
	}

	public static boolean isNickName(String name) {
		// Length is counted in chars, so a 17-character name fails even when every character in it
		// is allowed.
		return name != null && NICK_NAME.matcher(name).matches();
	}

	/**
	 * 输入框的错误提示（红色文字），用于EditText.setError
	 */
	public static CharSequence editTextHtmlErrorTip(Context context, int resId) {
		// The message is escaped before it goes inside the font tag, so any < or & in the string
		// resource shows as written.
		return Html.fromHtml("<font color=\"#ff0000\">" + TextUtils.htmlEncode(context.getString(resId)) + "</font>");
	}

	/**
	 * 转义HTML特殊字符（&amp; &lt; &gt; &quot; '），使文本可以交给{@link HtmlUtils}当作HTML处理
	 */
	public static String replaceSpecialChar(String text) {
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
}
