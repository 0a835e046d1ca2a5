/*
 * Response with one DataBean per courseware page, in server order; each page has its image URL, a
 * title, optional media clips and the teaching stage it belongs to.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The pages of one courseware, browsed outside class.
 */
@Keep
public class Courseware extends BasePOJO {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The page image URL.
         */
        private String content;
        private String title;
        /**
         * May be null or empty for a picture-only page.
         */
        private List<MediasBean> medias;
        /**
         * Null when the page has no teachingStage object; read its id only after a null check.
         */
        private TeachingStageBean teachingStage;

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public List<MediasBean> getMedias() {
            return medias;
        }

        public TeachingStageBean getTeachingStage() {
            return teachingStage;
        }

        /**
         * Same fields as ClassInfo's MediasBean, but not Serializable, unlike that one.
         */
        public static class MediasBean {
            private String mediaUrl;
            private int mediaType;

            public String getMediaUrl() {
                return mediaUrl;
            }

            public int getMediaType() {
                return mediaType;
            }
        }

        public static class TeachingStageBean {
            /**
             * 0 when the key is missing.
             */
            private int id;

            public int getId() {
                return id;
            }
        }
    }
}
