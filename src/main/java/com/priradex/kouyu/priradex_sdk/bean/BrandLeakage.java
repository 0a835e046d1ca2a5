/*
 * Response of the brand/ad slot list; data holds one DataBean per slot.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Brand/ad slots. Each slot is found by moduleName/pageName/positionId; AdImageView shows imgUrl.
 */
@Keep
public class BrandLeakage extends BasePOJO {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Written last in the slot key, after moduleName and pageName, as in AdImageView's keys
         * such as classList/main/1.
         */
        private int positionId;
        private String moduleName;
        private String pageName;
        /**
         * An empty or missing imgUrl makes AdImageView hide that slot instead of loading an image.
         */
        private String imgUrl;

        public int getPositionId() {
            return positionId;
        }

        public String getModuleName() {
            return moduleName;
        }

        public String getPageName() {
            return pageName;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
