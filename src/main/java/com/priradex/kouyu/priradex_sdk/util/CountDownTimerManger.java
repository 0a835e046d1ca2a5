package com.priradex.kouyu.priradex_sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.priradex.kouyu.priradex_sdk.msgManager.event.EventEyeProtectionFinish;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * 护眼倒计时：开启后每隔固定时长发送EventEyeProtectionFinish，由BaseActivity弹出用眼提示。
 * The countdown runs on the main looper whatever thread calls it. pause keeps the time left and
 * resume goes on from there.
 */
public class CountDownTimerManger {
    private static final String TAG = "CountDownTimerManger";

    /**
     * 连续用眼的时长
     */
    public static final long EYE_PROTECTION_MILLIS = TimeUnit.MINUTES.toMillis(30);

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // All three change only under this object's lock.
    private boolean mHasStart;
    private boolean mPaused;
    // While running: the uptime at which it ends. While paused: the time left.
    private long mEndTime;
    private long mRemaining;

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimerManger.this) {
                if (!mHasStart || mPaused) {
                    return;
                }
                mHasStart = false;
            }
            LogUtil.i(TAG, "eye protection countdown finished");
            EventBus.getDefault().post(new EventEyeProtectionFinish());
        }
    };

    private CountDownTimerManger() {
    }

    public static CountDownTimerManger getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final CountDownTimerManger INSTANCE = new CountDownTimerManger();
    }

    /**
     * 从头开始计时；正在计时或暂停中的倒计时被替换。
     */
    public synchronized void start() {
        mHandler.removeCallbacks(mFinishRunnable);
        mHasStart = true;
        mPaused = false;
        schedule(EYE_PROTECTION_MILLIS);
        LogUtil.i(TAG, "start " + EYE_PROTECTION_MILLIS + "ms");
    }

    /**
     * 停止计时，不会发送结束事件。
     */
    public synchronized void cancel() {
        mHandler.removeCallbacks(mFinishRunnable);
        mHasStart = false;
        mPaused = false;
        LogUtil.i(TAG, "cancel");
    }

    /**
     * 暂停计时并记下剩余时间；没有在计时时不做任何事。
     */
    public synchronized void pause() {
        if (!mHasStart || mPaused) {
            return;
        }
        mHandler.removeCallbacks(mFinishRunnable);
        mRemaining = Math.max(0, mEndTime - SystemClock.uptimeMillis());
        mPaused = true;
        LogUtil.i(TAG, "pause, remaining " + mRemaining + "ms");
    }

    /**
     * 从暂停时的剩余时间继续计时；没有暂停时不做任何事。
     */
    public synchronized void resume() {
        if (!mHasStart || !mPaused) {
            return;
        }
        mPaused = false;
        schedule(mRemaining);
        LogUtil.i(TAG, "resume, remaining " + mRemaining + "ms");
    }

    /**
     * True from start until the countdown ends or is cancelled, paused or not.
     */
    public synchronized boolean isHasStart() {
        return mHasStart;
    }

    private void schedule(long delay) {
        mEndTime = SystemClock.uptimeMillis() + delay;
        mHandler.postAtTime(mFinishRunnable, mEndTime);
    }
}
