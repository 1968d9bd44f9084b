/*
 * Models a friend-relationship message both as the JSON body carried over XMPP and as the single
 * local row kept per ownerId and userId pair, which the uniqueCombo fields enforce. Outgoing
 * messages come from the createWillSendMessage overloads, which all use create with the logged-in
 * user as both owner and sender. Incoming ones come from the JSON constructor, which maps the
 * receiver to ownerId and the sender to userId. state never travels in JSON; NewFriendDao merges
 * it with the stored row so it only rises.
 */
package com.qualaria.uban.bean.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.qualaria.uban.bean.Friend;
import com.qualaria.uban.bean.User;

import java.io.Serializable;
import java.util.UUID;

/**
 * 新朋友消息（关注、加好友、同意、删除、拉黑……），经 XMPP 以 JSON 作为消息体收发。
 * 本地每个登录用户（ownerId）与每个对方（userId）保存一行，即最后一条往来的消息和双方关系的进展。
 * 类型：500 打招呼（附理由），501 同意，503 关注，505 删除，507 拉黑，508 成为好友
 */
@DatabaseTable
public class NewFriendMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled in by the database, or copied from the existing row by NewFriendDao before
	 * createOrUpdate so that each pair keeps one row.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/** 所属的登录用户 */
	@DatabaseField(uniqueCombo = true)
	private String ownerId;
	/** 对方的用户id */
	@DatabaseField(uniqueCombo = true)
	private String userId;
	/** 对方的昵称 */
	@DatabaseField
	private String nickName;
	@DatabaseField
	private String fromUserId;
	@DatabaseField
	private String fromUserName;
	@DatabaseField
	private int type;
	@DatabaseField
	private String content;
	/** 发送时间（秒） */
	@DatabaseField
	private long timeSend;
	@DatabaseField
	private String packetId;
	/** 关系进展：0 无，1 已关注，2 已是好友 */
	@DatabaseField
	private int state;

	public NewFriendMessage() {
	}

	/** 从收到的 XMPP 消息体还原：接收者是 ownerId，发送者是对方 */
	public NewFriendMessage(String json) {
		JSONObject object = JSON.parseObject(json);
		packetId = object.getString("packetId");
		type = object.getIntValue("type");
		content = object.getString("content");
		fromUserId = object.getString("fromUserId");
		fromUserName = object.getString("fromUserName");
		timeSend = object.getLongValue("timeSend");
		// Swapping sides keys the row from the receiver's view: ownerId is whoever the body was
		// addressed to and userId is the sender. An incoming and an outgoing message between the
		// same two users therefore land on the same row.
		ownerId = object.getString("toUserId");
		userId = fromUserId;
		nickName = fromUserName;
	}

	/** XMPP 消息体 */
	public String toJsonString() {
		JSONObject object = new JSONObject();
		object.put("packetId", packetId);
		object.put("type", type);
		object.put("content", content);
		object.put("fromUserId", fromUserId);
		object.put("fromUserName", fromUserName);
		// userId, the other party, goes out as toUserId, which the receiving side's constructor
		// turns into its ownerId.
		object.put("toUserId", userId);
		object.put("timeSend", timeSend);
		return object.toJSONString();
	}

	/** 由我（me）发给 toUserId 的消息 */
	private static NewFriendMessage create(User me, int type, String content, String toUserId, String toNickName) {
		NewFriendMessage message = new NewFriendMessage();
		message.ownerId = me.getUserId();
		message.fromUserId = me.getUserId();
		message.fromUserName = me.getNickName();
		message.userId = toUserId;
		message.nickName = toNickName;
		message.type = type;
		message.content = content;
		// Seconds, the same unit as ChatMessage.timeSend; for example 12,345 ms becomes 12.
		message.timeSend = System.currentTimeMillis() / 1000;
		// A random UUID with its dashes removed, 32 hex characters, so each sent message gets its
		// own packetId.
		message.packetId = UUID.randomUUID().toString().replace("-", "");
		return message;
	}

	/**
	 * The three overloads differ only in where the recipient's user id and nickname are read from.
	 */
	public static NewFriendMessage createWillSendMessage(User me, int type, String content, User to) {
		return create(me, type, content, to.getUserId(), to.getNickName());
	}

	public static NewFriendMessage createWillSendMessage(User me, int type, String content, NewFriendMessage to) {
		return create(me, type, content, to.getUserId(), to.getNickName());
	}

	public static NewFriendMessage createWillSendMessage(User me, int type, String content, Friend to) {
		return create(me, type, content, to.getUserId(), to.getNickName());
	}

	public int getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public long getTimeSend() {
		return timeSend;
	}

	public String getPacketId() {
		return packetId;
	}

	public int getState() {
		return state;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setState(int state) {
		this.state = state;
	}
}
