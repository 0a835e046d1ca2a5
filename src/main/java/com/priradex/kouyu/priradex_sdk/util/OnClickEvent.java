/*
 * Base click listener that runs onSingleClick only when more than the interval (200 ms by default)
 * has passed since the previous click on any instance, because the timestamp is static.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.view.View;

public abstract class OnClickEvent implements View.OnClickListener {
    private static long lastClickTime;
    private boolean checkLogin = false;
    private int mInterval = 200;

    public OnClickEvent() {
    }

    public OnClickEvent(int interval) {
        mInterval = interval;
    }

    public OnClickEvent(boolean needLogin) {
        checkLogin = needLogin;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > mInterval) {
            view.setEnabled(false);
            onSingleClick(view);
        }
        // Ignored clicks are stamped too, so with 200 ms, clicks at 0, 150 and 300 ms fire only
        // the first, since each gap is 150.
        lastClickTime = currentTime;
        view.setEnabled(true);
    }

    public abstract void onSingleClick(View view);

}
