package com.priradex.pelian.priradex_land;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.priradex.pelian.priradex_land";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "flavors_huawei";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "1.2.2";
    // Fields from product flavor: flavors_huawei
    public static final String CHANNEL_ID = "1002";
}
