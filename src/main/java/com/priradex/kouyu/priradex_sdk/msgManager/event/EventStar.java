/*
 * Carries the teacher's like message as is; msgStar.data.uid names the student who got it.
 */
package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgStar;

/**
 * The teacher gave a like.
 */
public class EventStar {
    public MsgStar msgStar;

    public EventStar(MsgStar msgStar) {
        this.msgStar = msgStar;
    }
}
