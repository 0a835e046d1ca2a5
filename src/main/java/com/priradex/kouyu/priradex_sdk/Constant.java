/*
 * Resolves every endpoint and embedded page address either to a local server, when the server.base
 * system property is set, or to fixed hosts. The getters re-check LOCAL_BASE and API_ENV on every
 * call. The static URL fields are built only once, at class initialization, through local(). Later
 * changes to API_ENV or LOCAL_BASE therefore reach the getters but never those fields.
 */
package com.priradex.kouyu.priradex_sdk;

import java.io.File;

public class Constant {

    /**
     * In the getters, 0 selects the release hosts and any other value selects the production
     * hosts; the static fields built through local() ignore it.
     */
    public static int API_ENV = 1;  //线上

    /** Base of a local server (the system property server.base, e.g. http://127.0.0.1:8080/); unset, the hosts below. */
    public static String LOCAL_BASE = System.getProperty("server.base");

    /**
     * The path is appended with no separator, so LOCAL_BASE must end in a slash: a base ending in
     * "/" plus "embed/logoff.html" gives base + "embed/logoff.html", while a base without it runs
     * the two together.
     */
    private static String local(String path, String url) {
        return LOCAL_BASE == null ? url : LOCAL_BASE + path;
    }

    public static String getServerUrl() {
        // A local base takes priority over API_ENV, so both environments collapse to the same
        // local address.
        if (LOCAL_BASE != null) return LOCAL_BASE + "api/app/";
        if (API_ENV == 0) {
            return "https://lesson.release.learnapp.example/gw/api/app/";
        } else {
            return "https://app.learnapp.example/api/app/";
        }
    }

    public static String getListUrl() {
        if (LOCAL_BASE != null) return LOCAL_BASE + "api/";
        if (API_ENV == 0) {
            return "https://lesson.release.learnapp.example/gw/api/";
        } else {
            return "https://app.learnapp.example/api/";
        }
    }

    public static String agreementUrl = local("embed/user-agreement.html", "https://lesson.speakapp.example/embed/user-agreement.html");
    public static String PolicyUrl = local("embed/privacy-policy.html", "https://m.speakapp.example/embed/privacy-policy.html");
    public static String cancelUrl = local("embed/logoff.html", "https://lesson.speakapp.example/embed/logoff.html");

    /**
     * Ends with an empty Authorization query value, so the string is shaped to have a value
     * appended; unlike getStarRankUrl, this field keeps one host whatever API_ENV holds.
     */
    public static String starRankUrl = local("embed/starRanking.html?Authorization=", "https://m.release.learnapp.example/embed/starRanking.html?Authorization=");

    public static String getStarRankUrl() {
        if (LOCAL_BASE != null) return LOCAL_BASE + "embed/starRanking.html?Authorization=";
        if (API_ENV == 0) {
            return "https://m.release.learnapp.example/embed/starRanking.html?Authorization=";
        } else {
            return "https://m.learnapp.example/embed/starRanking.html?Authorization=";
        }
    }

    public static String activityUrl = local("embed/festivalDialog.html", "https://m.learnapp.example/embed/festivalDialog.html");

    public static String getActivityUrl() {
        if (LOCAL_BASE != null) return LOCAL_BASE + "embed/festivalDialog.html";
        if (API_ENV == 0) {
            return "https://m.release.learnapp.example/embed/festivalDialog.html";
        } else {
            return "https://m.learnapp.example/embed/festivalDialog.html";
        }
    }


    public static String logUrl = local("gateway/route?action=log.file.upload", "https://log.speakapp.example/gateway/route?action=log.file.upload");

    public static String downloadAppUrl = local("files/app_1.0.0.apk", "https://oss-cdn.speakapp.example/android/app_1.0.0.apk");

    /**
     * Evaluated when Constant is first loaded, through MyApplication.getContext(), so
     * DzSdkProvider.mContext must already be set by then or class initialization fails.
     */
    final public static String PHOTO_FILE_PATH = MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "Photo";

}
