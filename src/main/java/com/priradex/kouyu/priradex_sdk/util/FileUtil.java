package com.priradex.kouyu.priradex_sdk.util;

import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.io.File;

/**
 * 文件工具。
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 日志上传用的压缩包，放在缓存目录下（不在日志目录里，免得被下一次打包），
     * 名字来自ZipUtil.getZipFileName()。The folder is created; an old file of the same name is
     * removed, so the zip starts empty.
     */
    public static File getActionZipFile() {
        File dir = new File(DirectoryConfig.DIR_OUTTER_FILES);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "getActionZipFile cannot create " + dir);
        }
        File zipFile = new File(dir, ZipUtil.getZipFileName());
        if (zipFile.exists() && !zipFile.delete()) {
            LogUtil.e(TAG, "getActionZipFile cannot delete old " + zipFile);
        }
        return zipFile;
    }
}
