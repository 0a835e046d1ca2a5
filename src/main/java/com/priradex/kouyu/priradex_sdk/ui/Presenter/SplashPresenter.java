package com.priradex.kouyu.priradex_sdk.ui.Presenter;

import android.app.Activity;
import android.content.Intent;

import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.ui.activity.LoginActivity;
import com.priradex.kouyu.priradex_sdk.ui.view.SplashView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashPresenter extends BaseMvpPresenter<SplashView>{
    private static final String TAG = "SplashPresenter";
    private long inTime=0;
    private Timer mTimer;
    private long splashDuration = 2000;


    public SplashPresenter(SplashView view) {
        super(view);
        // The start time is taken when the presenter is built, so the splash duration counts from
        // then.
        inTime =System.currentTimeMillis();
    }

    /**
     * 进入app
     */
    public void enterApp(){
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - inTime;
        // Keeps the splash on screen for at least 2000 ms. For example, a call after 500 ms waits
        // 1500 ms more.
        if(duration>= splashDuration){//已展示足够时长，直接进入
            context.startActivity(new Intent(context,LoginActivity.class));
            ((Activity)context).finish();
        }else {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so the screen change is posted to
                    // the main thread, and the Timer's thread ends with it.
                    mTimer.cancel();
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(new Intent(context,LoginActivity.class));
                            ((Activity)context).finish();
                        }
                    });
                }
            }, splashDuration-duration);
        }
    }

    /** The splash left early: the pending start is cancelled with its Timer. */
    @Override
    public void detachView() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.detachView();
    }
}
