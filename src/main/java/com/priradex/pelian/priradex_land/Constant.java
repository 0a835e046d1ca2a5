/*
 * Holds static endpoint strings and a photo directory path. The two base-URL getters switch on the
 * mutable API_ENV, so changing it at runtime changes every base URL built afterwards.
 */
package com.priradex.pelian.priradex_land;

import java.io.File;

public class Constant {

    /**
     * 广协线上 环境
     */
    public static int API_ENV = 1;//0 广协  1线上

    //协议
    public static String agreementUrl = "https://lesson.speakapp.example/embed/user-agreement.html";
    //隐私政策
    public static String PolicyUrl = "https://m.speakapp.example/embed/privacy-policy.html";
    //注销账号
    public static String cancelUrl = "https://lesson.speakapp.example/embed/logoff.html";


    /**
     * Any API_ENV other than 0 yields the live base, so the explicit 1 branch and the final
     * fallback return the same string.
     */
    public static String getServerUrl() {

        if (API_ENV == 0) {
            //广协环境
            return "https://lesson.release.eduapp.example/gw/api/app/";
        } else if (API_ENV == 1) {
            //线上环境
            return "https://app.eduapp.example/api/app/";
        }
        return "https://app.eduapp.example/api/app/";
    }

    public static String getListUrl() {
        if (API_ENV == 0) {
            //广协环境
            return "https://lesson.release.eduapp.example/gw/api/";
        } else if (API_ENV == 1) {
            //线上环境
            return "https://app.eduapp.example/api/";
        }
        return "https://app.eduapp.example/api/";
    }

    public static String logUrl = "https://log.speakapp.example/gateway/route?action=log.file.upload";


    /**
     * Evaluated once, when Constant is first loaded, using the context set in the MyApplication
     * constructor, so Constant must not be touched before the application object exists.
     */
    public static final String PHOTO_FILE_PATH = MyApplication.getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "Photo";

}
