// Stand-in for Agora RTM 1.x's RtmChannel (io.agora.rtm), made by RtmClient.createChannel. Joining
// adds this client's user to the channel's members in the in-process registry kept by RtmClient;
// the other members are told (onMemberJoined, onMemberCountUpdated). A message sent to the channel
// is delivered, as its own copy, to every OTHER member's onMessageReceived on the main thread.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.List;

public class RtmChannel {

    private final RtmClient mClient;
    private final String mId;
    private final RtmChannelListener mListener;
    private boolean mJoined;
    private boolean mReleased;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        mClient = client;
        mId = id;
        mListener = listener;
    }

    public String getId() {
        return mId;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (mReleased) {
                RtmClient.fail(callback, RtmClient.ERR_NOT_INITIALIZED, "channel released");
                return;
            }
            if (mClient.mUserId == null) {
                RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (mJoined) {
                RtmClient.fail(callback, RtmClient.ERR_ALREADY_JOINED, "already joined");
                return;
            }
            List<RtmChannel> members = RtmClient.MEMBERS.get(mId);
            if (members == null) {
                members = new ArrayList<>();
                RtmClient.MEMBERS.put(mId, members);
            }
            // Membership takes effect at once on the caller's thread, before onSuccess is posted,
            // while the SDK joins asynchronously through its server.
            members.add(this);
            mJoined = true;
            mClient.log("join channel " + mId);
            final RtmChannelMember me = new RtmChannelMember(mClient.mUserId, mId);
            final int count = members.size();
            for (final RtmChannel other : members) {
                if (other != this) {
                    RtmClient.post(new Runnable() {
                        @Override
                        public void run() {
                            other.mListener.onMemberJoined(me);
                            other.mListener.onMemberCountUpdated(count);
                        }
                    });
                }
            }
            RtmClient.succeed(callback);
            RtmClient.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onMemberCountUpdated(count);
                }
            });
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (!mJoined) {
                RtmClient.fail(callback, 3, "not in channel");   // LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL
                return;
            }
            dropMembership();
            RtmClient.succeed(callback);
        }
    }

    /** Leaves if still joined; the object cannot be used afterwards. */
    public void release() {
        synchronized (RtmClient.LOCK) {
            dropMembership();
            mReleased = true;
            mClient.mChannels.remove(this);
        }
    }

    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.LOCK) {
            if (mReleased) {
                RtmClient.fail(callback, RtmClient.ERR_NOT_INITIALIZED, "channel released");
                return;
            }
            if (mClient.mUserId == null) {
                RtmClient.fail(callback, RtmClient.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!mJoined) {
                RtmClient.fail(callback, RtmClient.ERR_FAILURE, "not in channel");
                return;
            }
            // As with peer messages, only text is sent: the check counts UTF-16 chars of getText,
            // not encoded bytes as the SDK does.
            if (message == null || message.getText() == null || message.getText().length() > 32 * 1024) {
                RtmClient.fail(callback, RtmClient.ERR_INVALID_MESSAGE, "invalid message");
                return;
            }
            final RtmChannelMember from = new RtmChannelMember(mClient.mUserId, mId);
            for (final RtmChannel other : RtmClient.MEMBERS.get(mId)) {
                if (other != this) {
                    final RtmMessage copy = message.copy();
                    RtmClient.post(new Runnable() {
                        @Override
                        public void run() {
                            other.mListener.onMessageReceived(copy, from);
                        }
                    });
                }
            }
            RtmClient.succeed(callback);
        }
    }

    /** Removes this member and tells the others. Caller holds RtmClient.LOCK. */
    void dropMembership() {
        if (!mJoined) {
            return;
        }
        mJoined = false;
        mClient.log("leave channel " + mId);
        List<RtmChannel> members = RtmClient.MEMBERS.get(mId);
        members.remove(this);
        if (members.isEmpty()) {
            RtmClient.MEMBERS.remove(mId);
        }
        final RtmChannelMember me = new RtmChannelMember(mClient.mUserId, mId);
        final int count = members.size();
        for (final RtmChannel other : members) {
            RtmClient.post(new Runnable() {
                @Override
                public void run() {
                    other.mListener.onMemberLeft(me);
                    other.mListener.onMemberCountUpdated(count);
                }
            });
        }
    }
}
