// Stand-in for Agora RTM 1.x's RtmMediaOperationProgress (io.agora.rtm): upload/download progress of
// an image or file message. Named by the listener callbacks the app implements; never reported here.
package io.agora.rtm;

public class RtmMediaOperationProgress {

    public long currentSize;
    public long totalSize;
}
