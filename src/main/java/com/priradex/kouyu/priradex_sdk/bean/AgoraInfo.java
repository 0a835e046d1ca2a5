/*
 * Models the reply to getAgoraToken in ApiStores: code and message come from BasePOJO, and the
 * nested DataBean carries an app id and three tokens. Any field absent from the reply stays null.
 */
package com.priradex.kouyu.priradex_sdk.bean;

public class AgoraInfo extends BasePOJO {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it can be created without an AgoraInfo instance.
     */
    public static class DataBean {
        private String appId;
        private String rmtToken;
        private String signalToken;
        /**
         * A field distinct from rmtToken; the two names differ only in letter order.
         */
        private String rtmToken;

        public String getRtmToken() {
            return rtmToken;
        }

        public void setRtmToken(String rtmToken) {
            this.rtmToken = rtmToken;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getRmtToken() {
            return rmtToken;
        }

        public void setRmtToken(String rmtToken) {
            this.rmtToken = rmtToken;
        }

        public String getSignalToken() {
            return signalToken;
        }

        public void setSignalToken(String signalToken) {
            this.signalToken = signalToken;
        }
    }
}
