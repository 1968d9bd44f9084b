/*
 * Carries a message identifier plus three strings about a target user (id, nickname and show
 * name), all stored unchanged by the constructor.
 */
package com.qualaria.uban.event;

public class ShowEnterEvent {
    private String messageId;
    private String toUserId;
    private String toNickname;
    private String toShowName;

    /**
     * The nickname and the show name are separate arguments, so a caller must supply both; nothing
     * here falls back from one to the other.
     */
    public ShowEnterEvent(String messageId, String toUserId, String toNickname, String toShowName) {
        this.messageId = messageId;
        this.toUserId = toUserId;
        this.toNickname = toNickname;
        this.toShowName = toShowName;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public String getToShowName() {
        return toShowName;
    }
}
