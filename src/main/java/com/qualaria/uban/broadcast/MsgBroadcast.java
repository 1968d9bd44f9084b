package com.qualaria.uban.broadcast;

import android.content.Context;
import android.content.Intent;

import com.qualaria.uban.event.FriendsRefreshEvent;

import de.greenrobot.event.EventBus;

/**
 * broadcastMsgUiUpdate also refreshes the friends list through EventBus; broadcastMsgNumReset only
 * sends the broadcast.
 */
public class MsgBroadcast {
	public static final String ACTION_MSG_UI_UPDATE = "com.qualaria.uban.action.msg_ui_update";
	public static final String ACTION_MSG_NUM_RESET = "com.qualaria.uban.action.msg_num_reset";
	
	/** 
	* @Title: broadcastMsgUiUpdate 
	* @Description: 广播发送消息UI更新
	* @param context
	*/
	public static void broadcastMsgUiUpdate(Context context) {
		Intent intent = new Intent(ACTION_MSG_UI_UPDATE);
		context.sendBroadcast(intent);
		// 同时通过EventBus通知好友列表刷新
		// EventBus delivers this apart from the broadcast, so friends-list subscribers need no
		// registered receiver.
		EventBus.getDefault().post(new FriendsRefreshEvent());
	}
	
	public static void broadcastMsgNumReset(Context context) {
		Intent intent = new Intent(ACTION_MSG_NUM_RESET);
		context.sendBroadcast(intent);
	}
	
}
