/*
 * Holds one circle post: the author's id and sex, a nested Body with text and image addresses, a
 * time, counts with matching lists for rewards and dispise, and comments. Counts and lists are
 * separate fields, so nothing here keeps praise equal to rewardList's size. CircleCommentAdapter
 * keeps the list that getComments returns, so calling setComments afterwards leaves an adapter
 * that already exists on the old list.
 */
package com.qualaria.uban.bean.circle;

import java.util.List;

/**
 * 朋友圈的一条消息（说说），带打赏、鄙视和评论
 */
public class PublicMessage {
	private String messageId;
	private String userId;
	/** 发布者性别，0 女 */
	private int userSex;
	private Body body;
	/** 发布时间（秒） */
	private long time;
	/** 打赏人数 */
	private int praise;
	/** 鄙视人数 */
	private int dispise;
	/**
	 * Null until set, like every list here; callers need to check before iterating.
	 */
	private List<MsgOption> rewardList;
	private List<MsgOption> dispiseList;
	private List<Comment> comments;

	/** 正文：文字和图片（原图地址） */
	public static class Body {
		/**
		 * Either field may be null; getFirstImageOriginal copes with a null image list.
		 */
		private String text;
		private List<String> images;

		public String getText() {
			return text;
		}

		public List<String> getImages() {
			return images;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImages(List<String> images) {
			this.images = images;
		}
	}

	/** 第一张图的原图地址，没有图时为空串 */
	public String getFirstImageOriginal() {
		// A null body, a null image list and an empty list all return "", so the result is never
		// null; e.g. images ["a.jpg", "b.jpg"] return "a.jpg".
		if (body == null || body.getImages() == null || body.getImages().isEmpty()) {
			return "";
		}
		return body.getImages().get(0);
	}

	public String getMessageId() {
		return messageId;
	}

	public String getUserId() {
		return userId;
	}

	public int getUserSex() {
		return userSex;
	}

	public Body getBody() {
		return body;
	}

	/**
	 * Seconds, like the other time fields in this app's beans.
	 */
	public long getTime() {
		return time;
	}

	public int getPraise() {
		return praise;
	}

	public int getDispise() {
		return dispise;
	}

	/**
	 * dispise is changed without touching dispiseList, so the count and the list can differ.
	 */
	public void setDispise(int dispise) {
		this.dispise = dispise;
	}

	public List<MsgOption> getRewardList() {
		return rewardList;
	}

	public List<MsgOption> getDispiseList() {
		return dispiseList;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public void setRewardList(List<MsgOption> rewardList) {
		this.rewardList = rewardList;
	}

	public void setDispiseList(List<MsgOption> dispiseList) {
		this.dispiseList = dispiseList;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
