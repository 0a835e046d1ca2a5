package com.priradex.kouyu.priradex_sdk.media;

/**
 * Playback callbacks of a DzBaseMediaView. States are the player's: 1 preparing (playback
 * starting), 2 playing, 5 paused, 6 finished, 7 error. Times are in ms.
 */
public interface IMediaListener {
    /**
     * Playback ended before the end of the media: stopped by command, or released because
     * another player started.
     */
    void onCompletion();

    /**
     * Playback reached the end of the media.
     */
    void onAutoCompletion();

    void onError(int what, int extra);

    void onProgress(int percent, int secondaryProgress, int currentPosition, int duration);

    void onStateChanged(int state);
}
