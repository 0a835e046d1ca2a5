// Stand-in for Agora RTM 1.x's RtmImageMessage (io.agora.rtm). Named by the listener callbacks the
// app implements; image messages are not sent in this stand-in, so no instance is ever made.
package io.agora.rtm;

public abstract class RtmImageMessage extends RtmMessage {

    RtmImageMessage() {
    }
}
