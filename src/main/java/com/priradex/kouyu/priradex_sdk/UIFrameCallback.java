/*
 * Measures the time between successive Choreographer frames and re-posts itself at the end of each
 * frame, so once posted it runs on every frame.
 */
package com.priradex.kouyu.priradex_sdk;

import android.view.Choreographer;

import java.util.concurrent.TimeUnit;

public class UIFrameCallback implements Choreographer.FrameCallback {
    private static final String TAG = "UIFrameCallback";
    long lastFrameTimeNanos = 0;
    long currentFrameTimeNanos = 0;

    @Override
    public void doFrame(long frameTimeNanos) {
        // On the first frame both timestamps match, so the measured delta is zero.
        if (lastFrameTimeNanos==0){
            lastFrameTimeNanos = frameTimeNanos;
        }
        currentFrameTimeNanos = frameTimeNanos;
        // Conversion truncates to whole milliseconds, e.g. 16,900,000 ns gives 16.
        float frameTime = TimeUnit.MILLISECONDS.convert(currentFrameTimeNanos - lastFrameTimeNanos, TimeUnit.NANOSECONDS);
        if (frameTime > 16.6f) {

        } else if (frameTime == 16.6f) {

        } else {

        }
        lastFrameTimeNanos = frameTimeNanos;
        Choreographer.getInstance().postFrameCallback(this);
    }
}
