/*
 * Wraps an integer id; the four SHOW_HELP constants give the values zero to three, but the
 * constructor accepts any int.
 */
package com.qualaria.uban.event;

public class ShowHelpEvent {

    public static final int SHOW_HELP_RESET = 0;
    public static final int SHOW_HELP_FRIEND = 1;
    public static final int SHOW_HELP_CIRCLE = 2;
    public static final int SHOW_HELP_MATE = 3;


    private int eventId;

    public ShowHelpEvent(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}
