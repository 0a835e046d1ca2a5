/*
 * Login response whose data carries the two token parts and the user id.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

/**
 * Login response; the stored token is token_type + access_token.
 */
@Keep
public class LoginInfo extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Placed before access_token to form the stored token.
         */
        private String token_type;
        private String access_token;
        /**
         * 0 when the response has no userId key.
         */
        private int userId;

        public String getToken_type() {
            return token_type;
        }

        public String getAccess_token() {
            return access_token;
        }

        public int getUserId() {
            return userId;
        }
    }
}
