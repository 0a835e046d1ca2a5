// Stand-in for Agora RTM 1.x's RtmClientListener (io.agora.rtm): events of a logged-in client, called
// on the main thread. Connection states: 1 disconnected, 2 connecting, 3 connected, 4 reconnecting,
// 5 aborted; reasons: 1 login, 2 login success, 3 login failure, 6 logout, 8 remote login (the
// same user id logged in elsewhere).
package io.agora.rtm;

import java.util.Map;

public interface RtmClientListener {

    void onConnectionStateChanged(int state, int reason);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);

    /** A peer-to-peer text message from peerId. */
    void onMessageReceived(RtmMessage message, String peerId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);
}
