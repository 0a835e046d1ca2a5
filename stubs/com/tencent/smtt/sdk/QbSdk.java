// Stand-in for Tencent X5's QbSdk (com.tencent.smtt.sdk). The real one downloads the X5 web core
// from Tencent's servers, which no machine here may reach. Here the X5 core is never available:
// initX5Environment reports, on the main thread, that the core init finished and that the web
// view runs on the system core (onViewInitFinished(false)), which is what the SDK reports when X5
// cannot load. The stand-in WebView always hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class QbSdk {

    private static boolean sDownloadWithoutWifi;

    private QbSdk() {
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** @param isX5Core true if the X5 core loaded; false means the system web view is used */
        void onViewInitFinished(boolean isX5Core);
    }

    /** Kept only: no core is ever downloaded here. */
    public static void setDownloadWithoutWifi(boolean allowed) {
        sDownloadWithoutWifi = allowed;
    }

    public static boolean isDownloadWithoutWifi() {
        return sDownloadWithoutWifi;
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
