/*
 * Carries the identifier of a single message, fixed at construction.
 */
package com.qualaria.uban.event;

public class MsgRewardEvent {
    private String msgId;

    public MsgRewardEvent(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
