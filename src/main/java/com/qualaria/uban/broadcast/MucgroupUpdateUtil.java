/*
 * Gives a receiver the IntentFilter for ACTION_UPDATE and lets any code fire that action through
 * Context.sendBroadcast; the intent carries no extras, so receivers learn only that an update
 * happened.
 */
package com.qualaria.uban.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MucgroupUpdateUtil {

	public static final String ACTION_UPDATE = "com.qualaria.uban.action.muc_group.update";
	
	public static IntentFilter getUpdateActionFilter() {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction(ACTION_UPDATE);
		return actionFilter;
	}
	
	public static void broadcastUpdateUi(Context context) {
		Intent intent = new Intent(ACTION_UPDATE);
		context.sendBroadcast(intent);
	}
}
