/*
 * Parent lock response; data carries two int flags, isOpen and isExist.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

/**
 * Parent lock state; 1 means true in both fields.
 */
@Keep
public class LockInfo extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Any value other than 1, including 0 for a missing key, counts as false.
         */
        private int isOpen;
        private int isExist;

        public int getIsOpen() {
            return isOpen;
        }

        public int getIsExist() {
            return isExist;
        }
    }
}
