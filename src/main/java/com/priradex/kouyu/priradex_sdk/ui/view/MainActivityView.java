/*
 * Declares the callbacks through which the main screen receives the banner list and the brand slot
 * data keyed by position.
 */
package com.priradex.kouyu.priradex_sdk.ui.view;

import com.priradex.kouyu.priradex_sdk.base.BaseView;
import com.priradex.kouyu.priradex_sdk.bean.BannerList;
import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;

import java.util.HashMap;

public interface MainActivityView extends BaseView {
    void onBannerListGot(BannerList bannerList);

    /**
     * Slots keyed by positionId.
     */
    void getBrandLeakageSuccess(HashMap<String, BrandLeakage.DataBean> hashMap);
}
