/*
 * Applies the local effects of a relationship change by combining FriendDao and ChatMessageDao.
 * Becoming friends sets status 2 and starts UserInfoGetService for the friend's profile. Removing
 * a friend deletes both the row and the conversation, and blacklisting clears the pin and unread
 * count. updateFriendRelationship mirrors a server record into the table and reports whether
 * anything changed.
 */
package com.qualaria.uban.helper;

import android.text.TextUtils;

import com.qualaria.uban.MyApplication;
import com.qualaria.uban.bean.AttentionUser;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.db.dao.ChatMessageDao;
import com.qualaria.uban.db.dao.FriendDao;
import com.qualaria.uban.service.UserInfoGetService;

/**
 * 好友关系变化后对本地好友表和聊天记录的处理
 */
public class FriendHelper {

	/**
	 * 成为好友后：好友表中这一行改为（或新建为）互为好友，再从服务器同步对方的资料
	 */
	public static void addFriendExtraOperation(String ownerId, String friendId) {
		FriendDao friendDao = FriendDao.getInstance();
		Friend friend = friendDao.getFriend(ownerId, friendId);
		if (friend == null) {
			friend = new Friend();
			friend.setOwnerId(ownerId);
			friend.setUserId(friendId);
			// A new row gets only owner, user id and status here; the profile is requested from
			// the service started below.
			friend.setStatus(2);
			friendDao.createFriend(friend);
		} else if (friend.getStatus() != 2) {
			friend.setStatus(2);
			friendDao.updateFriend(friend);
		}
		MyApplication.getInstance().startService(
				UserInfoGetService.newIntent(MyApplication.getInstance(), friendId));
	}

	/**
	 * 取消关注或删除好友后：删除好友表中这一行和聊天记录
	 */
	public static void removeAttentionOrFriend(String ownerId, String friendId) {
		FriendDao.getInstance().deleteFriend(ownerId, friendId);
		ChatMessageDao.getInstance().deleteMessageTable(ownerId, friendId);
	}

	/**
	 * 拉黑后（状态已改为 -1）：取消置顶，未读数归零
	 */
	public static void addBlacklistExtraOperation(String ownerId, String friendId) {
		FriendDao.getInstance().updateFriendMessageTop(ownerId, friendId, 0);
		FriendDao.getInstance().markUserMessageRead(ownerId, friendId);
	}

	/**
	 * 按服务器返回的关系记录（null 表示没有关系）更新本地好友表
	 *
	 * @return 本地数据有变化时为 true
	 */
	public static boolean updateFriendRelationship(String ownerId, String userId, AttentionUser attentionUser) {
		int status = attentionUser == null ? 0 : attentionUser.getStatus();
		FriendDao friendDao = FriendDao.getInstance();
		Friend friend = friendDao.getFriend(ownerId, userId);
		if (friend == null) {
			// With no local row and no relationship on the server there is nothing to record.
			if (status == 0) {
				return false;
			}
			friend = new Friend();
			friend.setOwnerId(ownerId);
			friend.setUserId(userId);
			friend.setStatus(status);
			// status is non-zero here, so attentionUser cannot be null at this point.
			friend.setNickName(attentionUser.getToNickName());
			friend.setRemarkName(attentionUser.getRemarkName());
			friend.setoUrl(attentionUser.getToOUrl());
			friendDao.createFriend(friend);
			return true;
		}
		// A null record sets the status to 0 but keeps the row and its names; for example, a local
		// status 2 becomes 0 and the method returns true.
		boolean changed = friend.getStatus() != status;
		friend.setStatus(status);
		if (attentionUser != null) {
			// TextUtils.equals treats two nulls as equal, so a remark name that is null on both
			// sides counts as unchanged.
			if (!TextUtils.equals(friend.getNickName(), attentionUser.getToNickName())
					|| !TextUtils.equals(friend.getRemarkName(), attentionUser.getRemarkName())
					|| !TextUtils.equals(friend.getoUrl(), attentionUser.getToOUrl())) {
				changed = true;
			}
			friend.setNickName(attentionUser.getToNickName());
			friend.setRemarkName(attentionUser.getRemarkName());
			friend.setoUrl(attentionUser.getToOUrl());
		}
		if (changed) {
			friendDao.updateFriend(friend);
		}
		return changed;
	}
}
