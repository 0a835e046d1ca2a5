/*
 * Lazy singleton that connects the app to one Agora RTM channel for a class. init creates the
 * RtmClient from credentials held in InClassInfo, points its log at a new file and logs in, and a
 * successful login joins the channel named by classId. Text messages from peers and from the
 * channel are both forwarded to MsgManager.receiveMsg with TYPE_RTM, and sendMessage writes text
 * to the joined channel. disconnectSig cancels work queued on the main-thread handler, leaves and
 * releases the channel, then logs out and releases the client.
 */
package com.priradex.kouyu.priradex_sdk.msgManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventLogout;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AgoraRtmManager {

    private final String TAG = "AgoraRtmManager";
    /**
     * Created on the first getInstance call and never cleared, so the same instance serves every
     * init and disconnectSig call.
     */
    private static AgoraRtmManager instance;
    private RtmClient rtmClient;
    private Context context;
    /**
     * Bound to the main looper, so delayed work posted on it runs on the UI thread. disconnectSig
     * clears all pending callbacks on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 重连延迟时间（秒）
     */
    private int delayTime = 1;
    /**
     * Null until join creates it. sendMessage does nothing while it is null, so text sent before
     * login and channel creation finish is dropped.
     */
    private RtmChannel mRtmChannel;
    private String classId;
    private AgoraRtmManager() {

    }

    public static AgoraRtmManager getInstance() {
        if (instance == null) {
            instance = new AgoraRtmManager();
        }
        return instance;
    }

    /**
     * Call once per class session, before sendMessage. The context argument is stored, but the
     * client is created with the application instance. Login is asynchronous, so the method
     * returns before the channel is joined.
     */
    public void init(Context context, String channelId) {
        LogUtil.w(TAG, "[声网-消息]init:AgoraMsgManager");
        classId = channelId;
        this.context = context;

        String appId = InClassInfo.appid;
        int studentId = InClassInfo.studentId;
        String rtmToken = InClassInfo.rtmToken;

        try {
            LogUtil.w(TAG, "[声网-消息]+onConnectionStateChanged:" + MyApplication.getInstance()
                    + "appId:" + appId);
            rtmClient = RtmClient.createInstance(MyApplication.getInstance(), appId, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    LogUtil.w(TAG, "[声网-消息]+onConnectionStateChanged:" + "state:" + state
                            + "reason:" + reason);
                    // 状态为1或5且原因码为8时通知登出
                    switch (state) {
                        case 1:
                        case 5:
                            if (reason == 8) {
                                // The logout event goes to every subscriber of the default
                                // EventBus; other states and reasons are only logged.
                                EventBus.getDefault().post(new EventLogout(103));
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onTokenExpired() {

                }

                @Override
                public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
                    LogUtil.w(TAG, "[声网-消息]收到点对点消息:"
                            + "\tuid:" + peerId + "\tmsg:" + rtmMessage.getText());
                    // Peer text messages take the same path to MsgManager as channel messages, so
                    // the receiver cannot tell them apart by type.
                    MsgManager.getInstance().receiveMsg(MsgManager.TYPE_RTM, rtmMessage.getText());
                }

                @Override
                public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String peerId) {
                    LogUtil.w(TAG, "[声网-消息]收到点对点消息onImageMessageReceivedFromPeer:" + "\tuid:");
                }

                @Override
                public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String peerId) {
                    LogUtil.w(TAG, "[声网-消息]收到点对点消息onFileMessageReceivedFromPeer:" + "\tuid:");
                }

                @Override
                public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                    LogUtil.w(TAG, "[声网-消息]收到点对点消息:onMediaUploadingProgress" + "\tuid:");
                }

                @Override
                public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
                    LogUtil.w(TAG, "[声网-消息]收到点对点消息:onMediaDownloadingProgress" + "\tuid:");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set before connect, so each init starts a new log file named by agoraFileName.
        rtmClient.setLogFile(agoraFileName());
        connect(appId, studentId, rtmToken);
    }

    /**
     * Builds a path under DirectoryConfig.DIR_LOGS from a string-resource prefix, the user id, an
     * underscore, the current time in milliseconds and the time offset, with no separator between
     * the last two. With id 42, time 1000 and offset 5, the name ends in 42_10005.txt. Because the
     * time changes, each call names a new file.
     */
    private String agoraFileName() {
        String fileName = MyApplication.getInstance().getString(R.string.agora_rtm)
                + UserProfileManger.getInstance().getId() + "_" + System.currentTimeMillis()
                + UserProfileManger.getInstance().getTimeOffset() + ".txt";
        LogUtil.w(TAG, "[日志]agoraFileRtmFile：" + fileName);
        return DirectoryConfig.DIR_LOGS + File.separator + fileName;
    }

    /**
     * 登录
     *
     * @param appId
     * @param studentId
     * @param rtmToken
     */
    private void connect(String appId, int studentId, String rtmToken) {
        // The RTM user id is the numeric student id turned into text, so 42 becomes "42". On
        // success delayTime goes back to 1 and join runs. On failure the error code is only logged
        // and no retry is scheduled here.
        rtmClient.login(rtmToken, studentId + "", new ResultCallback<Void>() {

            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.w(TAG, "[声网-消息]Rtm登录成功");
                delayTime = 1;
                join();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.w(TAG, "[声网-消息]Rtm登录失败" + errorInfo.getErrorCode());
            }
        });
    }

    /**
     * 加入房间
     */
    public void join() {
        // Channel text messages are forwarded exactly like peer messages; member, attribute, image
        // and file callbacks are left empty.
        RtmChannelListener channelListener = new RtmChannelListener() {
            @Override
            public void onMemberCountUpdated(int i) {

            }

            @Override
            public void onAttributesUpdated(List<RtmChannelAttribute> list) {

            }

            @Override
            public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
                LogUtil.w(TAG, "[声网-消息]onMessageChannelReceive"
                        + "\tchannelID:" + rtmChannelMember.getChannelId()
                        + "\tuid:" + rtmChannelMember.getUserId() + "\tmsg:" + rtmMessage.getText());
                MsgManager.getInstance().receiveMsg(MsgManager.TYPE_RTM, rtmMessage.getText());
            }

            @Override
            public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

            }

            @Override
            public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

            }

            @Override
            public void onMemberJoined(RtmChannelMember rtmChannelMember) {

            }

            @Override
            public void onMemberLeft(RtmChannelMember rtmChannelMember) {

            }
        };
        // Each call creates a new channel object for classId and replaces mRtmChannel. If the SDK
        // returns null, the method stops and mRtmChannel stays null, so sendMessage becomes a
        // no-op.
        mRtmChannel = rtmClient.createChannel(classId, channelListener);
        if (mRtmChannel == null) {
            return;
        }
        // Joining is asynchronous and its result is only logged; mRtmChannel is already set even
        // if the join later fails.
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.w(TAG, "[声网-消息]onChannelJoined channelID: 加入房间成功");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.e(TAG, "[声网-消息]onChannelJoinFailed onFailure:" + errorInfo.getErrorCode());
            }
        });
    }

    private void relogin() {
        LogUtil.w(TAG, "[声网-消息]relogin and delay time = " + delayTime + " second");
        LogUtil.w(TAG, "[声网-消息]current Thread in Relogin " + Thread.currentThread().getName());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.w(TAG, "handle child thread " + Thread.currentThread().getName());

                // 清除之前的Agora
                disconnectSig();
                // 重新登录
                LogUtil.w(TAG, "[声网-消息]relogin");
                String appId = InClassInfo.appid;
                int studentId = InClassInfo.studentId;
                String rtmToken = InClassInfo.rtmToken;
                connect(appId, studentId, rtmToken);
            }
        }, delayTime * 1000);
        if (delayTime * 2 < 180) {
            delayTime = delayTime * 2;
        } else {
            delayTime = 180;
        }
    }

    /**
     * 发送消息
     *
     * @param message
     */
    public void sendMessage(String message) {
        LogUtil.w(TAG, "发送消息");
        // The message is sent only when a channel object exists. Delivery success or failure is
        // only logged, never reported to the caller.
        if (mRtmChannel != null) {
            RtmMessage rtmMessage = rtmClient.createMessage();
            rtmMessage.setText(message);
            mRtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    LogUtil.w(TAG, "发送消息成功");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogUtil.w(TAG, "发送消息失败" + errorInfo.getErrorCode());
                }
            });
        }
    }

    /**** 退出操作 ****/
    /**
     * 断开rtm
     */
    public void disconnectSig() {
        // Pending handler work is removed first, so nothing queued runs against the client after
        // it is released.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mRtmChannel != null) {
            // Leave and logout pass no callback, so their results are not observed, and the
            // channel and client objects are released right after.
            mRtmChannel.leave(null);
            mRtmChannel.release();
        }
        if (rtmClient != null) {
            rtmClient.logout(null);
            LogUtil.w(TAG, "调用RTM退出api");
            rtmClient.release();
        }
    }

    /**
     * 返回Agora的版本号
     *
     * @return 版本号
     */
    public String getSDKVersion() {
        // Returns an empty string until init has created a client, even though the version itself
        // comes from a static SDK method.
        if (rtmClient == null) {
            return "";
        }
        String version = String.valueOf(RtmClient.getSdkVersion());
        LogUtil.w("AgoraMsgManager", "sig.getSdkVersion():" + version);
        return version;
    }
}
