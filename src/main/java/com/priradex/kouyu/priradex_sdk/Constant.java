package com.priradex.kouyu.priradex_sdk;

import java.io.File;

public class Constant {

    public static int API_ENV = 1;  //线上

    public static String getServerUrl() {
        if (API_ENV == 0) {
            return "https://lesson.release.learnapp.example/gw/api/app/";
        } else {
            return "https://app.learnapp.example/api/app/";
        }
    }

    public static String getListUrl() {
        if (API_ENV == 0) {
            return "https://lesson.release.learnapp.example/gw/api/";
        } else {
            return "https://app.learnapp.example/api/";
        }
    }

    public static String agreementUrl = "https://lesson.speakapp.example/embed/user-agreement.html";
    public static String PolicyUrl = "https://m.speakapp.example/embed/privacy-policy.html";
    public static String cancelUrl = "https://lesson.speakapp.example/embed/logoff.html";

    public static String starRankUrl = "https://m.release.learnapp.example/embed/starRanking.html?Authorization=";

    public static String getStarRankUrl() {
        if (API_ENV == 0) {
            return "https://m.release.learnapp.example/embed/starRanking.html?Authorization=";
        } else {
            return "https://m.learnapp.example/embed/starRanking.html?Authorization=";
        }
    }

    public static String activityUrl = "https://m.learnapp.example/embed/festivalDialog.html";

    public static String getActivityUrl() {
        if (API_ENV == 0) {
            return "https://m.release.learnapp.example/embed/festivalDialog.html";
        } else {
            return "https://m.learnapp.example/embed/festivalDialog.html";
        }
    }


    public static String logUrl = "https://log.speakapp.example/gateway/route?action=log.file.upload";

    public static String downloadAppUrl = "https://oss-cdn.speakapp.example/android/app_1.0.0.apk";

    final public static String PHOTO_FILE_PATH = MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "Photo";

}
