package com.priradex.kouyu.priradex_sdk.media;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * GSY player that the teacher's class_media commands drive (playI, pauseI, stopI, seekToI) and
 * that reports its playback through IMediaListener. The GSY state and progress listeners stay
 * free for the host.
 */
public class DzBaseMediaView extends StandardGSYVideoPlayer {

    /**
     * Closes the window the player lives in; called when playback is stopped by command.
     */
    public interface IWindowControl {
        void closeWindow();
    }

    protected IMediaListener mMediaListener;
    protected IWindowControl mWindowControl;
    private GSYVideoProgressListener mHostProgressListener;

    public DzBaseMediaView(Context context) {
        super(context);
        forwardProgress();
    }

    public DzBaseMediaView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        forwardProgress();
    }

    public DzBaseMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        forwardProgress();
    }

    private void forwardProgress() {
        super.setGSYVideoProgressListener(new GSYVideoProgressListener() {
            @Override
            public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                if (mHostProgressListener != null) {
                    mHostProgressListener.onProgress(progress, secProgress, currentPosition, duration);
                }
                if (mMediaListener != null) {
                    mMediaListener.onProgress(progress, secProgress, currentPosition, duration);
                }
            }
        });
    }

    @Override
    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mHostProgressListener = listener;
    }

    public void setIMediaListener(IMediaListener listener) {
        mMediaListener = listener;
    }

    public void setIWindowControl(IWindowControl windowControl) {
        mWindowControl = windowControl;
    }

    /**
     * Starts the media set up last, or resumes it when paused. Does nothing while it is loading
     * or playing.
     */
    public void playI() {
        switch (getCurrentState()) {
            case CURRENT_STATE_PAUSE:
                onVideoResume(false);
                break;
            case CURRENT_STATE_PREPAREING:
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                break;
            default:
                startPlayLogic();
                break;
        }
    }

    public void pauseI() {
        onVideoPause();
    }

    /**
     * Stops and frees the player. If something was loaded or playing, the listener hears
     * onCompletion; then the window, if any, is closed.
     */
    public void stopI() {
        boolean active = getCurrentState() != CURRENT_STATE_NORMAL;
        release();
        if (active && mMediaListener != null) {
            mMediaListener.onCompletion();
        }
        if (mWindowControl != null) {
            mWindowControl.closeWindow();
        }
    }

    /**
     * Seeks to pos (ms). Before playback has started, the position applies to the next start.
     */
    public void seekToI(long pos) {
        int state = getCurrentState();
        if (isInPlayingState() || state == CURRENT_STATE_PREPAREING) {
            seekTo(pos);
        } else {
            setSeekOnStart(pos);
        }
    }

    /**
     * Resumes playback paused by pauseI (for example from the host's onPause); with seek it
     * returns to the position where it paused. Does nothing otherwise.
     */
    public void onResume(boolean seek) {
        onVideoResume(seek);
    }

    @Override
    protected void setStateAndUi(int state) {
        super.setStateAndUi(state);
        if (mMediaListener != null) {
            mMediaListener.onStateChanged(state);
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        if (mMediaListener != null) {
            mMediaListener.onAutoCompletion();
        }
    }

    @Override
    public void onCompletion() {
        boolean active = getCurrentState() != CURRENT_STATE_NORMAL;
        super.onCompletion();
        if (active && mMediaListener != null) {
            mMediaListener.onCompletion();
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (mMediaListener != null) {
            mMediaListener.onError(what, extra);
        }
    }
}
