/*
 * Receives connectivity broadcasts and turns each real change into an EventNetChanged on the
 * default EventBus. The event carries whether a network is available at that moment, not what
 * changed.
 */
package com.priradex.kouyu.priradex_sdk.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNetChanged;
import com.priradex.kouyu.priradex_sdk.util.NetworkUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts EventNetChanged on each connectivity change.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetWorkChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action ends here without posting.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // The sticky broadcast delivered on register is the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        // The state is read afresh through NetworkUtil instead of from the intent extras.
        boolean connected = NetworkUtil.isNetworkAvailable(context);
        LogUtil.w(TAG, "网络变化,是否连接:" + connected);
        // Posted on each change, even when the connected flag equals the one posted last.
        EventBus.getDefault().post(new EventNetChanged(connected));
    }
}
