/*
 * Holds the parts of one activity item that get read: a goal count, the count reached so far and
 * an image URL, nested as DataBean.content.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

/**
 * An activity item of the activity list, as ActivityListDialog shows it.
 */
@Keep
public class ActivityList {

    public static class DataBean {
        private ContentBean content;

        public ContentBean getContent() {
            return content;
        }

        public static class ContentBean {
            /**
             * goalNum and currentNum are primitive ints, so a missing key reads as 0.
             */
            private int goalNum;
            private int currentNum;
            private String imgUrl;

            public int getGoalNum() {
                return goalNum;
            }

            public int getCurrentNum() {
                return currentNum;
            }

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
