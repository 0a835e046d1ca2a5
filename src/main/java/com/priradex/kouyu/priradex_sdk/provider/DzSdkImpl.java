/*
 * Performs SDK startup work. init sets up app info, then sets up DeviceUtil, then installs the
 * uncaught-exception handler, in that order. initQbSdk is not part of init and runs only when
 * called on its own.
 */
package com.priradex.kouyu.priradex_sdk.provider;

import android.content.Context;

import com.priradex.kouyu.priradex_sdk.provider.init.QbUtil;
import com.priradex.kouyu.priradex_sdk.util.AppInfosUtil;
import com.priradex.kouyu.priradex_sdk.util.DeviceUtil;
import com.priradex.kouyu.priradex_sdk.util.LogUnCaughtHandler;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

public class DzSdkImpl implements IDzSdk {
    public static String TAG = "DzSdkImpl";

    @Override
    public void init(Context context) {
        initAppInfo(context);
        initLogSystem(context);
        initCaughtException();

    }

    @Override
    public void initAppInfo(Context context) {
        // Logs an empty message under TAG, marking that this step ran.
        LogUtil.i(TAG,"");
        AppInfosUtil.init(context);

    }

    @Override
    public void initLogSystem(Context context) {
        LogUtil.i(TAG,"");
        DeviceUtil.init(context);
    }

    @Override
    public void initCaughtException() {
        LogUnCaughtHandler.getInstance().init();
    }

    @Override
    public void initQbSdk(Context context) {
       QbUtil.getInstance().init(context);
    }
}
