/*
 * Response of the password check; data.isSet tells whether the account already has a password.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class CheckPasswd extends BasePOJO {
    /**
     * Null when the response has no data key.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 0 when the account has no password yet.
         */
        private int isSet;

        public int getIsSet() {
            return isSet;
        }
    }
}
