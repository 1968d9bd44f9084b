/*
 * Turns text into a Spannable for a TextView by running it through Html.fromHtml, and can also
 * mark web addresses as links.
 */
package com.qualaria.uban.util;

import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * 把文本转成显示用的Spannable
 */
public class HtmlUtils {

	/**
	 * @param html     escaped text (see {@link StringUtils#replaceSpecialChar}); line breaks are kept
	 * @param withLink whether web addresses become links
	 */
	public static CharSequence transform200SpanString(String html, boolean withLink) {
		// Html.fromHtml folds line breaks into spaces, so each \n or \r\n becomes <br/> first;
		// null input gives empty text.
		String text = html == null ? "" : html.replaceAll("\r?\n", "<br/>");
		SpannableString spannable = new SpannableString(Html.fromHtml(text));
		if (withLink) {
			// Linkify needs a Spannable, hence the SpannableString copy; only web addresses get
			// links.
			Linkify.addLinks(spannable, Linkify.WEB_URLS);
		}
		return spannable;
	}
}
