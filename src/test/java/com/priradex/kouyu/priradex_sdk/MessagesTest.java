/*
 * Enters a class through the shared ClassroomTest helpers and checks how the app reacts to
 * messages sent as the teacher, some through publish and some through a real RtmClient that joins
 * the class channel. Each check polls the screen, the whiteboard's items or an EventBus subscriber
 * with Screens.until, which fails once its timeout passes. Every test calls enter before sending
 * anything. The teacher client is kept in a field so the @After method can release it after
 * leaving the class.
 */
package com.priradex.kouyu.priradex_sdk;

import static com.priradex.kouyu.priradex_sdk.ClassroomTest.enter;
import static com.priradex.kouyu.priradex_sdk.ClassroomTest.msg;
import static com.priradex.kouyu.priradex_sdk.ClassroomTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.priradex.kouyu.priradex_sdk.ui.whiteboard.WhiteboardManager;

import com.priradex.kouyu.priradex_sdk.msgManager.event.EventStar;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

/** The teacher's messages over the broker and over RTM while in a class. */
@RunWith(AppRunner.class)
public class MessagesTest {

    /**
     * One Screens per test instance; leaveTheClass hands this same activity stack to
     * ClassroomTest.leave.
     */
    private final Screens screens = new Screens();
    /**
     * Set only by teacherInChannel or loggedInElsewhereLeavesTheClass, so it stays null in the
     * other tests; that is why release is guarded.
     */
    private RtmClient teacher;

    @After
    public void leaveTheClass() {
        ClassroomTest.leave(screens);
        if (teacher != null) teacher.release();
    }

    @Test
    public void teacherMessagesOverTheBrokerReachTheScreen() throws Exception {
        enter(screens, "13800000001", "abc123");
        // A payload that is not JSON comes first, and the like after it must still be handled, so
        // a bad message must not stop the ones that follow.
        publish("3001", "{not json");
        publish("3001", msg("2001", "like", "{\"uid\":1001}"));
        // The like view appears only once the like is handled, which also shows the app got past
        // the malformed message.
        screens.until(() -> screens.find("dz_iv_dianzan") != null, 5000);
        // Points are fractions of the page (0.1 to 0.5); one stroke on page 0 must leave exactly
        // one whiteboard item there.
        publish("3001", msg("2001", "paint_line", "{\"page\":0,\"color\":\"#FF0000\",\"width\":3,\"points\":[{\"x\":0.1,\"y\":0.1},{\"x\":0.5,\"y\":0.5}]}"));
        screens.until(() -> WhiteboardManager.getInstance().getItems(0).size() == 1, 5000);
        // Clearing page 0 must empty that page's items, undoing the stroke above.
        publish("3001", msg("2001", "paint_clear", "{\"page\":0}"));
        screens.until(() -> WhiteboardManager.getInstance().getItems(0).isEmpty(), 5000);
    }

    /** Counts the like events the app posts. */
    public static class Likes {
        /**
         * Atomic because EventBus may call onEvent on the poster's thread while the test thread
         * polls the count.
         */
        final AtomicInteger count = new AtomicInteger();

        @Subscribe
        public void onEvent(EventStar e) {
            count.incrementAndGet();
        }
    }

    @Test
    public void aMessageOverRtmAndTheBrokerIsHandledOnceAndModesSwitch() throws Exception {
        enter(screens, "13800000001", "abc123");
        // Logs in a second RTM client as the teacher and joins the class channel, so the same like
        // can arrive by both routes.
        RtmChannel channel = teacherInChannel("2001", "3001");
        Likes likes = new Likes();
        EventBus.getDefault().register(likes);
        try {
            String like = msg("2001", "like", "{\"uid\":1001}");
            // The same text goes out once over RTM and once through publish and must count as one
            // like; the next publish builds a new message that counts on its own, so two in all.
            send(channel, like);
            publish("3001", like);
            publish("3001", msg("2001", "like", "{\"uid\":1001}"));
            // until returns as soon as the count reaches 2; settling 500 ms more before asserting
            // 2 catches a late third event from the duplicate.
            screens.until(() -> likes.count.get() == 2, 5000);
            screens.settle(500);
            assertEquals(2, likes.count.get());
        } finally {
            // In finally, so a failed count does not leave this subscriber on the default bus for
            // later tests.
            EventBus.getDefault().unregister(likes);
        }
        // One mode message per route: listen over RTM, then practice through publish, and the mode
        // label must change each time.
        send(channel, msg("2001", "listen", "{}"));
        screens.until(() -> "听讲模式".equals(ClassroomTest.mode(screens)), 6000);
        publish("3001", msg("2001", "practice", "{}"));
        screens.until(() -> "陪练模式".equals(ClassroomTest.mode(screens)), 6000);
    }

    @Test
    public void theNextClassTakesTheFirstModeAgain() throws Exception {
        enter(screens, "13800000001", "abc123");
        publish("3001", msg("2001", "listen", "{}"));
        screens.until(() -> "听讲模式".equals(ClassroomTest.mode(screens)), 6000);
        // Goes back to the home screen and enters the class again, so the next listen message
        // lands in a fresh class.
        screens.tap("dz_back");
        screens.until(() -> screens.find("tv_enterClass") != null, 10000);
        screens.tap("tv_enterClass");
        // Waits for the class screen with its local video container, then settles 1.5 s before
        // sending.
        screens.until(() -> screens.top() instanceof TeachClassActivity && screens.find("dz_local_video_view_container") != null, 10000);
        screens.settle(1500);
        // The listen message must take effect again as the first mode switch of this new class.
        publish("3001", msg("2001", "listen", "{}"));
        screens.until(() -> "听讲模式".equals(ClassroomTest.mode(screens)), 6000);
    }

    @Test
    public void loggedInElsewhereLeavesTheClass() throws Exception {
        enter(screens, "13800000001", "abc123");
        // Logs a second client in as user 1001 while the app is in the class; the app is then
        // expected to leave for MainActivity.
        teacher = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", new ClientListener());
        teacher.login(null, "1001", null);
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
    }

    /** The teacher's RTM client, logged in and in the class channel. */
    private RtmChannel teacherInChannel(String teacher, String classId) throws Exception {
        // Replaces the field so leaveTheClass releases this client; login, createChannel and join
        // get null callbacks or empty listeners, so nothing waits for them to finish.
        this.teacher = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", new ClientListener());
        this.teacher.login(null, teacher, null);
        RtmChannel channel = this.teacher.createChannel(classId, new ChannelListener());
        channel.join(null);
        return channel;
    }

    /**
     * Wraps the JSON in a text RtmMessage and sends it with no result callback; teacherInChannel
     * must have set the teacher field first.
     */
    private void send(RtmChannel channel, String json) {
        RtmMessage m = teacher.createMessage();
        m.setText(json);
        channel.sendMessage(m, null);
    }

    /**
     * Empty listener: the tests need a client that can log in and send, not its callbacks.
     */
    public static class ClientListener implements RtmClientListener {
        public void onConnectionStateChanged(int state, int reason) {}
        public void onTokenExpired() {}
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {}
        public void onMessageReceived(RtmMessage message, String peerId) {}
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {}
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {}
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long id) {}
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long id) {}
    }

    /**
     * Empty listener for the same reason: messages arriving on the channel are not checked here.
     */
    public static class ChannelListener implements RtmChannelListener {
        public void onMemberCountUpdated(int count) {}
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {}
        public void onMessageReceived(RtmMessage message, RtmChannelMember member) {}
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember member) {}
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember member) {}
        public void onMemberJoined(RtmChannelMember member) {}
        public void onMemberLeft(RtmChannelMember member) {}
    }
}
