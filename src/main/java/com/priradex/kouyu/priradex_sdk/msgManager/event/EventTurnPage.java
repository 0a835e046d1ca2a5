package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * The teacher turned the courseware to pageNum (0-based).
 */
public class EventTurnPage {
    public int pageNum;

    public EventTurnPage(int pageNum) {
        this.pageNum = pageNum;
    }
}
