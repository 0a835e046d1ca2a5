package com.priradex.kouyu.priradex_sdk.media.audio;

import java.io.Serializable;

/**
 * What DzAudioView plays: the audio URL, its title, and whether the student may control it.
 */
public class AudioConfig implements Serializable {

    private static final long serialVersionUID = 3215497625104846573L;
    String audioUrl;
    String audioTitle;
    boolean useControl;

    public AudioConfig(String audioUrl, String audioTitle, boolean useControl) {
        this.audioUrl = audioUrl;
        this.audioTitle = audioTitle;
        this.useControl = useControl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public boolean isEnableControl() {
        return useControl;
    }
}
