// Stand-in for Agora RTM 1.x's RtmChannelMember (io.agora.rtm): a user in a channel.
package io.agora.rtm;

public class RtmChannelMember {

    private final String mUserId;
    private final String mChannelId;

    RtmChannelMember(String userId, String channelId) {
        mUserId = userId;
        mChannelId = channelId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getChannelId() {
        return mChannelId;
    }
}
