/*
 * Star ranking response; each record gives a rank, the star total behind it and the student's
 * nickname and avatar.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * Star ranking.
 */
@Keep
public class RankList extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Starts empty, so a ranking without records reads as an empty list.
         */
        private List<RecordsBean> records = new ArrayList<>();

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            /**
             * Taken as sent; nothing here sorts the records or checks that ranks are unique.
             */
            private int rank;
            private int totalStar;
            /**
             * Null when a record has no student object.
             */
            private StudentBean student;

            public int getRank() {
                return rank;
            }

            public int getTotalStar() {
                return totalStar;
            }

            public StudentBean getStudent() {
                return student;
            }

            public static class StudentBean {
                private String nickname;
                private String avatar;

                public String getNickname() {
                    return nickname;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
