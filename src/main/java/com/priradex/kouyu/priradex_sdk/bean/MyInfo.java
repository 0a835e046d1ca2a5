/*
 * The student's profile response: remaining class hours, star total, avatar, nickname, birthday,
 * mobile and sex. Only nickname, birthday and sex have setters, so those are the fields that get
 * patched after an edit; the others change only with a fresh response.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

/**
 * The student's profile. data is public: screens patch it in place after an edit.
 */
@Keep
public class MyInfo extends BasePOJO {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the response has no classHour object; check it before reading
         * leftNormalClsHour.
         */
        private ClassHourBean classHour;
        private int totalStar;
        private String avatar;
        private String nickname;
        /**
         * Kept as text in the server's format; setBirthday stores whatever string it is given.
         */
        private String birthday;
        private String mobile;
        /**
         * 1 is a boy, anything else a girl.
         */
        private int sex;

        public ClassHourBean getClassHour() {
            return classHour;
        }

        public int getTotalStar() {
            return totalStar;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getMobile() {
            return mobile;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public static class ClassHourBean {
            private int leftNormalClsHour;

            public int getLeftNormalClsHour() {
                return leftNormalClsHour;
            }
        }
    }
}
