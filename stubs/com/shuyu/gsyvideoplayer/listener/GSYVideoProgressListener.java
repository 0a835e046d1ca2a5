// Stand-in for GSYVideoPlayer's GSYVideoProgressListener (com.shuyu.gsyvideoplayer.listener): the
// player's progress tick while it plays. Positions are in milliseconds, progress in percent.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {

    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
