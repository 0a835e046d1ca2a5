/*
 * Contract for components that receive the back key and report whether they consumed it.
 */
package com.priradex.kouyu.priradex_sdk.Interface;

public interface HandleBackInterface {

    /**
     * 处理返回键
     * @return
     */
    boolean onBackPressed();
}
