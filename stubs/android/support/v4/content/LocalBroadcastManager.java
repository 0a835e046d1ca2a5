// Stand-in for the old support-library android.support.v4.content.LocalBroadcastManager, which
// Paho's android service 1.1.1 calls. It hands every call on to androidx's LocalBroadcastManager
// (androidx.localbroadcastmanager 1.0.0), so broadcasts stay inside this process as before.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private static final Object LOCK = new Object();
    private static LocalBroadcastManager sInstance;

    private final androidx.localbroadcastmanager.content.LocalBroadcastManager mDelegate;

    private LocalBroadcastManager(androidx.localbroadcastmanager.content.LocalBroadcastManager delegate) {
        mDelegate = delegate;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager delegate =
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        synchronized (LOCK) {
            // androidx keeps one manager per process; follow it if it was ever replaced.
            if (sInstance == null || sInstance.mDelegate != delegate) {
                sInstance = new LocalBroadcastManager(delegate);
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mDelegate.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mDelegate.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return mDelegate.sendBroadcast(intent);
    }

    public void sendBroadcastSync(Intent intent) {
        mDelegate.sendBroadcastSync(intent);
    }
}
