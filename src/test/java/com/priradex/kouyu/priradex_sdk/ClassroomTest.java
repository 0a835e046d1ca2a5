package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.msgManager.MQTTMsgManager;
import com.priradex.kouyu.priradex_sdk.ui.dialog.JoinClassFailDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.NetworkDialog;

import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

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

    /** The mode label of the class screen (its row hides in practice mode). */
    static String mode(Screens screens) {
        return ((TextView) screens.top().findViewById(R.id.dz_tv_moshi)).getText().toString();
    }

    /** The SMS code the server sent, as its /dev/sms shows it. */
    static String smsCode(String phone) throws Exception {
        java.net.URL url = new java.net.URL(System.getProperty("server.base") + "dev/sms?phone=" + phone);
        try (java.io.InputStream in = url.openStream()) {
            String body = new String(in.readAllBytes(), "UTF-8");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"code\":\"?(\\d+)").matcher(body);
            String code = null;
            while (m.find()) code = m.group(1);   // the last: the envelope's own code comes first
            return code;
        }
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
        // back leaves the class and releases the engine and the messages
        screens.tap("dz_back");
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
        assertNull(ClassroomTeacherTest.engine());
        assertFalse(MQTTMsgManager.getInstance().isAlreadyConnected());
    }

    @Test
    public void teacherPagesModesAndTheNetwork() throws Exception {
        TeachClassActivity activity = enter(screens, "13800000001", "abc123");
        publish("3001", msg("1001", "turn_page", "{\"page\":1}"));
        screens.settle(1000);
        assertEquals(0, activity.getPageNum());
        publish("3001", msg("2001", "turn_page", "{\"page\":1}"));
        screens.until(() -> activity.getPageNum() == 1, 5000);
        // textbook mode and back
        screens.tap("dz_iv_course_change");
        screens.until(() -> "教材模式".equals(mode(screens)), 6000);
        screens.settle(1000);
        screens.tap("dz_iv_course_change");
        screens.until(() -> screens.find("dz_ll_moshi") == null, 6000);
        // the engine loses the connection: the join-fail dialog and the error view; then it returns
        RtcChannelDriver.connectionState(5, 8);
        screens.until(() -> screens.find("dz_cl_net_error") != null && ShadowDialog.getLatestDialog() instanceof JoinClassFailDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000);
        RtcChannelDriver.connectionState(3, 2);
        screens.until(() -> !ShadowDialog.getLatestDialog().isShowing() && screens.find("dz_cl_net_error") == null, 3000);
        RtcChannelDriver.networkQuality(0, 5, 5);
        screens.until(() -> ((ImageView) screens.need("dz_iv_network")).getDrawable().getLevel() == 2, 3000);
        // the device loses its network and gets it back
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screens.until(() -> screens.find("dz_cl_net_error") != null && ShadowDialog.getLatestDialog() instanceof NetworkDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000);
        shadowOf(cm).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screens.until(() -> !ShadowDialog.getLatestDialog().isShowing() && screens.find("dz_cl_net_error") == null, 3000);
    }

    @Test
    public void theTeacherEndsTheClassOnTheSecondAccount() throws Exception {
        screens.startApp();
        if (screens.find("tv_agree") != null) screens.tap("tv_agree");
        screens.tap("dz_login_code");
        screens.type("dz_et_phone", "13800000002");
        screens.tap("dz_tv_getCode");
        screens.settle(1500);
        screens.type("dz_et_code", smsCode("13800000002"));
        screens.tap("dz_bt_login");
        // the account has no password yet: the app asks for one after the SMS login
        screens.until(() -> screens.find("dz_et_confirmPass") != null, 10000);
        screens.type("dz_et_password", "abc12345");
        screens.type("dz_et_confirmPass", "abc12345");
        screens.tap("dz_bt_setPasswd");
        screens.until(() -> screens.top() instanceof MainActivity && screens.find("tv_enterClass") != null, 10000);
        screens.tap("tv_enterClass");
        // the course switch, tapped before the class has loaded, does nothing
        screens.until(() -> screens.top() instanceof TeachClassActivity, 10000);
        screens.tap("dz_iv_course_change");
        screens.until(() -> screens.find("dz_local_video_view_container") != null, 10000);
        screens.settle(1500);
        publish("3003", msg("2002", "finish_class", "{\"finishClass\":true}"));
        screens.until(() -> screens.find("tv_starnum") != null, 8000);
        screens.tap("iv_back");
        screens.until(() -> screens.top() instanceof MainActivity, 5000);
    }
}
