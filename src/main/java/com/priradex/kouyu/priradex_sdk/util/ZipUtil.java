/*
 * Packs files and directory trees into one zip archive, and names such archives from the student
 * id and the current date. zipFiles opens one ZipOutputStream on the target and passes each listed
 * item to zipFile. zipFile recurses into directories and writes each regular file as an entry
 * whose path starts with its top-level item's name. Empty directories add no entry.
 */
package com.priradex.kouyu.priradex_sdk.util;

import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * Produces "android_uid_", then the student id, an underscore, DateUtil's current detail date
     * and ".zip".
     */
    public static String getZipFileName() {
        return "android_uid_" + InClassInfo.studentId + "_" + DateUtil.getCurrentDetailDate() + ".zip";
    }

    // 缓冲区大小
    public static final int BUFF_SIZE = 1024 * 1024;


    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        zipFiles(files, zipFile, true);
    }

    /**
     * 功能描述：压缩多个文件成一个zip文件<br>
     *
     * @param resFileList :要压缩的文件（夹）列表
     * @param zipFile     ：生成的压缩文件
     * @param recursive   ：未使用
     * @throws IOException 当压缩过程出错时抛出
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile, boolean recursive)
            throws IOException {
        // A null target is logged and ignored; a null file list throws when the loop starts.
        if (zipFile == null) {
            LogUtil.e(TAG, "zipFiles zipfile== null,return");
            return;
        }
        try (ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
                zipFile), BUFF_SIZE))) {
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
            zipout.flush();
        }
    }

    public static void zipFile(File resFile, ZipOutputStream zipout, String rootpath)
            throws IOException {
        // An empty or blank root gives just the item's name, so "logs" holding "a.txt" yields
        // "logs", then "logs/a.txt" with the platform separator.
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator) + resFile.getName();
        if (resFile.isDirectory()) {
            // listFiles returns null for an unreadable directory, and the loop then throws.
            File[] fileList = resFile.listFiles();
            for (File file : fileList) {
                zipFile(file, zipout, rootpath);
            }
        } else {
            byte buffer[] = new byte[BUFF_SIZE];
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(resFile),
                    BUFF_SIZE)) {
                // The entry is opened only after the input stream has been created, so a file that
                // can't be opened throws before an empty entry is written.
                zipout.putNextEntry(new ZipEntry(rootpath));
                int realLength;
                while ((realLength = in.read(buffer)) != -1) {
                    zipout.write(buffer, 0, realLength);
                }
            }
            zipout.flush();
            // Each entry is closed after its data so that the next putNextEntry starts a fresh
            // one.
            zipout.closeEntry();
        }
    }
}
