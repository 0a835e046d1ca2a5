/*
 * Response listing upcoming classes; each record gives clsRcdId and mid, a title, a cover image,
 * mcName, mlName, muName and the start time as text.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes still to come.
 */
@Keep
public class WaitClass extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so an absent records key gives an empty list rather than null.
         */
        private List<RecordsBean> records = new ArrayList<>();

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            /**
             * Present here but not in FinishClass records, which carry only mid.
             */
            private int clsRcdId;
            private int mid;
            private String title;
            private String coverImg;
            private String mcName;
            private String mlName;
            private String muName;
            /**
             * Display text, also turned into seconds by DateUtil.dateToSeconds.
             */
            private String beginTime;

            public int getClsRcdId() {
                return clsRcdId;
            }

            public int getMid() {
                return mid;
            }

            public String getTitle() {
                return title;
            }

            public String getCoverImg() {
                return coverImg;
            }

            public String getMcName() {
                return mcName;
            }

            public String getMlName() {
                return mlName;
            }

            public String getMuName() {
                return muName;
            }

            public String getBeginTime() {
                // Returns the raw string; any parse into seconds happens in the caller.
                return beginTime;
            }
        }
    }
}
