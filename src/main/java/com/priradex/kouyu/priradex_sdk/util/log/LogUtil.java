/*
 * Static logging front end: each v/d/i/w/e/wtf call writes to logcat at once and, after init, also
 * queues a LogMessage through LogProducer onto an unbounded queue that a LogConsumer drains on its
 * own thread to write files. Data events go in as Gson JSON (type 1) and volume lines as raw text
 * (type 2). Before init every queued path returns without effect, so only logcat output happens.
 */
package com.priradex.kouyu.priradex_sdk.util.log;

import android.util.Log;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.R;
import com.google.gson.Gson;

import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * desc:日志打印工具类，使用者使用它来打印日志。
 */

public class LogUtil {

    /**
     * Set only by init; each further init call builds a new queue and starts another consumer
     * thread.
     */
    private static LogProducer sLogProducer;
    private static LogConsumer sLogConsumer;
    private static BlockingQueue<LogMessage> sBlockingQueue;
    private static Gson sGson;

    public static void init() {
        sBlockingQueue = new LinkedBlockingQueue<>();
        sLogProducer = new LogProducer(sBlockingQueue);
        sLogConsumer = new LogConsumer(sBlockingQueue);

        // The consumer runs apart from callers, so logging calls only enqueue and do not wait on
        // file writes.
        new Thread(sLogConsumer).start();
        makeNewLog();
        createDataInfos();
    }

    private static void createDataInfos() {
        // sGson is set after makeNewLog, as the last step of init; sendDataMessageToProducer uses
        // it.
        sGson = new Gson();
    }

    /**
     * 在每个app启动的时候，都要创建一个新的日志文件来保存此次app运行的情况
     */
    public static void makeNewLog() {
        // Before init this error reaches only logcat, because sLogProducer is also still null.
        if (sLogConsumer == null) {
            e("LogUtil", "makeNewLog program may occur exception");
            return;
        }
        sLogConsumer.makeFileAndDirectory();
    }

    public static void makeVolumeNewLog(){
        if (sLogConsumer == null) {
            e("LogUtil", "makeVolueNewLog program may occur exception");
            return;
        }
        sLogConsumer.makeVolumeLogFile();
    }

    /**
     * see{@link Log#v}
     *
     * @param tag tag
     * @param msg message
     */
    public static void v(String tag, String msg) {
        print("V", tag, msg);
    }

    /**
     * see{@link Log#d}
     *
     * @param tag tag
     * @param msg message
     */
    public static void d(String tag, String msg) {
        print("D", tag, msg);
    }

    /**
     * see{@link Log#i}
     *
     * @param tag tag
     * @param msg message
     */
    public static void i(String tag, String msg) {
        print("I", tag, msg);
    }

    /**
     * see{@link Log#w}
     *
     * @param tag tag
     * @param msg message
     */
    public static void w(String tag, String msg) {
        print("W", tag, msg);
    }

    /**
     * see{@link Log#e}
     *
     * @param tag tag
     * @param msg message
     */
    public static void e(String tag, String msg) {
        print("E", tag, msg);
    }

    /**
     * see{@link Log#wtf}
     *
     * @param tag tag
     * @param msg message
     */
    public static void wtf(String tag, String msg) {
        print("WTF", tag, msg);
    }

    /**
     * @param level 日志等级
     * @param tag   tag
     * @param msg   message
     */
    private static void print(String level, String tag, String msg) {
        // 调用者在调用栈中的位置
        int callerIndex = 2;
        // Index 2 skips print [0] and the public v/d/i/w/e/wtf wrapper [1], so it names the
        // real caller. Calling print from any other depth reports the wrong frame.
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        StackTraceElement element = stackTraceElements[callerIndex];

        StringBuilder fileNameInfoStringBuilder = new StringBuilder();
        String fileInfoString = element.getFileName() != null
                ? "(" + element.getFileName() + ":" + element.getLineNumber() + ")"
                : "(Unknown)";
        // 组装调用信息和线程信息

        fileNameInfoStringBuilder
                .append(fileInfoString)
                .append(Thread.currentThread().getName())
                .append(Thread.currentThread().getId())
                .append("\t").append(msg);

        // 使用logcat输出日志
        // 写入文件由sLogConsumer完成
        switch (level) {
            case "V":
                Log.v(tag, fileNameInfoStringBuilder.toString());
                break;
            case "D":
                Log.d(tag, fileNameInfoStringBuilder.toString());
                break;
            case "I":
                Log.i(tag, fileNameInfoStringBuilder.toString());
                break;
            case "W":
                Log.w(tag, fileNameInfoStringBuilder.toString());
                break;
            case "E":
                Log.e(tag, fileNameInfoStringBuilder.toString());
                break;
            case "WTF":
                Log.wtf(tag, fileNameInfoStringBuilder.toString());
                break;
            // An unknown level prints nothing to logcat, but the message is still queued below.
            default:
                break;
        }

        // File text swaps the thread info for the method name, since LogMessage stores the thread
        // separately: "(Main.java:42)onCreate\thello"; without a file name it is "(Unknown)"
        // followed directly by the message.
        fileInfoString = element.getFileName() != null
                ? "(" + element.getFileName() + ":" + element.getLineNumber() + ")" + element.getMethodName() + "\t" : "(Unknown)";
        fileNameInfoStringBuilder = new StringBuilder();
        fileNameInfoStringBuilder.append(fileInfoString).append(msg);
        sendMessageToProducer(level, tag, fileNameInfoStringBuilder.toString());
    }

    private static void sendMessageToProducer(String level, String tag, String msg) {
        // 当异步输出还没有初始化时
        if (sLogProducer == null) {
            return;
        }
        // Time is taken when the message is queued, not when the consumer writes it.
        sLogProducer.sendMessageToConsumer(new LogMessage(level,
                tag, msg, Thread.currentThread().getName() + Thread.currentThread().getId(),
                System.currentTimeMillis()));
    }

    public static void sendDataMessageToProducer(DataMessage dataMessage) {
        // 当异步输出还没有初始化时
        if (sLogProducer == null) {
            return;
        }
        // Serialized on the calling thread, so the queue holds only the JSON string.
        String msg = sGson.toJson(dataMessage);
        sLogProducer.sendMessageToConsumer(new LogMessage(1, msg));
    }

    public static void sendVolumeMessageToProducer(String msg){
        if (sLogProducer == null) {
            return;
        }
        // Volume text is queued as is, with no caller info.
        sLogProducer.sendMessageToConsumer(new LogMessage(2, msg));
    }

    public static LogDataInterface getDataUtil() {
        return LogDataUtil.getLogDataUtil();
    }

    /**
     * 无网络异常时返回提示文字，其余异常返回异常栈。
     */
    public static String getStackTraceString(Throwable tr) {
        // A null argument yields an empty string rather than an exception.
        if (tr == null)
            return "";

        if (tr instanceof UnknownHostException) {
            // An unknown host is treated as no network and answered with the app's localized tip
            // text instead of a stack trace; this needs the MyApplication instance.
            return MyApplication.getInstance().getString(R.string.tip_no_network);
        } else {
            return Log.getStackTraceString(tr);
        }
    }
}
