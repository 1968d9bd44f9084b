/*
 * Carries the identifier of a single message, fixed at construction.
 */
package com.qualaria.uban.event;

public class MsgDeleteEvent {
    private String msgId;
    public MsgDeleteEvent(String msgId){
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
