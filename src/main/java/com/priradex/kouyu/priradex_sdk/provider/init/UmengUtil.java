/*
 * Lazily created singleton whose init method has an empty body and does nothing.
 */
package com.priradex.kouyu.priradex_sdk.provider.init;

public class UmengUtil {
    private static UmengUtil instance;

    public static UmengUtil getInstance() {
        if(instance == null){
            instance = new UmengUtil();
        }
        return instance;
    }

    public void init() {
    }
}
