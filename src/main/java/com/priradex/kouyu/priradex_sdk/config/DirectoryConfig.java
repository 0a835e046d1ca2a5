/*
 * Directory paths built once, when the class is first loaded, from what DeviceUtil returns;
 * DIR_IMAGES nests under DIR_DOWNLOAD, giving download/images under the app cache path.
 */
package com.priradex.kouyu.priradex_sdk.config;

import com.priradex.kouyu.priradex_sdk.util.DeviceUtil;

import java.io.File;

public class DirectoryConfig {
    /**
     * 下载目录
     */
    public static final String DIR_DOWNLOAD = DeviceUtil.getExternalAppCachePath() + File.separator + "download";
    /**
     * 图片目录
     */
    public static final String DIR_IMAGES = DIR_DOWNLOAD + File.separator + "images";
    /**
     * 日志目录
     */
    public static final String DIR_LOGS = DeviceUtil.getExternalLogCacheFile() + File.separator + "Logs";
    /**
     * The only entry built with getAbsolutePath, so a File is expected here.
     */
    public static final String DIR_OUTTER_FILES = DeviceUtil.getExternalePrimaryCacheFile().getAbsolutePath();
}
