/*
 * Class config response: a human-detection switch, the speaking time per star, Android update
 * info, a remote audio volume and the server clock.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

/**
 * Class config fetched right after login.
 */
@Keep
public class config extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * false when the key is missing, since it is a primitive boolean.
         */
        private boolean enableHumanDetection;
        /**
         * Milliseconds of speaking per star.
         */
        private int talkTime;
        private AndroidBean android;
        /**
         * A plain int as sent; nothing here bounds it to a volume range.
         */
        private int remoteAudio_volume;
        /**
         * Server time in epoch seconds.
         */
        private int ts;

        public boolean isEnableHumanDetection() {
            return enableHumanDetection;
        }

        public int getTalkTime() {
            return talkTime;
        }

        public AndroidBean getAndroid() {
            return android;
        }

        public int getRemoteAudio_volume() {
            return remoteAudio_volume;
        }

        public int getTs() {
            return ts;
        }

        /**
         * Android update fields; the whole object is null when the response has no android key.
         */
        public static class AndroidBean {
            private String latestVersion;
            private String updateInfo;
            private String url;

            public String getLatestVersion() {
                return latestVersion;
            }

            public String getUpdateInfo() {
                return updateInfo;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
