package com.priradex.kouyu.priradex_sdk.ui.view;

import com.priradex.kouyu.priradex_sdk.base.BaseView;
import com.priradex.kouyu.priradex_sdk.bean.AgoraInfo;

/**
 * The class screen: gets the RTC/RTM tokens for the class.
 */
public interface AgoraView extends BaseView {
    void onTokenGot(AgoraInfo.DataBean tokenModel);

    void onNetworkError();
}
