/*
 * Plain mutable holder of six push-message fields, with getters and setters and no checks. content
 * and userId are typed Object, so any value can be stored and readers must cast. time is a long,
 * msgType an int, and the two to-fields are strings.
 */
package com.qualaria.uban.bean;

public class BdPushBean {
	private Object content;
	private Object userId;
	private long time;
	private String toUserId;
	private String toName;
	private int msgType;

	public Object getContent() {
		return content;
	}

	public Object getUserId() {
		return userId;
	}

	public long getTime() {
		return time;
	}

	public String getToUserId() {
		return toUserId;
	}

	public String getToName() {
		return toName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public void setUserId(Object userId) {
		this.userId = userId;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
