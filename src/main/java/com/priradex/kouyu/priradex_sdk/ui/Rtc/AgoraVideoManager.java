/*
 * Wraps the Agora RtcEngine as the process-wide video-call backend for a class session, and turns
 * its callbacks into events for a listener held by the base class. One lazily created instance
 * builds the engine from InClassInfo.appid, configures it, and reuses it for preview, channel
 * join, mute and leave calls. The inner ResponseHandler receives engine callbacks and shares state
 * with the outer object: the engine, the channel id, the listener and the latest last-mile delay.
 * Network quality and delay drive a two-state switch between a lower and a higher video setup.
 * Local volume reports are turned into speak-time values for the listener.
 */
package com.priradex.kouyu.priradex_sdk.ui.Rtc;

import android.content.Context;
import android.view.SurfaceView;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventClassType;
import com.priradex.kouyu.priradex_sdk.util.LogVolumeUtil;
import com.priradex.kouyu.priradex_sdk.util.TimeLimitManager;
import com.priradex.kouyu.priradex_sdk.util.log.LogFileNameManager;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.priradex.kouyu.priradex_sdk.util.log.OSSpeakTimeAlgorithmUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class AgoraVideoManager extends RTCBaseVideoManger {

    private static final String TAG = "AgoraVideoManager";
    /**
     * True while the last accepted network-quality report was judged poor; it makes the video
     * setup change only on a transition, not on every report.
     */
    public boolean badNetWork;
    /**
     * Last-mile delay in milliseconds from the most recent onRtcStats. onNetworkQuality reads it,
     * so it holds the value from the previous stats report, or 0 before any report.
     */
    public int lastmileDelayPub;

    private static AgoraVideoManager instance = null;
    private RtcEngine mRtcEngine;
    private Context context;
    private ResponseHandler mHandler;
    private final UserProfileManger mUserProfileManger;


    /**
     * Set by joinChannel and reused as the key for volume logs and error reports after the join.
     */
    private String mChannelId;
    /**
     * 细粒度/音量日志文件读写支持类
     */
    private final LogVolumeUtil mVolumeUtil;
    private List<Integer> volumeList;
    private int timeCount = 0;
    private static final int time_5_minute = 300;
    /**
     * Copy-on-write list, so clearing or reading it while other threads append cannot throw a
     * concurrent-modification error.
     */
    private List<Integer> mAudioVolumeList = new CopyOnWriteArrayList<>();

    /**
     * Building the engine here means InClassInfo.appid must be set before the first getInstance
     * call, or RtcEngine.create fails and a RuntimeException is thrown.
     */
    private AgoraVideoManager() {
        context = MyApplication.getInstance();
        mHandler = new ResponseHandler();
        mUserProfileManger = UserProfileManger.getInstance();
        mVolumeUtil = LogVolumeUtil.getLogVolumeUtil();
        ensureRtcEngineReady();
    }

    /**
     * Writes only the newest sample, or 0 when none arrived, for the current channel, then empties
     * the list so the next write sees only new samples. For example, samples [10, 35, 20] write
     * 20.
     */
    private void writeAudioVolumeLog() {
        if (mAudioVolumeList == null) {
            mAudioVolumeList = new CopyOnWriteArrayList<>();
        }
        if (mAudioVolumeList.size() == 0) {
            mVolumeUtil.setVolume(mChannelId, 0);
        } else {
            mVolumeUtil.setVolume(mChannelId, mAudioVolumeList.get(mAudioVolumeList.size() - 1));
        }
        mAudioVolumeList.clear();
    }

    /**
     * Discards samples gathered before the timing window starts, so the first write does not
     * report stale volume.
     */
    public void startOneSecondHandler() {
        LogUtil.w(TAG, "[声网-视频]startOneSecondHandler");
        mAudioVolumeList.clear();
    }


    /**
     * Lazy singleton with no locking, so the first call is expected from a single thread.
     */
    public static AgoraVideoManager getInstance() {
        LogUtil.w(TAG, "[声网-视频]AgoraVideoManager getInstance");
        if (instance == null) {
            instance = new AgoraVideoManager();
        }
        return instance;
    }

    @Override
    public String getSDKVersion() {
        LogUtil.w(TAG, "[声网-视频]getSDKVersion");
        // Reports an empty string until the engine exists, although the version query itself is
        // static.
        return mRtcEngine == null ? "" : RtcEngine.getSdkVersion();
    }

    @Override
    public SurfaceView createRendererView(Context context) {
        return RtcEngine.CreateRendererView(context);
    }

    /**
     * Ensures the engine exists first, because preview may run before joinChannel. Hidden render
     * mode fills the view and crops the overflow.
     */
    @Override
    public void previewLocal(SurfaceView render, int uid) {

        ensureRtcEngineReady();
        LogUtil.w(TAG, "[声网-视频]previewLocal" + "\tuid\t" + uid);
        mRtcEngine.setupLocalVideo(new VideoCanvas(render,
                VideoCanvas.RENDER_MODE_HIDDEN, uid));
        mRtcEngine.startPreview();
    }

    @Override
    public void previewRemote(SurfaceView render, int rmtUid) {
        LogUtil.w(TAG, "[声网-视频]previewRemote" + "\tuid\t" + rmtUid);

        mRtcEngine.setupRemoteVideo(new VideoCanvas(render,
                VideoCanvas.RENDER_MODE_HIDDEN, rmtUid));
    }

    /**
     * The token comes from InClassInfo.rmtToken; only whether it is present is logged, never its
     * value. The joinChannel return code is logged, and the async result arrives through
     * onJoinChannelSuccess or onError.
     */
    @Override
    public void joinChannel(String channelId, int uid) {
        ensureRtcEngineReady();
        mChannelId = channelId;
        String rmtToken = InClassInfo.rmtToken;
        LogUtil.w(TAG, "[声网-视频]media key present:" + (rmtToken != null));
        LogUtil.w(TAG, "[声网-视频]" + "joinChanneljoinChannel:" + "\tchannel\t" + channelId + "\tuid\t" + uid + "\tjoin\t"
                + (mRtcEngine.joinChannel(rmtToken, channelId, "OpenVCall", uid)));
    }

    @Override
    public void setLogFile() {
        if (mRtcEngine != null) {
            LogUtil.w(TAG, "[日志]：" + mRtcEngine.setLogFile(agoraFileName()));
        }
    }

    @Override
    public void muteRemoteVideoStream(int uid, boolean mute) {
        LogUtil.e(TAG, "[声网-视频]" + "muteRemoteVideoStream" + uid + "---" + mRtcEngine.muteRemoteVideoStream(uid, mute));
    }

    @Override
    public void setJoinChannelFailListener(JoinChannelFailListener joinChannelFailListener) {
        this.mJoinChannelFailListener = joinChannelFailListener;
    }

    public void enableAudioVolumeIndication() {
        // Asks for a volume report every 200 ms, with a smoothing factor of 3 and voice-activity
        // flags enabled. canRecordSpeakTime relies on those vad flags.
        mRtcEngine.enableAudioVolumeIndication(200, 3, true);
    }

    /**
     * The listener is cleared before the engine leaves, so callbacks that arrive during or after
     * leaving reach no UI listener. Views are unbound and the preview is stopped before
     * leaveChannel.
     */
    @Override
    public void leaveChannel(String channelId) {
        LogUtil.w("PriraDex", "[声网-视频]我离开频道了" + channelId);
        LogUtil.getDataUtil().dataAgoraExit(channelId);
        listener = null;
        if (mRtcEngine != null) {
            mRtcEngine.enableVideo();
            mRtcEngine.setupRemoteVideo(null);
            mRtcEngine.setupLocalVideo(null);
            mRtcEngine.stopPreview();
            mRtcEngine.leaveChannel();
        }
    }

    @Override
    public void muteLocalAudioStream(boolean mute) {
        LogUtil.w(TAG, "[声网-视频]muteLocalAudioStream");
        if (mRtcEngine == null) {
            LogUtil.e(TAG, "[声网-视频]muteLocalAudioStream mRtcEngine=null");
            return;
        }

        // A negative return from the SDK signals failure, which is logged but not raised to the
        // caller.
        if (mRtcEngine.muteLocalAudioStream(mute) < 0) {
            LogUtil.e(TAG, "[声网-视频]muteFailure");
        }
    }

    @Override
    public void muteRemoteAudioStream(int uid, boolean mute) {

        if (mRtcEngine == null) {
            LogUtil.e(TAG, "[声网-视频]muteRemoteAudioStream mRtcEngine=null");
            return;
        }
        if (mRtcEngine.muteRemoteAudioStream(uid, mute) < 0) {
            LogUtil.e(TAG, "[声网-视频]muteRemoteAudioStream Failure");
        }
    }

    /**
     * Does nothing if the engine already exists, so it is safe to call before each preview or
     * join. On creation failure it logs and rethrows as RuntimeException, leaving mRtcEngine null.
     */
    private void ensureRtcEngineReady() {
        String appId = InClassInfo.appid;
        if (mRtcEngine != null) {
            return;
        }
        LogUtil.w(TAG, "[声网-视频]appId:\t" + appId);
        try {
            mRtcEngine = RtcEngine.create(context, appId, mHandler);
            // Called right after create so the engine logs into this session's file from its first
            // operations.
            setLogFile();
        } catch (Exception e) {
            LogUtil.e(TAG, "[声网-视频]Agora Create Exception" + LogUtil.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + LogUtil.getStackTraceString(e));
        }
        // Live-broadcasting channel profile with the broadcaster role. The role must be set after
        // the profile because it applies only in that profile.
        mRtcEngine.setChannelProfile(1);
        mRtcEngine.setClientRole(1);
        mRtcEngine.enableVideo();
        mRtcEngine.enableWebSdkInteroperability(true);

        mRtcEngine.setAudioProfile(1, 2);
        // Dual-stream mode lets remote viewers pick the high or low stream of this user, which
        // setRemoteVideoStreamType relies on for the teacher.
        mRtcEngine.enableDualStreamMode(true);

        // Volume indication is enabled at creation, so speak time is reported in every session
        // without a separate call.
        enableAudioVolumeIndication();
        RtcEngine.getSdkVersion();
    }

    private String agoraFileName() {

        // The name joins the string resource prefix, the user id, an underscore, the current epoch
        // milliseconds, the time offset and ".txt", with no separator after the milliseconds.
        String fileName =
                MyApplication.getInstance().getString(R.string.agora_prefix)
                        + UserProfileManger.getInstance().getId()
                        + "_"
                        + System.currentTimeMillis()
                        + UserProfileManger.getInstance().getTimeOffset()
                        + ".txt";

        LogUtil.w(TAG, "[日志]：" + fileName);

        // Records the bare file name so other code can find the current engine log; the full path
        // is returned to the engine.
        LogFileNameManager manager = LogFileNameManager.getInstance();
        manager.setAgoraFileName(fileName);
        return DirectoryConfig.DIR_LOGS + File.separator + fileName;
    }

    @Override
    public void resumePushLocalStream(SurfaceView view, int uid) {
        if (null == mRtcEngine) {
            LogUtil.e(TAG, "[声网-视频]className:" + TAG + " methodName:" + "resumePushLocalStream" + "\t rtc engine is null");
            return;
        }
        // Unmutes the local video stream only; the view and uid arguments are not used.
        final int muteResult = mRtcEngine.muteLocalVideoStream(false);
        LogUtil.w(TAG, "[声网-视频]className:" + TAG + " methodName:" + "resumePushLocalStream" + "\tmuteResult:" + muteResult);
    }

    @Override
    public void stopPushLocalStream(SurfaceView view, int uid) {

    }

    /**
     * Forwards the ids to TimeLimitManager; this class keeps none of them.
     */
    public void setId(String user_id, String teacherId, String courseWareType) {
        TimeLimitManager.getInstance().setId(user_id, teacherId, courseWareType);
    }

    /**
     * Any value other than 0 restores the broadcast profile together with the broadcaster role,
     * matching the setup in ensureRtcEngineReady.
     */
    public void setChannelProfile(int profile) {
        if (profile == 0) {
            mRtcEngine.setChannelProfile(0);
        } else {
            mRtcEngine.setChannelProfile(1);
            mRtcEngine.setClientRole(1);
        }
    }

    @Override
    public void setRemoteVideoStreamType(int uid, int streamType) {
        LogUtil.e(TAG, "[声网-视频]uid:" + uid + "\tstreamType:" + streamType);
        if (null == mRtcEngine) {
            LogUtil.e(TAG, "[声网-视频]" + "mRtcEngine==null:" + (null == mRtcEngine));
            return;
        }
        final int result = mRtcEngine.setRemoteVideoStreamType(uid, streamType);
        LogUtil.e(TAG, "[声网-视频]result:" + result);
    }

    /**
     * Public mutable flag that nothing here reads.
     */
    public static boolean auto = true;

    @Override
    public void setVideoStream(int value) {
        LogUtil.e(TAG, "[声网-视频]" + "setVideoStream:" + value);
        int uid = InClassInfo.teachid;
        if (value >= 400) {
            setRemoteVideoStreamType(uid, 1);
            mRtcEngine.setVideoProfile(0, false);
        } else {
            setRemoteVideoStreamType(uid, 0);
            mRtcEngine.setVideoProfile(20, false);
        }
    }


    /**
     * Engine callback sink, created once in the constructor and passed to RtcEngine.create. Its
     * methods read the outer listener, engine and channel id directly.
     */
    public class ResponseHandler extends IRtcEngineEventHandler {

        public ResponseHandler() {
            LogUtil.w(TAG, "[声网-视频]ResponseHandler");
        }

        @Override
        public void onRequestToken() {

        }

        @Override
        public void onMediaEngineLoadSuccess() {
            super.onMediaEngineLoadSuccess();
            LogUtil.w(TAG, "[声网-视频]onMediaEngineLoadSuccess");
        }

        @Override
        public void onMediaEngineStartCallSuccess() {
            super.onMediaEngineStartCallSuccess();
            LogUtil.w(TAG, "[声网-视频]onMediaEngineStartCallSuccess");
        }

        @Override
        public void onAudioMixingFinished() {
            super.onAudioMixingFinished();
            LogUtil.w(TAG, "[声网-视频]onAudioMixingFinished");
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            super.onFirstLocalAudioFrame(elapsed);
            LogUtil.w(TAG, "[声网-视频]onFirstLocalAudioFrame" + "\telapsed:\t" + elapsed);
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            LogUtil.w(TAG, "[声网-视频]onFirstRemoteAudioFrame" + "\tuid:\t" + uid + "\telapsed:\t" + elapsed);
        }

        @Override
        public void onActiveSpeaker(int uid) {
            super.onActiveSpeaker(uid);
            LogUtil.w(TAG, "[声网-视频]onActiveSpeaker" + "\tuid:\t" + uid);
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            super.onAudioEffectFinished(soundId);
            LogUtil.w(TAG, "[声网-视频]onAudioEffectFinished" + "\tsoundId:\t" + soundId);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            //首例远程视频流解码回调。
            LogUtil.w(TAG, "[声网-视频]onFirstRemoteVideoDecoded" + "\t\tuid:\t" + uid + "\twidth:\t" + width
                    + "\theight:\t" + height);
            if (listener != null) {
                listener.onUserStreamJoin(uid, elapsed);
            }
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            //首次显示主播视频回调(包括第一次调用本地摄像头采集完成首视频帧和切换前后台时主播配置)
            LogUtil.w(TAG, "[声网-视频]onFirstLocalVideoFrame" + "\twidth:\t" + width + "\theight:\t" + height + "\telapsed:\t" + elapsed);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
            LogUtil.w(TAG, "[声网-视频]onFirstRemoteVideoFrame" + "\tuid:\t" + uid + "\twidth:\t" + width + "\theight:\t" + height + "\telapsed:\t" + elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            //远端用户（通信场景）/主播（直播场景）加入当前频道回调
            LogUtil.w(TAG, "[声网-视频]onUserStreamJoin" + "\tuid\t" + uid + "\telapsed\t" + elapsed);
            if (listener != null) {
                listener.onUserJoinRoom(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            //远端用户（通信场景）/主播（直播场景）退出当前频道回调。
            LogUtil.w(TAG, "[声网-视频]onUserOffline" + "\tuid:\t" + uid + "\treason:\t" + reason);
            if (listener != null) {
                listener.onUserLeaved(uid, 0);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            //远端用户停止/重新发送音频流回调。
            super.onUserMuteAudio(uid, muted);
            LogUtil.w(TAG, "[声网-视频]onUserMuteAudio" + "\tuid:\t" + uid + "\tmuted:\t" + muted);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            //远端用户停止/重新发送视频流回调
            LogUtil.w(TAG, "[声网-视频]onUserMuteVideo" + "\tuid:\t" + uid + "\tmuted:\t" + muted);
            if (listener != null) {
                listener.onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            //远端用户启用/停用视频模块回调
            super.onUserEnableVideo(uid, enabled);
            LogUtil.w(TAG, "[声网-视频]onUserEnableVideo" + "\tuid:\t" + uid + "\tenabled:\t" + enabled);
        }

        @Override
        public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
            //本地视频发送统计回调
            super.onLocalVideoStat(sentBitrate, sentFrameRate);
            LogUtil.w(TAG, "[声网-视频]onLocalVideoStat" + "\tsentBitrate:\t" + sentBitrate + "\t" + "sentFrameRate:\t" + sentFrameRate);
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
        }

        @Override
        public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
            //远端视频接收统计回调
            super.onRemoteVideoStat(uid, delay, receivedBitrate, receivedFrameRate);
            LogUtil.w(TAG, "[声网-视频]onRemoteVideoStat" + "\tuid:\t" + uid + "\tdelay:\t" + delay + "\treceivedBitrate:\t"
                    + receivedBitrate + "\treceivedFrameRate:\t" + receivedFrameRate);
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            //当本地或远端用户本地视频刷新回调
            super.onVideoSizeChanged(uid, width, height, rotation);
            LogUtil.w(TAG, "[声网-视频]onVideoSizeChanged" + "\tuid:\t" + uid + "\twidth:\t" + width + "\theight:\t" + height + "\trotation:\t" + rotation);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            //连接状态变化回调。
            LogUtil.w(TAG, "state" + state + " reason" + reason);
            int status = 0;
            if (state == 3) {
                status = 1;
            }
            if (state == 4 || state == 5) {
                status = 2;
            }
            if (listener != null) {
                listener.onConnectionStateChanged(status);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            //只处理本地用户(uid为0)的网络质量
            if (uid != 0) {
                return;
            }
            //质量值为0或8时不处理
            if (rxQuality == 8 || txQuality == 8 || txQuality == 0 || rxQuality == 0) {
                return;
            }
            LogUtil.w(TAG, ("[声网-视频]onNetworkQuality" + "\tuid:\t" + uid + "\ttxQuality上行:\t" + txQuality + "\trxQuality下行:\t" + rxQuality + "\t延迟率:\t" + lastmileDelayPub));
            if (listener != null) {
                // The listener receives the downlink quality with the cached delay, not the uplink
                // quality.
                listener.onNetworkQuality(uid, rxQuality, lastmileDelayPub);
            }
            // Poor means either direction is rated worse than 3, or the delay is at least 400 ms.
            // For example, tx 2, rx 4 and delay 120 counts as poor. Video is lowered only when
            // badNetWork was false, and the stream-change event fires once per
            // InClassInfo.isStufluency reset.
            if (txQuality > 3 || rxQuality > 3 || lastmileDelayPub >= 400) {
                if (!badNetWork) {
                    mRtcEngine.setVideoProfile(0, false);
                    setRemoteVideoStreamType(InClassInfo.teachid, 1);
                }
                badNetWork = true;
                if (!InClassInfo.isStufluency) {
                    if (listener != null) {
                        // The flag is set before the callback so that onRemoteVideoStats does not
                        // fire a second stream change.
                        InClassInfo.isStufluency = true;
                        LogUtil.w(TAG, "onConnectionStateChanged");
                        listener.onChangeStrem();
                    }
                }
            } else {
                // Recovery restores profile 20 and the teacher's high stream, but only on the
                // change from poor to good.
                if (badNetWork) {
                    mRtcEngine.setVideoProfile(20, false);
                    setRemoteVideoStreamType(InClassInfo.teachid, 0);

                }
                badNetWork = false;
            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            if (stats == null) {
                return;
            }
            // Stored for the next onNetworkQuality decision. The log below uses a strict 400 ms
            // threshold, while the switch uses at least 400.
            lastmileDelayPub = stats.lastmileDelay;
            int lastmileDelay = stats.lastmileDelay;
            if (lastmileDelay > 400) {
                LogUtil.e(TAG, "延迟率:" + lastmileDelay);
            }

        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            //远端视频统计回调
            if (stats == null) {
                LogUtil.w(TAG, "[声网-视频]" + "onRemoteVideoStats callback is null");
                return;
            }
            // A remote width of exactly 160 is treated as a switch to a low stream. It fires only
            // when InClassInfo.isStufluency is still false, and then sets it so later stats are
            // ignored.
            if (stats.width != 160) {
                return;
            }
            if (InClassInfo.isStufluency) {
                return;
            }
            InClassInfo.isStufluency = true;
            if (listener != null) {
                // The EventBus post and the listener call both happen only when a listener is
                // attached, although the flag is set in either case.
                EventBus.getDefault().post(new EventClassType(1));
                listener.onChangeStrem();
            }
            LogUtil.w(TAG, "[声网-视频]高度:" + stats.height + "---" + stats.width);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (int i = 0; i < speakers.length; i++) {
                //防止自己说话时，将老师的音量也统计上了 SpeakTime
                if (canRecordSpeakTime(speakers[i])) {
                    sendSpeakTime(speakers[i], totalVolume, 0);
                }
            }
        }

        /**
         * Only the local user's entry, reported with uid 0, counts. With human detection on, an
         * entry with vad 0 (no voice) is dropped. When classStatus is 3, time counts only while
         * the teacher is in class and the class has not finished; otherwise, only teacher presence
         * is required.
         */
        private boolean canRecordSpeakTime(AudioVolumeInfo speaker) {
            if (speaker.uid != 0) {
                return false;
            }
            // vad: 语音活动检测
            if (InClassInfo.enableHumanDetection && speaker.vad == 0) {
                return false;
            }
            if (InClassInfo.classStatus == 3) {
                return InClassInfo.isTeacherInClass && !InClassInfo.isFinishClass;
            }
            return InClassInfo.isTeacherInClass;
        }

        /**
         * The value comes from totalVolume alone; the speaker entry and index do not change it.
         */
        private void sendSpeakTime(AudioVolumeInfo speaker, int totalVolume, int i) {
            int value = OSSpeakTimeAlgorithmUtil.ericAlgorithm(totalVolume);
            if (listener != null) {
                listener.onSpearkTime(value);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            LogUtil.w(TAG, "[声网-视频]onLeaveChannel callback ");
        }

        @Override
        public void onLastmileQuality(int quality) {
            LogUtil.w(TAG, "[声网-视频]onLastmileQuality" + "\tquality:\t" + quality);
        }

        @Override
        public void onError(int err) {
            LogUtil.w(TAG, "[声网-视频]无法自动恢复的错误,需要重点关注onError" + "\terr:\t" + err);
            LogUtil.getDataUtil().dataAgoraRtcError(mChannelId, err);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            LogUtil.w(TAG, "[声网-视频]onStreamMessage" + "\tuid:\t" + uid + "\tstreamId:\t" + streamId);
        }


        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            LogUtil.w(TAG, "[声网-视频]onStreamMessageError" + "\tuid:\t" + uid + "\tstreamId:\t" + streamId + "\terror:\t" + error +
                    "\tmissed:\t" + missed +
                    "\tcached:\t" + cached);
        }

        @Override
        public void onConnectionLost() {
            LogUtil.w(TAG, "[声网-视频]onConnectionLost");
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtil.w("[声网-视频]onJoinChannelSuccess", "\tchannel\t" + channel + "\tuid\t" + uid + "\telapsed\t" + elapsed);
            if (null != listener) {
                listener.onJoinedChannelSuccess();
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtil.w(TAG, "[声网-视频]onRejoinChannelSuccess" + "\tchannel:\t" + channel + "\tuid:\t" + uid + "\telapsed:\t" + elapsed);
            // Rejoins after a dropped connection are recorded for the channel, but the listener is
            // not told.
            LogUtil.getDataUtil().dataAgoraRtcRejoin(channel);
        }

        @Override
        public void onWarning(int warn) {
            LogUtil.w(TAG, "[声网-视频]SDK会自动恢复,可以暂时忽略:onWarning" + "\twarn:\t" + warn);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            //本地音频路由回调。
            LogUtil.w(TAG, "[声网-视频]onAudioRouteChanged" + "\trouting:\t" + routing);
        }

    }


}
