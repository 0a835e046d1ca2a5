/*
 * Checks the student's classroom against the teacher's side: a class cancelled during entry,
 * teacher text on the whiteboard and page navigation, teacher-driven audio and video, a late or
 * absent teacher, a screen ended without leaving, and the end of class followed by a log upload.
 * Tests enter through ClassroomTest.enter. They play the teacher by publishing channel messages
 * and calling RtcChannelDriver, and they change the replacement server's seed data by reflection
 * or through its dev endpoints. Countdowns are fired by moving the main looper's clock.
 */
package com.priradex.kouyu.priradex_sdk;

import static com.priradex.kouyu.priradex_sdk.ClassroomTest.enter;
import static com.priradex.kouyu.priradex_sdk.ClassroomTest.msg;
import static com.priradex.kouyu.priradex_sdk.ClassroomTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.priradex.kouyu.priradex_sdk.media.audio.DzAudioView;
import com.priradex.kouyu.priradex_sdk.media.video.VideoFullActivity;
import com.priradex.kouyu.priradex_sdk.msgManager.MsgManager;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawText;
import com.priradex.kouyu.priradex_sdk.ui.Rtc.AgoraVideoManager;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;
import com.priradex.kouyu.priradex_sdk.ui.whiteboard.WhiteboardManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import io.agora.rtc.RtcChannelDriver;
import io.agora.rtc.RtcEngine;
import stubserver.ReplacementServer;

/** The teacher's side of a class: a refused token, text on the page, media, a late teacher, the end. */
@RunWith(AppRunner.class)
public class ClassroomTeacherTest {

    private final Screens screens = new Screens();

    /**
     * Runs after every test, failed ones too, so the next test does not begin inside a class.
     */
    @After
    public void leaveTheClass() {
        ClassroomTest.leave(screens);
    }

    /** Reads a private field. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared by c itself, so c must be the declaring
        // class; for a static field o may be null.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Sets the server's class to begin and end these many seconds from now, with no teacher in yet. */
    static void times(int classId, long begin, long end) throws Exception {
        // Edits the live class objects in the server's private seed, so the next answer about that
        // class reflects the new times.
        Object seed = field(AppRunner.server, ReplacementServer.class, "s");
        for (Object c : (List<?>) field(seed, seed.getClass(), "classes")) {
            if ((Integer) field(c, c.getClass(), "id") != classId) continue;
            // Unix seconds: if now is 1000000, begin 120 gives 1000120, and -60 puts the start a
            // minute in the past; teacherEnterTime is reset to 0.
            long now = System.currentTimeMillis() / 1000;
            for (String[] f : new String[][]{{"begin", "" + (now + begin)}, {"end", "" + (now + end)}, {"teacherEnterTime", "0"}}) {
                Field x = c.getClass().getDeclaredField(f[0]);
                x.setAccessible(true);
                x.setLong(c, Long.parseLong(f[1]));
            }
        }
    }

    /** A teacher-side action of the server (/dev/...). */
    static String dev(String action) throws Exception {
        // A plain GET on the base URL plus dev/ plus the action; the whole body is returned as
        // UTF-8 text.
        try (java.io.InputStream in = new java.net.URL(System.getProperty("server.base") + "dev/" + action).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The engine in a channel, or null. */
    static RtcEngine engine() throws Exception {
        // sJoined is static, hence the null target.
        return field(null, RtcEngine.class, "sJoined");
    }

    static void clockOn(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** The live java.util.Timer threads. */
    static long timerThreads() {
        // java.util.Timer names its threads with the "Timer-" prefix, so a count above an earlier
        // one means a timer is still running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    static void media(String classId, int type, int page, int pos) throws Exception {
        // As the assertions below expect, type 1 plays, 4 seeks to pos milliseconds, 2 pauses and
        // 3 stops.
        publish(classId, msg("2002", "class_media", "{\"type\":" + type + ",\"page\":" + page + ",\"pos\":" + pos + "}"));
    }

    @Test
    public void aRefusedTokenShowsTheServersMessageAndLeaves() throws Exception {
        screens.login("13800000007", "max12345");
        screens.until(() -> screens.find("tv_enterClass") != null, 10000);
        // Starts at the label and climbs to its first clickable ancestor, which takes the click.
        View enter = screens.need("tv_enterClass");
        while (!enter.isClickable()) enter = (View) enter.getParent();
        enter.performClick();
        // the class info is back but not yet handled when the class is cancelled
        Thread.sleep(1500);
        // Cancelling class 3008 on the server makes the app show the toast and return to
        // MainActivity.
        dev("cancel?classId=3008");
        screens.until(() -> "课程已取消".equals(ShadowToast.getTextOfLatestToast()), 5000);
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
    }

    @Test
    public void teacherTextOnThePageLocalArrowsAndReload() throws Exception {
        // The class begins 120 s from now and ends 1620 s from now.
        times(3007, 120, 1620);
        TeachClassActivity activity = enter(screens, "13800000006", "leo12345");
        publish("3007", msg("2001", "paint_text", "{\"page\":0,\"text\":\"apple\",\"x\":0.1,\"y\":0.1,\"color\":\"#FF0000\",\"size\":0.3}"));
        screens.until(() -> WhiteboardManager.getInstance().getItems(0).stream()
                .anyMatch(t -> t instanceof MsgWhiteboardDrawText.Data && "apple".equals(((MsgWhiteboardDrawText.Data) t).text)), 5000);
        // the page and its drawing take the pager's size
        assertTrue(screens.need("drawlineview").getWidth() > 0);
        screens.tap("dz_iv_next");
        // Page 1's title keeps the spaces from its page data; two backs then reach page 0 and the
        // first-page toast.
        assertEquals(1, activity.getPageNum());
        assertEquals("   Listen and say   ", screens.text("dz_banner_title"));
        screens.tap("dz_iv_back");
        screens.tap("dz_iv_back");
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        // reload: the page's drawing is cleared and the channel joined again
        RtcEngine before = engine();
        screens.tap("dz_iv_reload");
        screens.until(() -> WhiteboardManager.getInstance().getItems(0).isEmpty(), 5000);
        screens.until(() -> ClassroomTest.hasSurface(screens, "dz_local_video_view_container"), 3000);
        // The same engine object rejoins the channel; reload does not create another engine.
        assertEquals(before, engine());
    }

    @Test
    public void teacherMediaPlaysTheAudioAndTheVideoWithTheTeacherMuted() throws Exception {
        String files = System.getProperty("server.base") + "files/";
        // ShadowMediaPlayer needs media info per data source; the 1000 ms video lets the last step
        // finish quickly.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "hello.wav"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "song.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TeachClassActivity activity = enter(screens, "13800000005", "amy12345");
        DzAudioView audio = field(activity, TeachClassActivity.class, "mDzAudioView");
        // Taken before any playback, so the later wait can require the count to return to it.
        long timers = timerThreads();
        media("3006", 1, 1, 0);
        screens.until(() -> audio.getCurrentState() == 2 && screens.find("dz_llyt_audio_time") != null, 5000);
        media("3006", 4, 1, 5000);
        screens.until(() -> audio.getCurrentPositionWhenPlaying() >= 5000, 3000);
        media("3006", 2, 1, 0);
        screens.until(() -> audio.getCurrentState() == 5, 3000);
        // played again after the pause, then stopped: no progress timer is left running
        media("3006", 1, 1, 0);
        screens.until(() -> audio.getCurrentState() == 2, 5000);
        media("3006", 3, 1, 0);
        screens.until(() -> audio.getCurrentState() == 0 && screens.find("dz_llyt_audio_time") == null, 3000);
        screens.until(() -> timerThreads() == timers, 3000);
        // the video page: full screen with the teacher muted; a page turn closes it
        Set<Integer> muted = field(engine(), RtcEngine.class, "mMutedRemoteAudio");
        // The live muted set holds 2002 while the full-screen video plays and drops it once the
        // page turn closes the video.
        media("3006", 1, 2, 0);
        screens.until(() -> screens.top() instanceof VideoFullActivity, 5000);
        assertTrue(muted.contains(2002));
        publish("3006", msg("2002", "turn_page", "{\"page\":2}"));
        screens.until(() -> screens.top() instanceof TeachClassActivity, 5000);
        assertFalse(muted.contains(2002));
        // played to its end it closes too
        media("3006", 1, 2, 0);
        screens.until(() -> screens.top() instanceof VideoFullActivity, 5000);
        screens.until(() -> screens.top() instanceof TeachClassActivity, 8000);
    }

    @Test
    public void aLateTeacherCancelsTheClassOrAsksToRefresh() throws Exception {
        // The class began a minute ago with no teacher, so the countdown reads 01: and, after 125
        // s, the server's status 3 brings the dialog.
        times(3007, -60, 1440);
        enter(screens, "13800000006", "leo12345");
        assertTrue(screens.text("dz_tv_countdown"), screens.text("dz_tv_countdown").startsWith("倒计时  01:"));
        clockOn(Duration.ofSeconds(125));
        // no teacher came: the server says status 3
        screens.until(() -> screens.find("tv_know") != null, 5000);
        screens.tap("tv_know");
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
        // the teacher has been in: the app asks to refresh
        screens.until(() -> screens.find("tv_enterClass") != null, 5000);
        screens.tap("tv_enterClass");
        screens.until(() -> screens.top() instanceof TeachClassActivity && screens.find("dz_tv_countdown") != null, 10000);
        // With the teacher marked as entered, the next countdown end asks for a refresh instead of
        // cancelling.
        dev("teacherEnter?classId=3007");
        clockOn(Duration.ofSeconds(180));
        screens.until(() -> "请刷新课堂".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(screens.find("dz_tv_countdown"));
        assertNull(screens.find("tv_know"));
    }

    @Test
    public void aClassScreenEndedWithoutLeavingTakesItsCountdownAlong() throws Exception {
        times(3007, -60, 1440);
        TeachClassActivity activity = enter(screens, "13800000006", "leo12345");
        screens.need("dz_tv_countdown");
        // the screen ends without exit, as the system may end it; the wait's end finds no screen
        activity.finish();
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
        try {
            // The countdown ends after its screen is gone; nothing may throw. The finally block
            // leaves the channel and resets messaging, which the finished screen did not do.
            clockOn(Duration.ofSeconds(125));
        } finally {
            AgoraVideoManager.getInstance().leaveChannel("3007");
            MsgManager.getInstance().reset();
        }
    }

    @Test
    public void theClassEndsThenTheHomeScreenUploadsTheLogs() throws Exception {
        times(3009, -60, 30);
        enter(screens, "13800000008", "kim12345");
        RtcChannelDriver.remoteJoin(2001);
        RtcChannelDriver.remoteFirstVideoFrame(2001, 640, 480);
        screens.until(() -> ClassroomTest.hasSurface(screens, "dz_remote_video_view_container"), 3000);
        assertNull(screens.find("dz_tv_teahName"));
        clockOn(Duration.ofSeconds(40));
        screens.settle(100);
        assertEquals("Teacher Anna", screens.text("dz_tv_teahName"));
        // split with limit -1 keeps a trailing match, so the length is the number of "size" keys
        // plus one; only growth matters.
        int logs = dev("logs").split("\"size\"", -1).length;
        publish("3009", msg("2001", "finish_class", "{\"finishClass\":true}"));
        // tv_starnum marks the end-of-class screen; going back from it reaches the home screen,
        // which uploads the logs.
        screens.until(() -> screens.find("tv_starnum") != null, 8000);
        screens.tap("iv_back");
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
        screens.until(() -> {
            try {
                return dev("logs").split("\"size\"", -1).length > logs;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }
}
