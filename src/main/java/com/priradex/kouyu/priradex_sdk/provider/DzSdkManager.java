/*
 * Lazily created singleton that forwards every IDzSdk call to one DzSdkImpl, which is made at the
 * same time as the manager. getInstance also records a context in DzSdkProvider.mContext when none
 * is stored yet.
 */
package com.priradex.kouyu.priradex_sdk.provider;

import android.content.Context;

/**dz 工具类的管理器
 * */

public class DzSdkManager implements  IDzSdk {
    private static DzSdkManager instance;
    private static IDzSdk mIDzSdk;

    private DzSdkManager() {

    }

    /**
     * Returns the manager, not the impl; a context passed on a later call never replaces one
     * already held.
     */
    public static IDzSdk getInstance(Context context) {
        if (null == instance) {
            instance = new DzSdkManager();
            mIDzSdk = new DzSdkImpl();
        }

        if (null == DzSdkProvider.mContext) {
            DzSdkProvider.mContext = context;
        }

        return instance;

    }

    @Override
    public void init(Context context) {

        mIDzSdk.init(context);
    }

    @Override
    public void initAppInfo(Context context) {
        mIDzSdk.initAppInfo(context);
    }

    @Override
    public void initLogSystem(Context context) {
        mIDzSdk.initLogSystem(context);
    }

    @Override
    public void initCaughtException() {
        mIDzSdk.initCaughtException();

    }

    @Override
    public void initQbSdk(Context context) {
        mIDzSdk.initQbSdk(context);
    }
}
