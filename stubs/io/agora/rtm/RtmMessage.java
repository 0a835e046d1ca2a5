// Stand-in for Agora RTM 1.x's RtmMessage (io.agora.rtm): a text message. Made by
// RtmClient.createMessage(); each receiver gets its own copy.
package io.agora.rtm;

public class RtmMessage {

    private String mText;

    RtmMessage() {
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    RtmMessage copy() {
        RtmMessage copy = new RtmMessage();
        copy.mText = mText;
        return copy;
    }
}
