/*
 * Pairs a sender and a matching IntentFilter on one action string, so a receiver registered with
 * getUpdateActionFilter gets each broadcastUpdateUi call through Context.sendBroadcast; the intent
 * carries no extras.
 */
package com.qualaria.uban.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CardcastUiUpdateUtil {
	public static final String ACTION_UPDATE_UI = "com.qualaria.uban.action.cardcast.update_ui";
	
	public static IntentFilter getUpdateActionFilter() {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction(ACTION_UPDATE_UI);
		return actionFilter;
	}
	
	/** 
	* @Title: broadcastUpdateUi 
	* @Description: 广播发送UI更新
	* @param context
	*/
	public static void broadcastUpdateUi(Context context) {
		Intent intent = new Intent(ACTION_UPDATE_UI);
		context.sendBroadcast(intent);
	}
}
