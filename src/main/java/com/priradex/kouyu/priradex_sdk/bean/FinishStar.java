/*
 * Star result of a finished class; data is null when the response has no data key.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class FinishStar extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The student's total stars after the class.
         */
        private int total;

        public int getTotal() {
            return total;
        }
    }
}
