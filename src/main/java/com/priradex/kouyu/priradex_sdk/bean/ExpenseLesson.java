/*
 * Response of the class-hour record list; each record has a source code telling booked from
 * finished lessons, an expensiveHour count and a finishTime string.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Class-hour records: lessons booked and finished.
 */
@Keep
public class ExpenseLesson extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so a response without records gives an empty list rather than null.
         */
        private List<RecordsBean> records = new ArrayList<>();

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            /**
             * 2 a finished lesson, 7 a booked one.
             */
            private int source;
            /**
             * A whole int; a missing key reads as 0.
             */
            private int expensiveHour;
            private String finishTime;

            public int getSource() {
                return source;
            }

            public int getExpensiveHour() {
                return expensiveHour;
            }

            public String getFinishTime() {
                return finishTime;
            }
        }
    }
}
