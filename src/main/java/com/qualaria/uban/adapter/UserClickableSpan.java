/*
 * Puts tappable user names into spannable text: setClickableSpan appends the name and covers it
 * with a span holding the context and user id, and a tap opens BasicInfoActivity for that id under
 * the "userId" extra. The constructor is private, so spans are only made through the static
 * helper. Taps reach onClick only when the hosting TextView has a movement method such as
 * LinkMovementMethod.
 */
package com.qualaria.uban.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.qualaria.uban.R;
import com.qualaria.uban.ui.circle.BasicInfoActivity;

/**
 * A user's name in a text that opens the user's profile when tapped.
 */
public class UserClickableSpan extends ClickableSpan {

	private final Context mContext;
	private final String mUserId;

	private UserClickableSpan(Context context, String userId) {
		mContext = context;
		mUserId = userId;
	}

	/**
	 * Appends text to the builder as a name that opens the profile of userId.
	 */
	public static void setClickableSpan(Context context, SpannableStringBuilder builder, String text, String userId) {
		// Offset read before appending so the span covers only this name and none of the earlier
		// text.
		int start = builder.length();
		builder.append(text);
		builder.setSpan(new UserClickableSpan(context, userId), start, builder.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(mContext, BasicInfoActivity.class);
		intent.putExtra("userId", mUserId);
		mContext.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Replaces ClickableSpan's default link color and underline with the plain name color used
		// in comment lines.
		ds.setColor(ContextCompat.getColor(mContext, R.color.circle_user_name));
		ds.setUnderlineText(false);
	}
}
