/*
 * Detail of one class as the server sends it: the students, the teacher, the time window, this
 * student's speaking time and the courseware pages with their media. The lists start as empty
 * ArrayLists, so a response without those keys leaves them empty rather than null.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One class's detail. DataBean goes into a Bundle, so it and every bean inside are Serializable.
 */
@Keep
public class ClassInfo extends BasePOJO {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Gson builds the bean through its default constructor, so this list stays empty when the
         * key is absent.
         */
        private List<StudentBean> student = new ArrayList<>();
        /**
         * This student's speaking time so far, in ms.
         */
        private int speakTime;
        /**
         * 0 while the teacher has never entered.
         */
        private long teacherEnterTime;
        /**
         * Null when the response has no teacher object, so check it before reading tid or
         * nickname.
         */
        private TeacherBean teacher;
        /**
         * Epoch seconds.
         */
        private int beginTime;
        private int endTime;
        /**
         * One entry per courseware page, in the order the server sends them.
         */
        private List<CoursewareBean> courseware = new ArrayList<>();

        public List<StudentBean> getStudent() {
            return student;
        }

        public int getSpeakTime() {
            return speakTime;
        }

        public long getTeacherEnterTime() {
            return teacherEnterTime;
        }

        public TeacherBean getTeacher() {
            return teacher;
        }

        /**
         * An int holds epoch seconds only up to 2147483647.
         */
        public int getBeginTime() {
            return beginTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public List<CoursewareBean> getCourseware() {
            return courseware;
        }

        /**
         * Only each student's nickname is kept.
         */
        public static class StudentBean implements Serializable {
            private String nickname;

            public String getNickname() {
                return nickname;
            }
        }

        public static class TeacherBean implements Serializable {
            /**
             * Also the teacher's RTC uid.
             */
            private int tid;
            private String nickname;

            public int getTid() {
                return tid;
            }

            public String getNickname() {
                return nickname;
            }
        }

        /**
         * A courseware page; content is the page image, and medias lists the video or audio clips
         * attached to it.
         */
        public static class CoursewareBean implements Serializable {
            /**
             * The page image URL.
             */
            private String content;
            private String title;
            private List<MediasBean> medias = new ArrayList<>();

            public String getContent() {
                return content;
            }

            public String getTitle() {
                return title;
            }

            public List<MediasBean> getMedias() {
                return medias;
            }

            public static class MediasBean implements Serializable {
                /**
                 * Address of the clip that mediaType classifies.
                 */
                private String mediaUrl;
                /**
                 * 2 video, 3 audio, as in Const.McwType.
                 */
                private int mediaType;

                public String getMediaUrl() {
                    return mediaUrl;
                }

                public int getMediaType() {
                    return mediaType;
                }
            }
        }
    }
}
