/*
 * Carries the identifier of a single message, fixed at construction.
 */
package com.qualaria.uban.event;

public class MsgReportEvent {
    private String msgId;

    public MsgReportEvent(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
