/*
 * Smallest view contract: the presenter can show and hide loading.
 */
package com.priradex.kouyu.priradex_sdk.base;

public interface MvpView {
    void showLoading();

    void hideLoading();
}
