package com.priradex.kouyu.priradex_sdk.media.audio;

import android.content.Context;
import android.util.AttributeSet;

import com.priradex.kouyu.priradex_sdk.media.DzBaseMediaView;

/**
 * Invisible player for courseware audio: no controls of its own, it may stay detached or GONE.
 * init sets the audio, then the class_media commands (playI, pauseI, stopI, seekToI) drive it.
 */
public class DzAudioView extends DzBaseMediaView {

    AudioConfig mAudioConfig;

    public DzAudioView(Context context) {
        super(context);
    }

    public DzAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No control layout: only the bare surface the player needs.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Replaces whatever was set up before; playback starts with playI.
     */
    public void init(AudioConfig audioConfig) {
        mAudioConfig = audioConfig;
        setUp(audioConfig.audioUrl, false, audioConfig.audioTitle);
        setIsTouchWiget(audioConfig.useControl);
    }

    public AudioConfig getAudioConfig() {
        return mAudioConfig;
    }
}
