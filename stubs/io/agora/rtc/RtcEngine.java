// Stand-in for Agora RTC 3.x's RtcEngine (io.agora.rtc). The real engine needs its native media
// libraries, which cannot load here, so this one carries no audio or video. It keeps the call's
// state (channel, own uid, remote users, mutes, video canvases, volume reporting) and tells the
// IRtcEngineEventHandler, on the main thread, what follows from the app's own calls: joining
// (connecting, connected, onJoinChannelSuccess) and leaving (disconnected, onLeaveChannel). What
// the other side does (a teacher joins, sends video, speaks, leaves, the network changes) happens
// only when a test or try drives it through RtcChannelDriver. Calls are written to the log file
// named by setLogFile.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class RtcEngine {

    static final int ERR_INVALID_ARGUMENT = -2;
    static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    /** The engine that is in a channel; RtcChannelDriver acts on it. */
    static RtcEngine sJoined;

    final Context mContext;
    final String mAppId;
    final IRtcEngineEventHandler mHandler;
    private String mLogFile;

    String mChannel;
    int mUid;
    private long mJoinedAt;
    final Set<Integer> mRemoteUsers = new LinkedHashSet<>();
    final Set<Integer> mMutedRemoteVideo = new HashSet<>();
    final Set<Integer> mMutedRemoteAudio = new HashSet<>();
    private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();
    private VideoCanvas mLocalCanvas;
    private boolean mPreviewing;
    private boolean mVideoEnabled;
    boolean mLocalAudioMuted;
    boolean mLocalVideoMuted;
    int mVolumeIntervalMs;
    boolean mReportVad;

    RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        mContext = context;
        mAppId = appId;
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("RtcEngine.create needs a context, an app id and a handler");
        }
        return new Engine(context.getApplicationContext(), appId, handler);
    }

    public static String getSdkVersion() {
        // A fixed string here, where the SDK returns its own version.
        return "3.x-standin";
    }

    /** A view for setupLocalVideo/setupRemoteVideo. Nothing is drawn into it here. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    // ---- channel ----

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) {
            return ERR_INVALID_ARGUMENT;
        }
        if (mChannel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        mChannel = channelName;
        // With uid 0 the uid is drawn locally at random from 1 to Integer.MAX_VALUE - 1, where the
        // SDK has its server assign one, and the token is never checked, only noted in the log as
        // present or not.
        mUid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        mJoinedAt = SystemClock.elapsedRealtime();
        mRemoteUsers.clear();
        sJoined = this;
        log("joinChannel " + channelName + " uid " + mUid + " token " + (token != null));
        final String channel = mChannel;
        final int uid = mUid;
        // The join events are posted whatever the token or network, so success always follows a 0
        // return here, unlike the SDK, where joining can still fail later.
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onConnectionStateChanged(2, 0);   // CONNECTING, reason CONNECTING
                mHandler.onConnectionStateChanged(3, 1);   // CONNECTED, reason JOIN_SUCCESS
                mHandler.onJoinChannelSuccess(channel, uid, elapsed());
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsed() / 1000;
        stats.users = 1 + mRemoteUsers.size();
        log("leaveChannel " + mChannel);
        mChannel = null;
        mRemoteUsers.clear();
        if (sJoined == this) {
            sJoined = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onConnectionStateChanged(1, 5);   // DISCONNECTED, reason LEAVE_CHANNEL
                mHandler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    // ---- video ----

    public synchronized int enableVideo() {
        mVideoEnabled = true;
        return log("enableVideo");
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        mLocalCanvas = canvas;
        return log("setupLocalVideo " + (canvas == null ? "none" : "uid " + canvas.uid));
    }

    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            mRemoteCanvases.clear();
        } else {
            mRemoteCanvases.put(canvas.uid, canvas);
        }
        return log("setupRemoteVideo " + (canvas == null ? "none" : "uid " + canvas.uid));
    }

    /**
     * Only sets a flag, where the SDK opens the camera and renders into the local canvas.
     */
    public synchronized int startPreview() {
        mPreviewing = true;
        return log("startPreview canvas " + (mLocalCanvas != null) + " video " + mVideoEnabled);
    }

    public synchronized int stopPreview() {
        mPreviewing = false;
        return log("stopPreview");
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        mLocalVideoMuted = muted;
        return log("muteLocalVideoStream " + muted);
    }

    public synchronized int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) {
            mMutedRemoteVideo.add(uid);
        } else {
            mMutedRemoteVideo.remove(uid);
        }
        return log("muteRemoteVideoStream " + uid + " " + muted);
    }

    public synchronized int setRemoteVideoStreamType(int uid, int streamType) {
        return streamType == 0 || streamType == 1
                ? log("setRemoteVideoStreamType " + uid + " " + (streamType == 0 ? "high" : "low"))
                : ERR_INVALID_ARGUMENT;
    }

    /**
     * Only logged, as with setVideoProfile and setAudioProfile: no stream is encoded here, so none
     * of these settings changes anything.
     */
    public synchronized int enableDualStreamMode(boolean enabled) {
        return log("enableDualStreamMode " + enabled);
    }

    public synchronized int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return log("setVideoProfile " + profile + " swap " + swapWidthAndHeight);
    }

    // ---- audio ----

    public synchronized int muteLocalAudioStream(boolean muted) {
        mLocalAudioMuted = muted;
        return log("muteLocalAudioStream " + muted);
    }

    public synchronized int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mMutedRemoteAudio.add(uid);
        } else {
            mMutedRemoteAudio.remove(uid);
        }
        return log("muteRemoteAudioStream " + uid + " " + muted);
    }

    /** interval <= 0 turns volume reports off. */
    public synchronized int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        // Only stores the settings: the engine itself never posts onAudioVolumeIndication, which
        // the SDK sends every interval milliseconds.
        mVolumeIntervalMs = interval;
        mReportVad = reportVad;
        return log("enableAudioVolumeIndication " + interval + " " + smooth + " " + reportVad);
    }

    public synchronized int setAudioProfile(int profile, int scenario) {
        return log("setAudioProfile " + profile + " " + scenario);
    }

    // ---- channel settings and logging ----

    public synchronized int setChannelProfile(int profile) {
        return profile >= 0 && profile <= 2 ? log("setChannelProfile " + profile) : ERR_INVALID_ARGUMENT;
    }

    public synchronized int setClientRole(int role) {
        return role == 1 || role == 2 ? log("setClientRole " + role) : ERR_INVALID_ARGUMENT;
    }

    public synchronized int enableWebSdkInteroperability(boolean enabled) {
        return log("enableWebSdkInteroperability " + enabled);
    }

    /** Later calls are appended to this file (its folder is created if needed). */
    public synchronized int setLogFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return ERR_INVALID_ARGUMENT;
        }
        mLogFile = filePath;
        return log("setLogFile app " + mAppId);
    }

    // ---- for RtcChannelDriver ----

    boolean hasRemote(int uid) {
        return mRemoteUsers.contains(uid);
    }

    boolean hasRemoteCanvas(int uid) {
        return mRemoteCanvases.containsKey(uid);
    }

    int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - mJoinedAt);
    }

    void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    int log(String line) {
        if (mLogFile != null) {
            File file = new File(mLogFile);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (IOException ignored) {
                // logging is best effort, as in the SDK
            }
        }
        return 0;
    }

    private static final class Engine extends RtcEngine {
        Engine(Context context, String appId, IRtcEngineEventHandler handler) {
            super(context, appId, handler);
        }
    }
}
