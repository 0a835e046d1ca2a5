/*
 * Holds the settings for one video: stream URL, title, cover image URL and whether user controls
 * are on.
 */
package com.priradex.kouyu.priradex_sdk.media.video;

import java.io.Serializable;

/**
 * Serializable so VideoFullActivity.launch can put it in an Intent extra. Gson in VideoFragment
 * fills the fields by name, so the JSON keys must be videoUrl, videoTitle, useControl and
 * coverUrl, even though the accessors call the flag enableControl.
 */
public class VideoConfig implements Serializable {

    private static final long serialVersionUID = 7599630649454217599L;
    String videoUrl;
    String videoTitle;
    boolean useControl;
    String coverUrl;

    public VideoConfig(String videoUrl, String videoTitle, boolean useControl, String coverUrl) {
        this.videoUrl = videoUrl;
        this.videoTitle = videoTitle;
        this.useControl = useControl;
        this.coverUrl = coverUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public boolean isEnableControl() {
        return useControl;
    }

    public void setEnableControl(boolean enableControl) {
        this.useControl = enableControl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
