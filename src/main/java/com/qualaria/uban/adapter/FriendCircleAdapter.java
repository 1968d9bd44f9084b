/*
 * Turns a list of PublicMessage posts into feed rows for a ListView, and for each row chooses
 * whether the post belongs to the logged-in user or shows as anonymous. getView inflates a row or
 * reuses one and caches its child views in a ViewHolder tag. It then fills in the text, the image,
 * the reward and dispise name lists and a nested comment list. Delete, reward, comment, report and
 * dispise taps are not handled here: each one posts an event on the default EventBus, carrying the
 * message id. Copying text and previewing the image are handled locally. The list passed to the
 * constructor is kept by reference and read on every getCount and getView call.
 */
package com.qualaria.uban.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaria.uban.MyApplication;
import com.qualaria.uban.R;
import com.qualaria.uban.bean.circle.Comment;
import com.qualaria.uban.bean.circle.MsgOption;
import com.qualaria.uban.bean.circle.PublicMessage;
import com.qualaria.uban.event.MsgDeleteEvent;
import com.qualaria.uban.event.MsgDispiseEvent;
import com.qualaria.uban.event.MsgReportEvent;
import com.qualaria.uban.event.MsgRewardEvent;
import com.qualaria.uban.event.ShowEnterEvent;
import com.qualaria.uban.ui.tool.SingleImagePreviewActivity;
import com.qualaria.uban.util.LinkMovementClickMethod;
import com.qualaria.uban.util.SystemUtil;
import com.qualaria.uban.util.TimeUtils;
import com.qualaria.uban.util.UserUtil;
import com.qualaria.uban.view.OperationMorePopWindow;
import com.qualaria.uban.view.SimpleImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FriendCircleAdapter extends BaseAdapter {
	private Context mContext;
	private List<PublicMessage> mMessages;
	private LayoutInflater mInflater;

	/**
	 * Holds only the comment adapter built by the most recent getView that found comments; each
	 * bound row gets its own instance, so this field does not point to any particular row's
	 * adapter.
	 */
	private CircleCommentAdapter mAdapter;

	/**
	 * A single pop-up shared by all rows, created on first use in showOperationMorePopWindow and
	 * shown again at whichever row's button was tapped.
	 */
	private OperationMorePopWindow mOperationMorePop;

	public FriendCircleAdapter(Context context, List<PublicMessage> messages) {
		mContext = context;
		mMessages = messages;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PublicMessage, so callers of getItem receive
		// an Integer and must look up mMessages themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent means the row root's layout parameters from XML are not
			// applied against the ListView.
			convertView = mInflater.inflate(R.layout.p_msg_item_main_body, null);
			viewHolder = new ViewHolder();

			viewHolder.avatar_img = (SimpleImageView) convertView.findViewById(R.id.avatar_img);
			viewHolder.content_img = (ImageView) convertView.findViewById(R.id.content_img);
			viewHolder.nick_name_tv = (TextView) convertView.findViewById(R.id.nick_name_tv);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			viewHolder.body_tv = (TextView) convertView.findViewById(R.id.body_tv);
			viewHolder.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
			viewHolder.operation_more_img = (ImageView) convertView.findViewById(R.id.operation_more_img);

			viewHolder.multi_reward_tv = (TextView) convertView.findViewById(R.id.multi_reward_tv);
			viewHolder.multi_dispise_tv = (TextView) convertView.findViewById(R.id.multi_dispise_tv);

			viewHolder.command_listView = (ListView) convertView.findViewById(R.id.command_listView);
			viewHolder.txtComment = (TextView) convertView.findViewById(R.id.txtComment);
			viewHolder.txtReward = (TextView) convertView.findViewById(R.id.txtReward);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups on
			// later binds.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ViewHolder finalHolder = viewHolder;

		final PublicMessage message = mMessages.get(position);
		if (message != null) {
			// Ownership is decided by comparing the message's user id with the logged-in user's
			// id. Own posts show the real avatar, the nickname and a delete action; other posts
			// show a gender avatar and an anonymous name, with the more-options button instead.
			if (message.getUserId().equals(MyApplication.getInstance().getLoginUser().getUserId())) {
				viewHolder.avatar_img.setImageUrlAndReUse(MyApplication.getInstance().getLoginUser().getoUrl());
				viewHolder.nick_name_tv.setText(MyApplication.getInstance().getLoginUser().getNickName());
				viewHolder.delete_tv.setVisibility(View.VISIBLE);
				viewHolder.delete_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (View v) {
						EventBus.getDefault().post(new MsgDeleteEvent(message.getMessageId()));
					}
				});
				viewHolder.operation_more_img.setVisibility(View.INVISIBLE);
			} else {
				// A sex value of 0 picks the girl avatar; any other value picks the boy avatar.
				viewHolder.avatar_img.setImageResource(
						message.getUserSex() == 0 ? R.drawable.ic_avatar_girl : R.drawable.ic_avatar_boy);
				viewHolder.nick_name_tv.setText(R.string.anonymity);
				viewHolder.delete_tv.setVisibility(View.GONE);
				viewHolder.operation_more_img.setVisibility(View.VISIBLE);
				// Rows are recycled, so the delete listener set for an own post must be cleared
				// here, or it would fire for another user's message that reuses the row.
				viewHolder.delete_tv.setOnClickListener(null);
			}
			PublicMessage.Body body = message.getBody();
			if (body != null) {
				if (TextUtils.isEmpty(body.getText())) {
					viewHolder.body_tv.setVisibility(View.GONE);
				} else {
					viewHolder.body_tv.setVisibility(View.VISIBLE);
					viewHolder.body_tv.setText(body.getText());
				}
				final String imageUrl = message.getFirstImageOriginal();
				if (TextUtils.isEmpty(imageUrl)) {
					viewHolder.content_img.setVisibility(View.GONE);
				} else {
					ImageLoader.getInstance().displayImage(imageUrl, viewHolder.content_img);
					viewHolder.content_img.setVisibility(View.VISIBLE);
					viewHolder.content_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, SingleImagePreviewActivity.class);
							intent.putExtra("image_uri", imageUrl);
							mContext.startActivity(intent);
						}
					});
				}
				viewHolder.body_tv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Reads the text currently shown in the view rather than body.getText(),
						// through the final holder copy that the anonymous class can capture.
						showBodyTextLongClickDialog(finalHolder.body_tv.getText().toString());
						return true;
					}
				});
				// The message time is narrowed to int before it is turned into a friendly
				// description.
				viewHolder.time_tv.setText(TimeUtils.getFriendlyTimeDesc(mContext, (int) message.getTime()));

				viewHolder.operation_more_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is passed, not the message; the pop-up method looks the
						// message up again in mMessages.
						showOperationMorePopWindow(finalHolder.operation_more_img, position);
					}
				});

				viewHolder.txtReward.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new MsgRewardEvent(message.getMessageId()));
					}
				});
				viewHolder.txtComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new ShowEnterEvent(message.getMessageId(), null, null, null));
					}
				});
				// Builds, for example, "Anax3、Ben" for two rewarders, where the first rewarded
				// three times; a count of 1 adds no suffix.
				List<MsgOption> msgRewardOptions = message.getRewardList();
				if (msgRewardOptions != null && msgRewardOptions.size() > 0) {
					viewHolder.multi_reward_tv.setVisibility(View.VISIBLE);
					SpannableStringBuilder spannableString = new SpannableStringBuilder();
					for (int i = 0; i < msgRewardOptions.size(); i++) {
						String praiseName = UserUtil.getShowName(msgRewardOptions.get(i).getUserId(),
								msgRewardOptions.get(i).getNickname());
						if (msgRewardOptions.get(i).getRewardCount() > 1) {
							praiseName += "x" + msgRewardOptions.get(i).getRewardCount();
						}
						// Each name is appended as a span tied to that user's id, which makes it
						// tappable.
						UserClickableSpan.setClickableSpan(mContext, spannableString, praiseName,
								msgRewardOptions.get(i).getUserId());
						if (i < msgRewardOptions.size() - 1) {
							spannableString.append("、");
						}
					}

					// If the message's praise total is larger than the number of listed entries,
					// for example praise 5 with 3 entries, a trailing "..." marks the names not
					// shown.
					if (message.getPraise() > msgRewardOptions.size()) {
						spannableString.append("...");
					}

					viewHolder.multi_reward_tv.setText(spannableString);
				} else {
					viewHolder.multi_reward_tv.setVisibility(View.GONE);
					// Clearing the text as well as hiding the view stops a recycled row from
					// keeping another message's names.
					viewHolder.multi_reward_tv.setText("");
				}
				viewHolder.multi_reward_tv.setLinksClickable(true);
				// The movement method is what lets the clickable spans receive taps; without it
				// the spans are drawn but do nothing.
				viewHolder.multi_reward_tv.setMovementMethod(LinkMovementClickMethod.getInstance());

				// Built the same way as the reward list, but with no "x" count suffix, and the
				// dispise total decides the trailing "...".
				List<MsgOption> msgDispiseOptions = message.getDispiseList();
				if (msgDispiseOptions != null && msgDispiseOptions.size() > 0) {
					viewHolder.multi_dispise_tv.setVisibility(View.VISIBLE);
					SpannableStringBuilder spannableString = new SpannableStringBuilder();
					for (int i = 0; i < msgDispiseOptions.size(); i++) {
						String praiseName = UserUtil.getShowName(msgDispiseOptions.get(i).getUserId(),
								msgDispiseOptions.get(i).getNickname());
						UserClickableSpan.setClickableSpan(mContext, spannableString, praiseName,
								msgDispiseOptions.get(i).getUserId());
						if (i < msgDispiseOptions.size() - 1) {
							spannableString.append("、");
						}
					}

					if (message.getDispise() > msgDispiseOptions.size()) {
						spannableString.append("...");
					}

					viewHolder.multi_dispise_tv.setText(spannableString);
				} else {
					viewHolder.multi_dispise_tv.setVisibility(View.GONE);
					viewHolder.multi_dispise_tv.setText("");
				}
				viewHolder.multi_dispise_tv.setLinksClickable(true);
				viewHolder.multi_dispise_tv.setMovementMethod(LinkMovementClickMethod.getInstance());

				List<Comment> comments = message.getComments();

				if (comments != null && comments.size() > 0) {
					viewHolder.command_listView.setVisibility(View.VISIBLE);
					// A new comment adapter is built for the message on every bind, so the nested
					// list shows that message's comments rather than those of a row recycled
					// earlier.
					mAdapter = new CircleCommentAdapter(mContext, message);
					viewHolder.command_listView.setAdapter(mAdapter);
				} else {
					viewHolder.command_listView.setVisibility(View.GONE);
					// Removing the adapter keeps a recycled row from showing the previous
					// message's comments.
					viewHolder.command_listView.setAdapter(null);
				}

			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views; the fields are filled once at inflation and read on each
	 * rebind.
	 */
	class ViewHolder {
		SimpleImageView avatar_img;
		TextView body_tv;
		TextView nick_name_tv;
		TextView time_tv;
		TextView delete_tv;
		ImageView content_img;
		ImageView operation_more_img;

		TextView multi_dispise_tv;
		TextView multi_reward_tv;
		TextView txtComment;
		TextView txtReward;

		ListView command_listView;
	}

	/**
	 * Shows a cancelable dialog with a single copy item; choosing index 0 copies the given text
	 * through SystemUtil.
	 */
	private void showBodyTextLongClickDialog(final String text) {
		final CharSequence[] items = { mContext.getString(R.string.copy) };
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // copy
							SystemUtil.copyText(mContext, text);
							break;
						}
					}
				}).setCancelable(true).create();
		alertDialog.show();
	}

	/**
	 * Creates the pop-up and its listener only once. The listener forwards report and dispise
	 * choices as EventBus events, carrying the message id that the pop-up was shown with.
	 */
	private void showOperationMorePopWindow(View anchorView, final int position) {
		if (mOperationMorePop == null) {
			mOperationMorePop = new OperationMorePopWindow(mContext);
			mOperationMorePop.setOperationMoreListener(new OperationMorePopWindow.OperationMoreListener() {
				@Override
				public void onReport(String msgId) {
					EventBus.getDefault().post(new MsgReportEvent(msgId));
				}

				@Override
				public void onDispise(String msgId) {
					EventBus.getDefault().post(new MsgDispiseEvent(msgId));
				}
			});
		}
		// If the message at this position is null, no pop-up is shown.
		final PublicMessage message = mMessages.get(position);
		if (message != null) {
			mOperationMorePop.show(anchorView, message.getMessageId());
		}
	}
}
