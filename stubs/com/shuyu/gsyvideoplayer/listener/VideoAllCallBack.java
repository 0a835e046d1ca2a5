// Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer.listener), reduced to the
// events the stand-in player produces. objects holds the title and the player view.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    /** startPlayLogic began loading url. */
    void onStartPrepared(String url, Object... objects);

    /** The media is loaded and playback started. */
    void onPrepared(String url, Object... objects);

    /** The start button was pressed while nothing played. */
    void onClickStartIcon(String url, Object... objects);

    /** The start button (or a double tap) paused playback. */
    void onClickStop(String url, Object... objects);

    /** The start button (or a double tap) resumed playback. */
    void onClickResume(String url, Object... objects);

    /** Playback reached the end of the media. */
    void onAutoComplete(String url, Object... objects);

    /** The player was released (GSYVideoManager.releaseAllVideos, or another player started). */
    void onComplete(String url, Object... objects);

    /** The media could not be loaded or played. */
    void onPlayError(String url, Object... objects);
}
