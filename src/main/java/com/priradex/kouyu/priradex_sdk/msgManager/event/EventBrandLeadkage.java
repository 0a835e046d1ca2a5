package com.priradex.kouyu.priradex_sdk.msgManager.event;

import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;

import java.util.HashMap;

/**
 * Posted when the brand-show entries are loaded, keyed as the main presenter keys them.
 */
public class EventBrandLeadkage {
    public HashMap<String, BrandLeakage.DataBean> data;

    public EventBrandLeadkage(HashMap<String, BrandLeakage.DataBean> data) {
        this.data = data;
    }
}
