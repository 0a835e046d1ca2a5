/*
 * View contract adding a toast and a titled loading dialog to MvpView.
 */
package com.priradex.kouyu.priradex_sdk.base;

public interface BaseView extends MvpView {

    void toast(String msg);

    void showLoading(String title, String content);
}
