/*
 * Application entry point that initialises SDK helpers, crash reporting, analytics and the X5 web
 * core in onCreate, and registers itself for activity lifecycle callbacks. The start and stop
 * callbacks share a counter of visible activities to detect the whole app moving between
 * foreground and background. Each switch is reported through LogUtil and resumes, starts or pauses
 * the eye-protection countdown timer. Static accessors give code without its own Context access to
 * the instance and the context.
 */
package com.priradex.pelian.priradex_land;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.util.AppInfosUtil;
import com.priradex.kouyu.priradex_sdk.util.CountDownTimerManger;
import com.priradex.kouyu.priradex_sdk.util.DeviceUtil;
import com.priradex.kouyu.priradex_sdk.util.LogUnCaughtHandler;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static MyApplication getInstance() {
        return instance;
    }

    static MyApplication instance;
    /**
     * Set in the constructor, so it is available earlier than instance, which is only assigned in
     * onCreate.
     */
    static Context sContext;
    private static final String TAG = "MyApplication";
    //前后台计数用
    private int mCount;
    private boolean isBackground = false;
    private CountDownTimer closeCountDownTimer;
    private boolean isForeground;

    public MyApplication() {
        sContext = this;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInfosUtil.init(this);
        registerActivityLifecycleCallbacks(this);
        LogUnCaughtHandler.getInstance().init();
        DeviceUtil.init(this);

        CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false);

        // Analytics is told not to catch uncaught exceptions, leaving them to the handlers
        // installed above.
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.setDebugMode(false);


        // Lets the X5 core download over mobile data; both init callbacks are empty, so whether X5
        // loaded is not acted on.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean isX5) {
                        // x5內核初始化完成的回调，为true表示x5内核加载成功
                    }

                    @Override
                    public void onCoreInitFinished() {

                    }
                });


    }


    /**
     * Reads the first line of /proc/<pid>/cmdline; trim also strips the trailing NUL separators,
     * since they sort below space. Any error is printed and yields null, and the reader is closed
     * on every path.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    //根据运行设备是否为pad判断source
    public String getSource(){

        String source = "";
        // Returns "19" on large or extra-large screens and "18" otherwise.
        if(isPad()){
            source = "19";
        }else{
            source = "18";
        }
        return source;
    }

    /** 是否是Pad */
    public boolean isPad() {
        // Keeps only the size bits of screenLayout; both LARGE and XLARGE pass the >= test.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // mCount counts activities that have started but not yet stopped. When A opens B, B starts
        // (count 2) before A stops (count 1), so moving between screens never looks like leaving
        // the app; only the step from 0 to 1 marks a return to the foreground.
        mCount++;
        LogUtil.w(TAG, String.valueOf(mCount));
        if (mCount == 1) {
            LogUtil.w(TAG,"[应用]学生进到了定时器设置页判断");
            //不护眼模式不进行定时器判断，前台照常记录
            if(UserProfileManger.getInstance().getIsEye()){
                if(CountDownTimerManger.getInstance().isHasStart()){
                    LogUtil.d(TAG,"resume");
                    CountDownTimerManger.getInstance().resume();
                }else{
                    CountDownTimerManger.getInstance().start();
                    LogUtil.d(TAG,"start");
                }
            }
            LogUtil.getDataUtil().dataAppForeground();
            isForeground = true;
            LogUtil.e(TAG,"[应用]学生回到了app的主界面");
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Reaching 0 means the last visible activity stopped, for example after the Home key, an
        // incoming call or opening the camera. The timer is paused only if it was ever started,
        // which mirrors the check in onActivityStarted.
        mCount--;
        LogUtil.w(TAG, String.valueOf(mCount));
        if (mCount == 0) {
            isForeground = false;
            LogUtil.getDataUtil().dataAppBackground();
            LogUtil.w(TAG,"app从前台到了后台，可能是学生按了返回键，可能是电话进来了，又有可能是相机开了");
            if(CountDownTimerManger.getInstance().isHasStart()){
                CountDownTimerManger.getInstance().pause();
            }
        }
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
