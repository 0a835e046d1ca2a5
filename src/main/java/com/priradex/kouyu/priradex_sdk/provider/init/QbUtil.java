package com.priradex.kouyu.priradex_sdk.provider.init;

import android.content.Context;

import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.tencent.smtt.sdk.QbSdk;

public class QbUtil {
    private static final String TAG = "QbUtil";
    private static QbUtil instance;

    /**
     * Lazily created singleton with no locking.
     */
    public static QbUtil getInstance() {
        if (instance == null) {
            instance = new QbUtil();
        }
        return instance;
    }

    /**
     * Starts loading the X5 web core in the background; web views fall back to the system one
     * until it is ready.
     */
    public void init(Context context) {
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(context.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                // true when the X5 core loaded
                LogUtil.i(TAG, "X5内核初始化完成:" + isX5);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }
}
