// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer), which no registry here
// serves. As in the library only one player plays at a time: the player that starts takes the
// manager over (the previous one is released), and releaseAllVideos() releases the current one.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public final class GSYVideoManager {

    private static StandardGSYVideoPlayer sCurrent;

    private GSYVideoManager() {
    }

    /** Releases the player that is playing (or last played), which goes back to state 0. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer current = sCurrent;
        sCurrent = null;
        if (current != null) {
            current.onCompletion();
        }
    }

    /** Called by a player that starts loading: it becomes current and the previous one is released. */
    public static void takeOver(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = sCurrent;
        sCurrent = player;
        if (previous != null && previous != player) {
            previous.onCompletion();
        }
    }

    /** Called by a player that releases itself, so the manager no longer points at it. */
    public static void forget(StandardGSYVideoPlayer player) {
        if (sCurrent == player) {
            sCurrent = null;
        }
    }

    /** The player the manager holds, or null. */
    public static StandardGSYVideoPlayer getCurrentPlayer() {
        return sCurrent;
    }
}
