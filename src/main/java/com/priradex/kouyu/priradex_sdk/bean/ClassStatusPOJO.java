/*
 * Response of a class status query; data.status is an int code, and 3 is the only value named
 * here.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class ClassStatusPOJO extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 3 when the teacher never entered.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
