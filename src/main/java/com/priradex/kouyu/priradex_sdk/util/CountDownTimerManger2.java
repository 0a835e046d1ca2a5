/*
 * Posts EventClassFinish on the EventBus once a given delay has passed, through one Handler on the
 * main looper held by a singleton; start replaces any pending countdown and cancel drops it
 * without posting.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.priradex.kouyu.priradex_sdk.msgManager.event.EventClassFinish;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 上课结束倒计时：到点后发送EventClassFinish。
 * Runs on the main looper whatever thread calls it.
 */
public class CountDownTimerManger2 {
    private static final String TAG = "CountDownTimerManger2";

    /**
     * Bound to the main looper, so the finish runnable and its EventBus post run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.i(TAG, "class countdown finished");
            EventBus.getDefault().post(new EventClassFinish());
        }
    };

    private CountDownTimerManger2() {
    }

    public static CountDownTimerManger2 getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the one instance is made on
     * first use without a lock.
     */
    private static class Singleton {
        private static final CountDownTimerManger2 INSTANCE = new CountDownTimerManger2();
    }

    /**
     * 开始倒计时，替换之前的倒计时。A time already past (0 or less) posts the event on the next
     * main-looper turn.
     *
     * @param millisInFuture 距离下课的毫秒数
     */
    public void start(long millisInFuture) {
        // Removing the runnable first leaves at most one pending finish after a restart.
        mHandler.removeCallbacks(mFinishRunnable);
        LogUtil.i(TAG, "start " + millisInFuture + "ms");
        mHandler.postDelayed(mFinishRunnable, Math.max(0, millisInFuture));
    }

    public void cancel() {
        mHandler.removeCallbacks(mFinishRunnable);
    }
}
