// Stand-in for Agora RTM 1.x's RtmClient (io.agora.rtm), which no registry here serves. There is no
// messaging service to reach, so the service lives in this process: a registry of logged-in user
// ids and of the members of each channel, shared by every RtmClient made here (the app's and, in a
// test, the teacher's). Logging in reports connecting/connected to the client's listener; logging
// in a user id that another client holds kicks that client (state 5 aborted, reason 8 remote
// login). Channel messages reach the other members (see RtmChannel); sendMessageToPeer reaches the
// client logged in as the peer. Every callback runs on the main thread.
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtmClient {

    static final Object LOCK = new Object();
    /** user id -> the client logged in with it */
    static final Map<String, RtmClient> ONLINE = new HashMap<>();
    /** channel id -> joined channel objects, one per member */
    static final Map<String, List<RtmChannel>> MEMBERS = new HashMap<>();

    // Error codes used below, as in the SDK.
    static final int ERR_FAILURE = 1;
    static final int ERR_INVALID_ARGUMENT = 3;
    static final int ERR_PEER_UNREACHABLE = 3;
    static final int ERR_INVALID_MESSAGE = 4;
    static final int ERR_ALREADY_JOINED = 6;
    static final int ERR_ALREADY_LOGIN = 8;
    static final int ERR_NOT_INITIALIZED = 101;
    static final int ERR_NOT_LOGGED_IN = 102;

    private final String mAppId;
    private final RtmClientListener mListener;
    final List<RtmChannel> mChannels = new ArrayList<>();
    String mUserId;
    boolean mReleased;
    private String mLogFile;

    RtmClient(String appId, RtmClientListener listener) {
        mAppId = appId;
        mListener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || listener == null) {
            throw new IllegalArgumentException("RtmClient.createInstance needs a context, an app id and a listener");
        }
        return new RtmClient(appId, listener);
    }

    public static String getSdkVersion() {
        return "1.x-standin";
    }

    public int setLogFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return ERR_INVALID_ARGUMENT;
        }
        mLogFile = filePath;
        log("setLogFile app " + mAppId);
        return 0;
    }

    public void login(String token, final String userId, final ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (mReleased) {
                fail(callback, ERR_NOT_INITIALIZED, "client released");
                return;
            }
            if (TextUtils.isEmpty(userId) || userId.length() > 64) {
                fail(callback, ERR_INVALID_ARGUMENT, "invalid user id");
                return;
            }
            if (mUserId != null) {
                fail(callback, ERR_ALREADY_LOGIN, "already logged in as " + mUserId);
                return;
            }
            stateChanged(2, 1);   // CONNECTING, LOGIN
            RtmClient previous = ONLINE.put(userId, this);
            mUserId = userId;
            if (previous != null && previous != this) {
                previous.dropSession();
                previous.stateChanged(5, 8);   // ABORTED, REMOTE_LOGIN
            }
            log("login " + userId + " token " + (token != null));
            stateChanged(3, 2);   // CONNECTED, LOGIN_SUCCESS
            succeed(callback);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (mUserId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            log("logout " + mUserId);
            dropSession();
            stateChanged(1, 6);   // DISCONNECTED, LOGOUT
            succeed(callback);
        }
    }

    /** Logs out (without callbacks) and makes the client unusable. */
    public void release() {
        synchronized (LOCK) {
            if (mUserId != null) {
                dropSession();
            }
            for (RtmChannel channel : new ArrayList<>(mChannels)) {
                channel.release();
            }
            mReleased = true;
        }
    }

    /** A channel object for channelId, or null if the id is invalid or this client already has one. */
    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        synchronized (LOCK) {
            if (mReleased || listener == null || TextUtils.isEmpty(channelId) || channelId.length() > 64) {
                return null;
            }
            for (RtmChannel channel : mChannels) {
                if (channel.getId().equals(channelId)) {
                    return null;
                }
            }
            RtmChannel channel = new RtmChannel(this, channelId, listener);
            mChannels.add(channel);
            return channel;
        }
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    /** Sends a text message to the client logged in as peerId (its onMessageReceived). */
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        synchronized (LOCK) {
            if (mUserId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (message == null || message.getText() == null || message.getText().length() > 32 * 1024) {
                fail(callback, ERR_INVALID_MESSAGE, "invalid message");
                return;
            }
            final RtmClient peer = ONLINE.get(peerId);
            if (peer == null) {
                fail(callback, ERR_PEER_UNREACHABLE, "peer " + peerId + " is offline");
                return;
            }
            final RtmMessage copy = message.copy();
            final String from = mUserId;
            post(new Runnable() {
                @Override
                public void run() {
                    peer.mListener.onMessageReceived(copy, from);
                }
            });
            succeed(callback);
        }
    }

    /** Leaves every joined channel and frees the user id. Caller holds LOCK. */
    private void dropSession() {
        for (RtmChannel channel : mChannels) {
            channel.dropMembership();
        }
        if (ONLINE.get(mUserId) == this) {
            ONLINE.remove(mUserId);
        }
        mUserId = null;
    }

    private void stateChanged(final int state, final int reason) {
        log("connection state " + state + " reason " + reason);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onConnectionStateChanged(state, reason);
            }
        });
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    static void succeed(final ResultCallback<Void> callback) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }

    static void fail(final ResultCallback<Void> callback, final int code, final String description) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ErrorInfo(code, description));
                }
            });
        }
    }

    void log(String line) {
        if (mLogFile == null) {
            return;
        }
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
}
