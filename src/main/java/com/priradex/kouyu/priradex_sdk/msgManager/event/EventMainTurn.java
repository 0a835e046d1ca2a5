package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * Asks the main screen to open a page when it next shows: 1 the star ranking, 2 the activity page.
 */
public class EventMainTurn {
    private String from;
    private int to;

    public EventMainTurn(String from, int to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
