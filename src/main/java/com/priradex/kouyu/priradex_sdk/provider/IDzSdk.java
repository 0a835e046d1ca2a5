/*
 * Initialization steps of the SDK; DzSdkImpl carries them out and DzSdkManager forwards each one
 * to it.
 */
package com.priradex.kouyu.priradex_sdk.provider;

import android.content.Context;

/**
 *功能接口 */

public interface IDzSdk {
    void init(Context context);

    void initAppInfo(Context context);

    void initLogSystem(Context context);
    void initCaughtException();
    void initQbSdk(Context context);

}
