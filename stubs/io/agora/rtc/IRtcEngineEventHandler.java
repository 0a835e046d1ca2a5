// Stand-in for Agora RTC 3.x's IRtcEngineEventHandler (io.agora.rtc): the engine's callbacks, all
// empty by default, with the nested report types the app reads. In this stand-in the engine calls
// them on the main thread, for what the app itself did (join, leave) or what a test drove through
// RtcChannelDriver.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        /** 0 is the local user. */
        public int uid;
        /** 0..255 */
        public int volume;
        /** Voice activity of the local user: 1 voice detected, 0 none (always 0 for remote users). */
        public int vad;
        public String channelId;
    }

    public static class RtcStats {
        /** Seconds in the channel. */
        public int totalDuration;
        public int users;
        public int lastmileDelay;
        public double cpuAppUsage;
        public double cpuTotalUsage;
    }

    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int receivedBitrate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onRequestToken() {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onMediaEngineLoadSuccess() {
    }

    public void onMediaEngineStartCallSuccess() {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onFirstLocalAudioFrame(int elapsed) {
    }

    public void onFirstRemoteAudioFrame(int uid, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    }

    public void onActiveSpeaker(int uid) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioMixingFinished() {
    }

    public void onAudioEffectFinished(int soundId) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }
}
