/*
 * Carries five strings about a clicked comment: its message id, its comment id, a user id, the
 * comment body and a nickname.
 */
package com.qualaria.uban.event;

public class CommentClickEvent {
    private String messageId;
    private String commentId;
    private String userId;
    private String body;
    private String nickName;

    /**
     * Arguments are stored exactly as given with no checks, so any of them may be null and each
     * getter returns it unchanged.
     */
    public CommentClickEvent(String messageId, String commentId, String userId, String body, String nickName) {
        this.messageId = messageId;
        this.commentId = commentId;
        this.userId = userId;
        this.body = body;
        this.nickName = nickName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getBody() {
        return body;
    }

    public String getNickName() {
        return nickName;
    }
}
