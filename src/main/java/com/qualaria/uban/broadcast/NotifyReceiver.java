/*
 * Receiver that opens a chat. chatIntent packs a userId and a type as extras aimed at this
 * receiver, and onReceive turns them into a ChatActivity intent and starts it.
 */
package com.qualaria.uban.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualaria.uban.ui.message.ChatActivity;

public class NotifyReceiver extends BroadcastReceiver {

	public static Intent chatIntent(Context context, String userId, int type) {
		Intent intent = new Intent(context, NotifyReceiver.class);
		intent.putExtra("userId", userId);
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Intent i = ChatActivity.getIntent(context,
					intent.getStringExtra("userId"),
					intent.getIntExtra("type", 0));
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's Context,
			// which is not an Activity; a missing type extra falls back to 0.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

}
