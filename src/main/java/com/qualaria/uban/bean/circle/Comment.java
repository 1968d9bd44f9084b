/*
 * Holds one comment on a circle message: its id, the author's id and name, an optional reply
 * target and the text. CircleCommentAdapter draws it as one line and puts commentId, userId, body
 * and nickName into its click events. toNickname and nickName are cased differently, and each
 * accessor keeps its own field's casing.
 */
package com.qualaria.uban.bean.circle;

/**
 * 朋友圈消息的一条评论；toUserId、toNickname 为空时是直接评论，否则是回复某人
 */
public class Comment {
	private String commentId;
	private String userId;
	private String nickName;
	/**
	 * Decides the line's form: an empty or null value gives a direct comment with no reply part.
	 */
	private String toUserId;
	private String toNickname;
	private String body;

	public String getCommentId() {
		return commentId;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToNickname() {
		return toNickname;
	}

	public String getBody() {
		return body;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
