/*
 * Banner list response; data holds one DataBean per banner, and each DataBean carries only its
 * picture URL in pic.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BannerList extends BasePOJO {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
