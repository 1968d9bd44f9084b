/*
 * Carries four strings about a long-pressed comment (message id, comment id, user id and body),
 * fixed at construction; it has no nickname.
 */
package com.qualaria.uban.event;

public class CommentLongClickEvent {
    private String messageId;
    private String commentId;
    private String userId;
    private String body;

    /**
     * Nothing is validated, so nulls pass straight through to the getters.
     */
    public CommentLongClickEvent(String messageId, String commentId, String userId, String body) {
        this.messageId = messageId;
        this.commentId = commentId;
        this.userId = userId;
        this.body = body;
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
}
