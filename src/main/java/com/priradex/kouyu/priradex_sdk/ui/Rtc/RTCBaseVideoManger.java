/*
 * Abstract base for the live-video managers: subclasses supply the engine operations declared
 * abstract here, while this class keeps the shared join-timeout watch and the listeners. A join
 * attempt calls detectJoinChannel to start a 15-second countdown. Each reported join uid is passed
 * to detectJoinId, which marks success and cancels the countdown once the uid equals
 * InClassInfo.studentId. If the countdown ends with no such success, the JoinChannelFailListener
 * set through setJoinChannelFailListener receives the failure message. Engine events reach callers
 * through the EngineListener held in listener.
 */
package com.priradex.kouyu.priradex_sdk.ui.Rtc;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.SurfaceView;

import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

/**
 * 直播逻辑
 */

public abstract class RTCBaseVideoManger {
    //当前使用的直播类型
    public static int type = RTCVideoMangerType.AGORA;

    public static String TAG = "RTCBaseVideoManger";
    //超时计时器
    protected CountDownTimer mCountDownTimer;
     //学生是否已加入频道
     protected boolean mTagIsJoinSuccess = false;
     //进入房间发生未知错误
    protected JoinChannelFailListener mJoinChannelFailListener;

    /**
     * Picks the concrete manager from type; both branches return AgoraVideoManager.getInstance(),
     * so every type value yields that manager.
     */
    public static RTCBaseVideoManger getInstance() {
        if (type == RTCVideoMangerType.AGORA) {
            return AgoraVideoManager.getInstance();
        }
        return AgoraVideoManager.getInstance();
    }

    /**
     * 进入房间发生未知错误监听
     *
     * @param joinChannelFailListener
     */
    public void setJoinChannelFailListener(JoinChannelFailListener joinChannelFailListener) {
        mJoinChannelFailListener = joinChannelFailListener;
    }

    /**
     * 设置是否加入成功
     */
    public void setTagIsJoinSuccess(boolean join) {
        // Lets callers clear the flag before a new join, because detectJoinChannel does not reset
        // it and a leftover true stops the timeout from reporting failure.
        mTagIsJoinSuccess = join;
    }

    /**
     * 获取计时器
     */
    public CountDownTimer getCountDownTimer() {
        // Hands out the live timer so callers can cancel it themselves; it is null until
        // detectJoinChannel first runs.
        return mCountDownTimer;
    }


    /**
     * 倒计时15s，进入频道失败的检测
     */
    protected void detectJoinChannel(int uid, String channelName) {
        // Any earlier countdown is cancelled first, so only the latest join attempt can raise the
        // timeout.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // A 15 * 1000 ms total with a 1000 ms tick logs the remaining milliseconds about once a
        // second, from near 15000 down toward 0, before onFinish runs.
        mCountDownTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.w(TAG, "[倒计时]" + "millisUntilFinished:" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // On timeout without a join the registered listener hears of the failure.
                LogUtil.w(TAG, "[倒计时]" + "倒计时结束，进入频道失败");
                if (!mTagIsJoinSuccess && mJoinChannelFailListener != null) {
                    mJoinChannelFailListener.joinChannelFail("倒计时结束，进入频道失败");
                }
                mCountDownTimer.cancel();
            }
        };
        mCountDownTimer.start();
    }

    protected void detectJoinId(int uid, String channelName) {
        // Precondition: detectJoinChannel must have run, since mCountDownTimer is cancelled here
        // with no null check; uids other than the student's leave the timer running.
        if (uid == InClassInfo.studentId) {
            mTagIsJoinSuccess = true;
            LogUtil.w(TAG, "[倒计时]" + "加入频道成功了，取消倒计时");
            mCountDownTimer.cancel();
        }
    }

    public interface EngineListener {

        //视频默认大流切换完成
        void onChangeStrem();

        //返回学生进入房间的id
        void onUserJoinRoom(int uid, int type);

        //是否能收到视频画面的状态
        void onUserMuteVideo(int uid, boolean muted);

        //直播退出房间的回调，当学生退出时，返回一个退出的id
        void onUserLeaved(int uid, int reason);

        //进入直播间成功
        void onJoinedChannelSuccess();

        //直播连接状态变化
        void onConnectionStateChanged(int code);

        //上下行网络质量回调
        void onNetworkQuality(int uid, int txQuality, int rxQuality);

        //发言计时器
        void onSpearkTime(int second);

        /**
         * 远端视频大小流回调
         *
         * @param uid        Peer ID
         * @param streamType 远端视频流的视频大小流类型 说明:
         *                   0：大流标准视频流
         *                   1：小流视频流
         */
        void onUserStreamJoin(int uid, int streamType);

    }

    public abstract void setVideoStream(int type);

    public abstract SurfaceView createRendererView(Context context);

    public abstract void joinChannel(String token, int streamID);

    public abstract void leaveChannel(String channelId);

    public abstract void muteLocalAudioStream(boolean muted);

    public abstract void muteRemoteAudioStream(int uid, boolean muted);

    public abstract void muteRemoteVideoStream(int uid, boolean muted);

    public abstract void stopPushLocalStream(SurfaceView surfaceView, int uid);

    public abstract void resumePushLocalStream(SurfaceView surfaceView, int uid);

    public abstract void previewRemote(SurfaceView surfaceView, int uid);

    public abstract void previewLocal(SurfaceView surfaceView, int uid);

    public abstract void setLogFile();

    public abstract String getSDKVersion();

    /**
     * 切换视频流大小
     *
     * @param uid        Peer ID
     * @param streamType 远端视频流的视频大小流类型 说明:
     *                   0：大流标准视频流
     *                   1：小流视频流
     */
    public abstract void setRemoteVideoStreamType(int uid, int streamType);

    public void setEngineListener(EngineListener listener) {
        this.listener = listener;
    }

    /**
     * Public and null until setEngineListener or a direct assignment fills it, so code that calls
     * into it must check for null.
     */
    public EngineListener listener;
}
