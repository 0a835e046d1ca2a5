/*
 * Destinations for DzLauncher.pageTo; only DzMainActivity leads to any navigation.
 */
package com.priradex.kouyu.priradex_sdk.provider.launcher;

public enum Route {
    //跳转至首页
    DzMainActivity;
}
