// Stand-in for GSYVideoPlayer's GSYStateUiListener (com.shuyu.gsyvideoplayer.listener): told every
// player state change, with the player's state numbers (0 normal, 1 preparing, 2 playing,
// 3 buffering, 5 paused, 6 played to the end, 7 error).
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {

    void onStateChanged(int state);
}
