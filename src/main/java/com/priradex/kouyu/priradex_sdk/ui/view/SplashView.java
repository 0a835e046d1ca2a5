/*
 * Declares the splash screen's view contract, which adds no methods to BaseView.
 */
package com.priradex.kouyu.priradex_sdk.ui.view;

import com.priradex.kouyu.priradex_sdk.base.BaseView;

public interface SplashView extends BaseView {
}
