/*
 * Carries a single integer id, set once in the constructor.
 */
package com.qualaria.uban.event;

public class TaNoticeDeleteEvent {
    private int id;

    public TaNoticeDeleteEvent(int id) {
        this.id = id;
    }


    public int getId() {
        return id;
    }
}
