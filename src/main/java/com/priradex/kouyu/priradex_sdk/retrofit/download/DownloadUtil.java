package com.priradex.kouyu.priradex_sdk.retrofit.download;

import android.text.TextUtils;

import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Where a downloaded file lives: DirectoryConfig.DIR_DOWNLOAD plus the file name of its URL.
 */
public class DownloadUtil {

    /**
     * The local path a download of url is written to.
     */
    public static String getFilePath(String url) {
        return DirectoryConfig.DIR_DOWNLOAD + File.separator + getFileName(url);
    }

    /**
     * The downloaded file of url, or null while it has not been downloaded.
     */
    public static File getFileByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(getFilePath(url));
        return file.isFile() && file.length() > 0 ? file : null;
    }

    /**
     * The last path segment, e.g. ".../android/app_1.2.3.apk?v=2" gives "app_1.2.3.apk"; a URL
     * without one gets a name from its hash.
     */
    private static String getFileName(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null) {
            List<String> segments = httpUrl.pathSegments();
            String name = segments.get(segments.size() - 1);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return "download_" + Integer.toHexString(String.valueOf(url).hashCode());
    }
}
