/*
 * Drives the app under Robolectric through work nobody taps for: app and event log files,
 * per-class volume records, zipping and uploading older logs when the home screen opens, and the
 * eye-protection countdown. Tests log in through Screens, call activity lifecycle callbacks by
 * hand to leave and return, and move the main looper's clock forward to fire timers. Upload counts
 * come from the replacement server's dev/logs endpoint. Tests that depend on it first clear state
 * left by earlier tests in the same JVM.
 */
package com.priradex.kouyu.priradex_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.util.CountDownTimerManger;
import com.priradex.kouyu.priradex_sdk.util.LogVolumeUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogFileNameManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs that run by themselves: log files, their upload, the eye-protection timer (issue 6). */
@RunWith(AppRunner.class)
public class BackgroundJobsTest {
    private final Screens screens = new Screens();

    /**
     * A missing file reads as empty, so polling conditions can run before the log writer has
     * created the file.
     */
    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static File logFile(String name) {
        return new File(DirectoryConfig.DIR_LOGS, name);
    }

    /** How many log uploads the server holds. */
    private static int uploads() throws Exception {
        return uploaded().size();
    }

    /** The log uploads the server holds (name, size, path on its disk, ...), oldest first. */
    private static JsonArray uploaded() throws Exception {
        Request request = new Request.Builder().url(System.getProperty("server.base") + "dev/logs").build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            // The data array holds one entry per upload, so index before is the first upload made
            // after counting.
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonArray("data");
        }
    }

    /** The user leaves the app (its only started activity stops) and comes back. */
    private void background(boolean away) {
        // Callbacks are called directly on the top activity in the order Android uses: pause then
        // stop when leaving, restart, start, resume on return.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        Activity top = screens.top();
        if (away) {
            i.callActivityOnPause(top);
            i.callActivityOnStop(top);
        } else {
            i.callActivityOnRestart(top);
            i.callActivityOnStart(top);
            i.callActivityOnResume(top);
        }
    }

    private static void clockOn(Duration d) {
        // idleFor advances the main looper's clock and runs every task due in that span, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void logFilesHoldWhatWasDone() {
        screens.login("13800000001", "abc123");
        screens.tap("dz_rl_classlist");
        background(true);
        background(false);
        File app = logFile(LogFileNameManager.getInstance().getAppFileName());
        File events = logFile(LogFileNameManager.getInstance().getAppEventFileName());
        // Log writing is asynchronous, so both files are polled for up to 5000 ms.
        screens.until(() -> read(app).contains("W/MainActivity") && read(events).contains("app_foreground"), 5000);
        assertTrue(read(events).contains("\"app_background\""));

        // volume samples of a class go to a text file of their own, one record a class
        UserProfileManger.getInstance().setIsVolumeFileWrite(false);
        // Two samples for class c7 must end up as a single line that starts with "c7," and ends
        // with ",30,42".
        LogVolumeUtil.getLogVolumeUtil().setVolume("c7", 30);
        LogVolumeUtil.getLogVolumeUtil().setVolume("c7", 42);
        // The file name is checked for null first, since it can still be unset while polling.
        screens.until(() -> LogFileNameManager.getInstance().getVolumeLogFileName() != null
                && read(logFile(LogFileNameManager.getInstance().getVolumeLogFileName())).endsWith(",30,42"), 5000);
        assertTrue(read(logFile(LogFileNameManager.getInstance().getVolumeLogFileName())).startsWith("c7,"));
    }

    @Test
    public void homeScreenUploadsOlderLogs() throws Exception {
        File[] left = new File(DirectoryConfig.DIR_OUTTER_FILES).listFiles((d, n) -> n.endsWith(".zip"));
        if (left != null) for (File zip : left) zip.delete(); // an earlier test's upload still in flight when it ended
        screens.login("13800000001", "abc123");
        File first = logFile(LogFileNameManager.getInstance().getAppFileName());
        screens.until(() -> read(first).contains("MainActivity"), 5000);
        // Counted once the first session's log has content, so only the second login's upload
        // raises the count.
        int before = uploads();
        File named = logFile("课堂.log"); // a log file with a Chinese name keeps it in the archive
        Files.write(named.toPath(), "x".getBytes(StandardCharsets.UTF_8));

        // A second login reaches the home screen again: it must upload the first session's log and
        // the extra file as one archive, delete both, and keep the current log.
        Screens again = new Screens();
        again.login("13800000001", "abc123");
        File current = logFile(LogFileNameManager.getInstance().getAppFileName());
        again.until(() -> !first.exists() && !named.exists(), 10000);
        assertEquals(before + 1, uploads());
        // The path is the server's copy on local disk, so the archive is opened directly.
        try (ZipFile zip = new ZipFile(uploaded().get(before).getAsJsonObject().get("path").getAsString())) {
            assertNotNull(zip.getEntry("课堂.log"));
        }
        assertTrue(current.exists());
        assertEquals(0, new File(DirectoryConfig.DIR_OUTTER_FILES).listFiles((d, n) -> n.endsWith(".zip")).length);
    }

    @Test
    public void noLogFolderSendsNothing() throws Exception {
        File dir = new File(DirectoryConfig.DIR_LOGS);
        dir.getParentFile().mkdirs();
        // a file where the folder goes, so it cannot be made (an earlier test's log thread may still write into it)
        for (int i = 0; i < 100 && !dir.isFile(); i++) {
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) f.delete();
            dir.delete();
            // createNewFile fails if the folder has reappeared, and the loop then tries again.
            dir.createNewFile();
        }
        assertTrue(dir.isFile());
        try {
            int before = uploads();
            screens.login("13800000001", "abc123");
            screens.settle(500);
            assertTrue(screens.top() instanceof MainActivity);
            // Without a log folder the home screen still opens, and no upload reaches the server.
            assertEquals(before, uploads());
        } finally {
            dir.delete();
        }
    }

    @Test
    public void eyeProtectionDialogAfterThePeriod() {
        UserProfileManger.getInstance().setIsEye(true);
        CountDownTimerManger.getInstance().cancel(); // the timer of an earlier test's app
        screens.login("13800000004", "tom12345");
        // No dialog after 29 minutes; two more minutes bring its tv_know button.
        clockOn(Duration.ofMinutes(29));
        assertNull(screens.find("tv_know"));
        clockOn(Duration.ofMinutes(2));
        assertNotNull(screens.find("tv_know"));
        while (screens.find("tv_know") != null) screens.tap("tv_know");
        assertTrue(CountDownTimerManger.getInstance().isHasStart());

        // in the background the period does not run
        background(true);
        // Forty minutes away exceed the period yet show nothing, so the countdown is held while
        // stopped; 31 minutes after return bring the dialog back.
        clockOn(Duration.ofMinutes(40));
        assertNull(screens.find("tv_know"));
        background(false);
        clockOn(Duration.ofMinutes(31));
        assertNotNull(screens.find("tv_know"));
    }

    @Test
    public void eyeProtectionOffShowsNothing() {
        UserProfileManger.getInstance().setIsEye(false);
        CountDownTimerManger.getInstance().cancel();
        screens.login("13800000001", "abc123");
        clockOn(Duration.ofMinutes(45));
        assertTrue(screens.top() instanceof MainActivity);
        assertNull(screens.find("tv_know"));
        assertFalse(CountDownTimerManger.getInstance().isHasStart());
        // Puts the setting back on for the tests that follow.
        UserProfileManger.getInstance().setIsEye(true);
    }
}
