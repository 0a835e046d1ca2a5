// Part of the Agora RTC 3.x stand-in (not in the real SDK): the other side of the call, for tries
// and tests. Each method acts on the RtcEngine that is in a channel (it throws IllegalStateException
// when none is) and makes that engine report the event to its IRtcEngineEventHandler on the main
// thread, as the real engine would when the remote user or the network did it. Run the main looper
// afterwards (e.g. Robolectric's shadowOf(getMainLooper()).idle()) to deliver the callbacks.
package io.agora.rtc;

public final class RtcChannelDriver {

    private RtcChannelDriver() {
    }

    private static RtcEngine engine() {
        RtcEngine engine = RtcEngine.sJoined;
        if (engine == null) {
            throw new IllegalStateException("no RtcEngine is in a channel");
        }
        return engine;
    }

    /** Remote user uid joins the channel: onUserJoined. */
    public static void remoteJoin(final int uid) {
        final RtcEngine e = engine();
        synchronized (e) {
            if (!e.mRemoteUsers.add(uid)) {
                return;
            }
            e.log("remote joined " + uid);
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onUserJoined(uid, e.elapsed());
            }
        });
    }

    /**
     * The first video frame of remote user uid arrives: onFirstRemoteVideoDecoded, then
     * onFirstRemoteVideoFrame if a canvas is set up for uid. Nothing arrives from a user not in
     * the channel or whose video this side muted.
     */
    public static void remoteFirstVideoFrame(final int uid, final int width, final int height) {
        final RtcEngine e = engine();
        final boolean rendered;
        synchronized (e) {
            if (!e.hasRemote(uid) || e.mMutedRemoteVideo.contains(uid)) {
                return;
            }
            rendered = e.hasRemoteCanvas(uid);
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                int elapsed = e.elapsed();
                e.mHandler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                if (rendered) {
                    e.mHandler.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                }
            }
        });
    }

    /** Remote user uid turns its camera stream off or on: onUserMuteVideo. */
    public static void remoteMuteVideo(final int uid, final boolean muted) {
        final RtcEngine e = engine();
        synchronized (e) {
            if (!e.hasRemote(uid)) {
                return;
            }
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onUserMuteVideo(uid, muted);
            }
        });
    }

    /** Remote user uid leaves (reason 0 quit, 1 dropped, 2 became audience): onUserOffline. */
    public static void remoteLeave(final int uid, final int reason) {
        final RtcEngine e = engine();
        synchronized (e) {
            if (!e.mRemoteUsers.remove(uid)) {
                return;
            }
            e.log("remote left " + uid + " reason " + reason);
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onUserOffline(uid, reason);
            }
        });
    }

    /**
     * The microphone picks up volume (0..255): onAudioVolumeIndication with one speaker, uid 0 (the
     * local user), vad 1 when volume > 0 and voice reporting is on. Only while volume reports are
     * enabled (enableAudioVolumeIndication with an interval > 0).
     */
    public static void localVolume(final int volume) {
        final RtcEngine e = engine();
        final IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        synchronized (e) {
            if (e.mVolumeIntervalMs <= 0) {
                return;
            }
            info.uid = 0;
            info.volume = Math.max(0, Math.min(255, volume));
            info.vad = e.mReportVad && info.volume > 0 ? 1 : 0;
            info.channelId = e.mChannel;
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{info}, info.volume);
            }
        });
    }

    /**
     * The connection changes: onConnectionStateChanged. States: 1 disconnected, 2 connecting,
     * 3 connected, 4 reconnecting, 5 failed.
     */
    public static void connectionState(final int state, final int reason) {
        final RtcEngine e = engine();
        e.log("connection state " + state + " reason " + reason);
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onConnectionStateChanged(state, reason);
            }
        });
    }

    /** Network quality of uid (0 = local user): 0 unknown, 1 excellent ... 6 down, 8 detecting. */
    public static void networkQuality(final int uid, final int txQuality, final int rxQuality) {
        final RtcEngine e = engine();
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onNetworkQuality(uid, txQuality, rxQuality);
            }
        });
    }

    /** A periodic call report: onRtcStats with the given last-mile delay (ms). */
    public static void rtcStats(final int lastmileDelay) {
        final RtcEngine e = engine();
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        synchronized (e) {
            stats.totalDuration = e.elapsed() / 1000;
            stats.users = 1 + e.mRemoteUsers.size();
            stats.lastmileDelay = lastmileDelay;
        }
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onRtcStats(stats);
            }
        });
    }

    /** A report on remote user uid's received video size: onRemoteVideoStats. */
    public static void remoteVideoStats(final int uid, final int width, final int height) {
        final RtcEngine e = engine();
        synchronized (e) {
            if (!e.hasRemote(uid)) {
                return;
            }
        }
        final IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();
        stats.uid = uid;
        stats.width = width;
        stats.height = height;
        e.post(new Runnable() {
            @Override
            public void run() {
                e.mHandler.onRemoteVideoStats(stats);
            }
        });
    }
}
