/*
 * Holds one one-to-one chat message both as an ORMLite row and as the JSON body sent over XMPP.
 * toJsonString writes seven wire fields and the JSON constructor reads the same seven back. So
 * _id, ownerId, friendId, isMySend, messageState and isRead are local only and must be set after
 * parsing; ChatMessageDao.saveNewSingleChatMessage does this for ownerId and friendId.
 */
package com.qualaria.uban.bean.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 单聊消息。保存在本地（ownerId 与 friendId 标明所属的会话），经 XMPP 以 JSON 作为消息体收发。
 * 类型：1 文字，2 图片，3 语音，4 位置，5 gif，6 视频，8 名片，9 文件，10 系统，503 好友邀请，651-676 推送
 */
@DatabaseTable
public class ChatMessage {
	/**
	 * Assigned by the database on create; ChatMessageDao looks rows up by it to change the send
	 * state, and uses it to order messages that share a timeSend.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	/** 所属的登录用户 */
	@DatabaseField
	private String ownerId;
	/** 会话的另一方 */
	@DatabaseField
	private String friendId;
	/**
	 * Acts as the duplicate key: ChatMessageDao refuses a second row with the same ownerId and
	 * packetId.
	 */
	@DatabaseField
	private String packetId;
	@DatabaseField
	private int type;
	@DatabaseField
	private String content;
	@DatabaseField
	private String fromUserId;
	@DatabaseField
	private String fromUserName;
	@DatabaseField
	private String toUserId;
	/** 发送时间（秒） */
	@DatabaseField
	private long timeSend;
	/**
	 * Neither this flag nor isRead travels in the JSON body, so a message built from JSON starts
	 * with both false.
	 */
	@DatabaseField
	private boolean isMySend;
	/** 0 发送中，1 已送达，2 发送失败 */
	@DatabaseField
	private int messageState;
	@DatabaseField
	private boolean isRead;

	public ChatMessage() {
	}

	/** 从 XMPP 消息体（toJsonString 的结果）还原 */
	public ChatMessage(String json) {
		// getIntValue and getLongValue give 0 for a missing key, so a body without type or
		// timeSend yields type 0 and timeSend 0, while missing string keys stay null.
		JSONObject object = JSON.parseObject(json);
		packetId = object.getString("packetId");
		type = object.getIntValue("type");
		content = object.getString("content");
		fromUserId = object.getString("fromUserId");
		fromUserName = object.getString("fromUserName");
		toUserId = object.getString("toUserId");
		timeSend = object.getLongValue("timeSend");
	}

	/** XMPP 消息体：只含双方都需要的字段 */
	public String toJsonString() {
		JSONObject object = new JSONObject();
		object.put("packetId", packetId);
		object.put("type", type);
		object.put("content", content);
		object.put("fromUserId", fromUserId);
		object.put("fromUserName", fromUserName);
		object.put("toUserId", toUserId);
		object.put("timeSend", timeSend);
		return object.toJSONString();
	}

	public int get_id() {
		return _id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getFriendId() {
		return friendId;
	}

	public String getPacketId() {
		return packetId;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public long getTimeSend() {
		return timeSend;
	}

	public boolean isMySend() {
		return isMySend;
	}

	public int getMessageState() {
		return messageState;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setTimeSend(long timeSend) {
		this.timeSend = timeSend;
	}

	public void setMySend(boolean isMySend) {
		this.isMySend = isMySend;
	}

	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
