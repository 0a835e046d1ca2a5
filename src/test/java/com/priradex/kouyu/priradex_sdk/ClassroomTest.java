package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.RtcChannelDriver;

/** The live class from the class list: join, the teacher's video, stars for speaking, end of class. */
@RunWith(AppRunner.class)
public class ClassroomTest {

    /** Logs in from the start and enters the first waiting class, which starts within 5 minutes. */
    static TeachClassActivity enter(Screens screens, String phone, String password) {
        screens.login(phone, password);
        screens.until(() -> screens.find("tv_enterClass") != null, 10000);
        screens.tap("tv_enterClass");
        screens.until(() -> screens.top() instanceof TeachClassActivity && screens.find("dz_local_video_view_container") != null, 10000);
        // the broker and the RTM channel are joined once the class screen settles
        screens.settle(1500);
        return (TeachClassActivity) screens.top();
    }

    /** A teacher's message as the teacher's side writes it. */
    static String msg(String sender, String type, String data) {
        return "{\"sender\":\"" + sender + "\",\"type\":\"" + type + "\",\"uuid\":\"" + UUID.randomUUID()
                + "\",\"data\":" + data + "}";
    }

    /** Publishes on the class topic of the broker, as the teacher's side does. */
    static void publish(String topic, String json) throws Exception {
        MqttClient c = new MqttClient(System.getProperty("mqtt.host"), "teacher-" + UUID.randomUUID(), new MemoryPersistence());
        c.connect();
        c.publish(topic, json.getBytes("UTF-8"), 1, false);
        c.disconnect();
        c.close();
    }

    /** Collects what is published on the class topic. */
    static List<String> listen(String topic) throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        MqttClient c = new MqttClient(System.getProperty("mqtt.host"), "watch-" + UUID.randomUUID(), new MemoryPersistence());
        c.connect();
        c.subscribe(topic, (t, m) -> got.add(m.toString()));
        return got;
    }

    static boolean hasSurface(Screens screens, String container) {
        ViewGroup g = (ViewGroup) screens.need(container);
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof SurfaceView) return true;
        return false;
    }

    /** Leaves a class still open, so the next test's class starts as a new one would. */
    static void leave(Screens screens) {
        if (screens.top() instanceof TeachClassActivity) {
            screens.top().onBackPressed();
            screens.settle(500);
        }
    }

    private final Screens screens = new Screens();

    @After
    public void leaveTheClass() {
        leave(screens);
    }

    @Test
    public void joinsSeesTheTeacherAndEarnsStarsBySpeaking() throws Exception {
        List<String> sent = listen("3001");
        enter(screens, "13800000001", "abc123");
        assertTrue(hasSurface(screens, "dz_local_video_view_container"));
        screens.need("dz_tv_time");
        // the teacher joins and sends video: the teacher's view shows and the function message goes out
        RtcChannelDriver.remoteJoin(2001);
        RtcChannelDriver.remoteFirstVideoFrame(2001, 640, 480);
        screens.until(() -> hasSurface(screens, "dz_remote_video_view_container"), 3000);
        screens.until(() -> sent.stream().anyMatch(s -> s.contains("\"function\"")), 5000);
        // speaking: each loud sample is 200 ms of speech; 15 s make a star (server talkTime)
        String before = screens.text("dz_tv_star");
        for (int i = 0; i < 80; i++) {
            RtcChannelDriver.localVolume(255);
            screens.settle(20);
        }
        screens.until(() -> !screens.text("dz_tv_star").equals(before), 3000);
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(screens.text("dz_tv_star")));
        assertTrue(sent.stream().anyMatch(s -> s.contains("\"speaking_time\"")));
        // the teacher leaves: the empty seat shows
        RtcChannelDriver.remoteLeave(2001, 0);
        screens.until(() -> !hasSurface(screens, "dz_remote_video_view_container"), 3000);
        assertEquals(View.VISIBLE, screens.need("dz_cl_remote_bg").getVisibility());
        screens.tap("dz_back");
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
    }
}
