package com.priradex.kouyu.priradex_sdk.util.log;

import android.util.Log;

import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;

/**
 * desc: 日志的消费者
 * 从队列中取出LogMessage，按logType写入DirectoryConfig.DIR_LOGS下的文件：
 * 0 写入app日志，1 写入数据事件日志，2 写入音量日志。
 */

public class LogConsumer implements Runnable {
    private static final String TAG = "LogConsumer";

    private static final String APP_FILE_PREFIX = "app_";
    private static final String EVENT_FILE_PREFIX = "event_";
    private static final String VOLUME_FILE_PREFIX = "volume_";
    private static final String LOG_SUFFIX = ".log";
    private static final String VOLUME_SUFFIX = ".txt";

    // 来自生产者的队列
    private final BlockingQueue<LogMessage> mQueue;

    // Used on the consumer thread only, so the formatters need no lock.
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    // The open file and its path; both belong to the consumer thread.
    private BufferedWriter mWriter;
    private String mWriterPath;

    public LogConsumer(BlockingQueue<LogMessage> mQueue) {
        this.mQueue = mQueue;
    }

    /**
     * Waits for messages, then writes everything waiting in one batch and flushes once the queue
     * is empty. Errors go to logcat only, because logging them through LogUtil would queue more
     * messages for this same loop.
     */
    @Override
    public void run() {
        List<LogMessage> batch = new ArrayList<>();
        while (true) {
            try {
                batch.add(mQueue.take());
            } catch (InterruptedException e) {
                closeWriter();
                return;
            }
            mQueue.drainTo(batch);
            for (LogMessage logMessage : batch) {
                try {
                    write(logMessage);
                } catch (IOException e) {
                    Log.e(TAG, "write log failed: " + e);
                    closeWriter();
                }
            }
            batch.clear();
            flushWriter();
        }
    }

    /**
     * 创建日志目录和本次启动的app日志文件，并登记到LogFileNameManager。
     * The app file is created at once, so the folder and the current file exist when this returns;
     * the event file is only named here and is created by its first message.
     */
    public synchronized void makeFileAndDirectory() {
        File dir = makeDirectory();
        String stamp = newStamp();
        String appFileName = APP_FILE_PREFIX + stamp + LOG_SUFFIX;
        try {
            new File(dir, appFileName).createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "create app log file failed: " + e);
        }
        LogFileNameManager manager = LogFileNameManager.getInstance();
        manager.setAppFileName(appFileName);
        manager.setAppEventFileName(EVENT_FILE_PREFIX + stamp + LOG_SUFFIX);
    }

    /**
     * 为音量日志开始一个新文件，文件在第一条音量日志写入时创建。
     */
    public synchronized void makeVolumeLogFile() {
        makeDirectory();
        LogFileNameManager.getInstance().setVolumeLogFileName(VOLUME_FILE_PREFIX + newStamp() + VOLUME_SUFFIX);
    }

    private File makeDirectory() {
        File dir = new File(DirectoryConfig.DIR_LOGS);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "create log directory failed: " + dir);
        }
        return dir;
    }

    /**
     * Millisecond stamp, so two new files made in the same second still get different names.
     */
    private static String newStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    private void write(LogMessage logMessage) throws IOException {
        String fileName;
        String text;
        LogFileNameManager manager = LogFileNameManager.getInstance();
        switch (logMessage.logType) {
            case 0:
                if (manager.getAppFileName() == null) {
                    makeFileAndDirectory();
                }
                fileName = manager.getAppFileName();
                // e.g. "2024-05-20 14:30:00.123 W/MainActivity [main2] (MainActivity.java:96)onCreate\thello"
                text = mTimeFormat.format(new Date(logMessage.time)) + " " + logMessage.level + "/"
                        + logMessage.tag + " [" + logMessage.threadName + "] " + logMessage.message + "\n";
                break;
            case 1:
                if (manager.getAppEventFileName() == null) {
                    makeFileAndDirectory();
                }
                fileName = manager.getAppEventFileName();
                text = logMessage.message + "\n";
                break;
            case 2:
                if (manager.getVolumeLogFileName() == null) {
                    makeVolumeLogFile();
                }
                fileName = manager.getVolumeLogFileName();
                // Volume text is one growing record built by the caller, so it is written as given.
                text = logMessage.message;
                break;
            default:
                Log.w(TAG, "unknown log type " + logMessage.logType);
                return;
        }
        if (text == null) {
            return;
        }
        writerFor(new File(DirectoryConfig.DIR_LOGS, fileName)).write(text);
    }

    /**
     * Reuses the open writer while the target stays the same. A new name from makeNewLog, or the
     * file having been deleted by the log upload, opens the file again in append mode.
     */
    private BufferedWriter writerFor(File file) throws IOException {
        String path = file.getAbsolutePath();
        if (mWriter == null || !path.equals(mWriterPath) || !file.exists()) {
            closeWriter();
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            mWriterPath = path;
        }
        return mWriter;
    }

    private void flushWriter() {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "flush log failed: " + e);
            closeWriter();
        }
    }

    private void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                Log.e(TAG, "close log failed: " + e);
            }
        }
        mWriter = null;
        mWriterPath = null;
    }
}
