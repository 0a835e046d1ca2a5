/*
 * One page of the finished-class list: records holds the classes on this page and pages the page
 * count the server reports. Each record carries mid, title, cover image, mcName, mlName, muName
 * and the start time as text.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of finished classes; later pages are appended to the first page's records.
 */
@Keep
public class FinishClass extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so appending a later page onto a response without records still works on a
         * mutable list.
         */
        private List<RecordsBean> records = new ArrayList<>();
        private int pages;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public int getPages() {
            return pages;
        }

        public static class RecordsBean {
            private int mid;
            private String title;
            private String coverImg;
            private String mcName;
            private String mlName;
            private String muName;
            /**
             * Kept as the server's text, not parsed into a number.
             */
            private String beginTime;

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
                return beginTime;
            }
        }
    }
}
