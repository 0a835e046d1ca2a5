/*
 * Gives SDK code static access to the Context held by DzSdkProvider and derives a device-type
 * source code from the screen size. getInstance copies that Context into sContext by constructing
 * the singleton on its first call. isPad and getSource read sContext, so getInstance must have run
 * first. getContext reads the provider field directly on every call.
 */
package com.priradex.kouyu.priradex_sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.priradex.kouyu.priradex_sdk.provider.DzSdkProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication {
    private boolean isBackground = false;
    //获取Context
    static Context sContext;
    public MyApplication(){
        sContext = DzSdkProvider.mContext;
    }
    private CountDownTimer closeCountDownTimer;
    static MyApplication instance;



    public static Context getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return sContext;
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline; any error is printed and yields null, and the
     * reader is closed in finally on every path.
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

    public static String getSource() {
        return isPad() ? "19" : "18"; // 19==pad 18==android phone
    }

    public static boolean isPad() {
        // The masked size class is compared with >=, so both large and xlarge screens count as
        // pad.
        return (sContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public static Context getContext(){
        return DzSdkProvider.mContext;
    }
}
