package com.priradex.kouyu.priradex_sdk;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The start command (README): the app under Robolectric from its manifest (application, provider, launcher
 * activity) against the replacement server and a local broker. It reads commands from standard input, one a line:
 * show | tap ID-OR-TEXT | type ID TEXT | wait MS | back | png FILE | sms PHONE | quit; in a class, playing the
 * teacher: teacher join|video|leave UID | mic VOLUME | rtm JSON (sent into the class's RTM channel).
 * With no more input it prints the screen it reached and saves it to target/screen.png; when the app has closed
 * itself it ends there with "screen: none".
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShell {

    private static volatile boolean sessionEnded;

    public static void main(String[] args) {
        AppRunner.startBackends();
        System.out.println("server: " + AppRunner.server.baseUrl() + "  broker: " + System.getProperty("mqtt.host"));
        // the app may end its process itself (不同意并退出 calls System.exit): then no screen is left
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!sessionEnded) System.out.println("screen: none");
        }));
        Result result = new JUnitCore().run(AppShell.class);
        sessionEnded = true;
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Plays the teacher in the class's channel: teacher join|video|leave UID. */
    private static void teacher(String what, int uid) {
        if (what.equals("join")) io.agora.rtc.RtcChannelDriver.remoteJoin(uid);
        if (what.equals("video")) io.agora.rtc.RtcChannelDriver.remoteFirstVideoFrame(uid, 640, 480);
        if (what.equals("leave")) io.agora.rtc.RtcChannelDriver.remoteLeave(uid, 0);
    }

    private static io.agora.rtm.RtmClient rtmTeacher;
    private static io.agora.rtm.RtmChannel rtmChannel;

    /** Sends JSON into the current class's RTM channel from a teacher client (user "teacher"). */
    private static void rtm(String json) throws Exception {
        if (rtmTeacher == null) {
            rtmTeacher = io.agora.rtm.RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", new MessagesTest.ClientListener());
            rtmTeacher.login(null, "teacher", null);
            rtmChannel = rtmTeacher.createChannel(String.valueOf(com.priradex.kouyu.priradex_sdk.bean.InClassInfo.classId), new MessagesTest.ChannelListener());
            rtmChannel.join(null);
        }
        io.agora.rtm.RtmMessage m = rtmTeacher.createMessage();
        m.setText(json);
        rtmChannel.sendMessage(m, null);
    }

    private static final String END = new String("end of input");

    private static String next(BlockingQueue<String> lines, Screens screens) throws InterruptedException {
        for (String line; ; screens.settle(50)) if ((line = lines.poll()) != null) return line;
    }

    @Test
    public void session() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens screens = new Screens();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screens.launch(launcher);
        screens.settle(2500);
        // the app keeps running (its looper, the broker, the server) while the next command is awaited
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        for (String line; (line = next(lines, screens)) != END; ) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "show": System.out.print(screens.dump()); break;
                    case "tap": screens.tap(line.trim().substring(4).trim()); break;
                    case "type": screens.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "wait": screens.settle(Long.parseLong(w[1])); break;
                    case "back": screens.back(); break;
                    case "png": screens.png(new File(w[1])); System.out.println("saved " + w[1]); break;
                    case "sms": System.out.println("code: " + AppRunner.server.lastSmsCode(w[1])); break;
                    case "teacher": teacher(w[1], Integer.parseInt(w[2])); break;
                    case "mic": io.agora.rtc.RtcChannelDriver.localVolume(Integer.parseInt(w[1])); break;
                    case "rtm": rtm(line.trim().substring(3).trim()); break;
                    case "quit": return;
                    case "": break;
                    default: System.out.println("? " + line);
                }
            } catch (Throwable t) {
                System.out.println("error: " + t);
            }
            screens.settle(200);
            if (screens.top() == null) break; // the app has closed itself
        }
        System.out.print(screens.dump());
        if (screens.top() == null) return;
        screens.png(new File("target/screen.png"));
        System.out.println("saved target/screen.png");
    }
}
