package com.priradex.kouyu.priradex_sdk.util;

import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：先把异常写入日志，再交给原来的默认处理器。
 */
public class LogUnCaughtHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "LogUnCaughtHandler";

    /**
     * Time given to the log thread to write the crash before the default handler ends the process.
     */
    private static final long WRITE_WAIT_MILLIS = 500;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private LogUnCaughtHandler() {
    }

    public static LogUnCaughtHandler getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final LogUnCaughtHandler INSTANCE = new LogUnCaughtHandler();
    }

    /**
     * Installs this handler once; a second call keeps the handler that was there first.
     */
    public synchronized void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The full trace is written, even for network errors that LogUtil.getStackTraceString
            // would shorten.
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            LogUtil.e(TAG, "uncaught exception in thread " + thread.getName() + "\n" + stringWriter);
            Thread.sleep(WRITE_WAIT_MILLIS);
        } catch (Throwable ignored) {
            // Logging must never hide the original crash.
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        } else {
            throwable.printStackTrace();
        }
    }
}
