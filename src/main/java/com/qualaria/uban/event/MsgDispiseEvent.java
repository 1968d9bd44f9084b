/*
 * Carries the identifier of a single message, fixed at construction.
 */
package com.qualaria.uban.event;

public class MsgDispiseEvent {
    private String msgId;

    public MsgDispiseEvent(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
