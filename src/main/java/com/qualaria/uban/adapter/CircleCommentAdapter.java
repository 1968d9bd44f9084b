/*
 * Shows the comments of one circle message in a list, keeping a reference to the message's own
 * comment list rather than a copy. Each row is a single TextView whose text is built as a
 * spannable: the author's name in the name color, an optional reply marker and target name, a
 * colon string, then the body. Row taps are not handled here; they go to EventBus subscribers,
 * together with the message id captured at construction.
 */
package com.qualaria.uban.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.uban.R;
import com.qualaria.uban.bean.circle.Comment;
import com.qualaria.uban.bean.circle.PublicMessage;
import com.qualaria.uban.event.CommentClickEvent;
import com.qualaria.uban.event.CommentLongClickEvent;
import com.qualaria.uban.util.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The comments under a circle message, one line each: "name: text", or "name 回复 name: text" for
 * a reply. A tap posts CommentClickEvent and a long press CommentLongClickEvent.
 */
public class CircleCommentAdapter extends BaseAdapter {
	private final Context mContext;
	private final String mMessageId;
	/**
	 * The PublicMessage's list itself; a null list is shown as zero rows.
	 */
	private final List<Comment> mComments;
	private final LayoutInflater mInflater;

	public CircleCommentAdapter(Context context, PublicMessage message) {
		mContext = context;
		mMessageId = message.getMessageId();
		mComments = message.getComments();
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Comment getItem(int position) {
		// Assumes a non-null list; getCount returns 0 for null, so a ListView never asks for an
		// item then.
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so both listeners below are set again on every bind; otherwise a
		// reused view would post the ids of the comment it showed before.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_circle_comment, parent, false);
		}
		TextView commentTv = (TextView) convertView.findViewById(R.id.comment_tv);
		final Comment comment = getItem(position);

		SpannableStringBuilder text = new SpannableStringBuilder();
		appendName(text, UserUtil.getShowName(comment.getUserId(), comment.getNickName()));
		// A null or empty toUserId marks a direct comment, so only the author's name comes before
		// the colon.
		if (!TextUtils.isEmpty(comment.getToUserId())) {
			text.append(mContext.getString(R.string.circle_comment_reply));
			appendName(text, UserUtil.getShowName(comment.getToUserId(), comment.getToNickname()));
		}
		text.append(mContext.getString(R.string.circle_comment_colon));
		// A null body leaves the line ending at the colon.
		if (comment.getBody() != null) {
			text.append(comment.getBody());
		}
		commentTv.setText(text);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new CommentClickEvent(mMessageId, comment.getCommentId(),
						comment.getUserId(), comment.getBody(), comment.getNickName()));
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				EventBus.getDefault().post(new CommentLongClickEvent(mMessageId, comment.getCommentId(),
						comment.getUserId(), comment.getBody()));
				// Returning true consumes the long press, so the click listener does not also fire
				// for it.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Takes the length before appending so the color span covers exactly the new name, e.g. "Ann"
	 * appended after 5 characters gets a span from 5 to 8.
	 */
	private void appendName(SpannableStringBuilder text, String name) {
		int start = text.length();
		text.append(name == null ? "" : name);
		text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.circle_user_name)), start,
				text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
