package com.priradex.kouyu.priradex_sdk;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

/**
 * Does what Android does at process start and Robolectric leaves out: creates the manifest's content providers and
 * binds the update's download service; and lets display frames come at a device's pace.
 */
public class AppLifecycle extends DefaultTestLifecycle {
    @Override
    @SuppressWarnings("unchecked")
    public void prepareTest(Object test) {
        // frames come every 16 ms as on a device, not at once (the app's frame callback posts itself each frame)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
                if (!info.name.startsWith("androidx.")) Robolectric.buildContentProvider(cls).create(info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        bindDownloadService(app);
        super.prepareTest(test);
    }

    /**
     * The update's download service has a process of its own on a device (android:process); Robolectric has one
     * process, where the app's own binding of it never delivers a download: every test and the start command bind it in
     * this one, for its own intent alone, so that other services (the classroom's MQTT) are still bound for real
     * (quietly: created outside its process, it prints that its progress settings belong there).
     */
    private static void bindDownloadService(Application app) {
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        try {
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
        } finally {
            System.setErr(err);
        }
    }
}
