/*
 * Turns each call of the data-event interface into one record and hands it to the file log
 * pipeline. Each public method supplies a fixed event name and, where it has one, a channel.
 * create adds the app version and, only while the application instance exists, the user id and
 * source. send echoes the record to logcat, then passes it to LogUtil's producer. One shared
 * instance is reached through getLogDataUtil.
 */
package com.priradex.kouyu.priradex_sdk.util.log;

import android.util.Log;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.util.AppInfosUtil;

/**
 * desc: 数据事件日志的实现，每个事件组装成DataMessage交给LogUtil写入文件。
 */
public class LogDataUtil implements LogDataInterface {
    private static final String TAG = "LogDataUtil";

    private LogDataUtil() {
    }

    /**
     * The holder class, and so the instance, is initialised only on the first call here, and JVM
     * class initialisation runs it once even under concurrent calls.
     */
    public static LogDataInterface getLogDataUtil() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final LogDataUtil INSTANCE = new LogDataUtil();
    }

    @Override
    public void dataMqttLogout(String classId) {
        send(create("mqtt_logout", classId));
    }

    @Override
    public void dataAgoraExit(String channelId) {
        send(create("agora_exit", channelId));
    }

    @Override
    public void dataAgoraRtcError(String channelId, int err) {
        // Only this event carries a code, so it is set after create and before sending; the other
        // events never set it.
        DataMessage dataMessage = create("agora_rtc_error", channelId);
        dataMessage.code = err;
        send(dataMessage);
    }

    @Override
    public void dataAgoraRtcRejoin(String channel) {
        send(create("agora_rtc_rejoin", channel));
    }

    @Override
    public void dataAppForeground() {
        // Foreground and background events belong to no class channel, so the channel is null.
        send(create("app_foreground", null));
    }

    @Override
    public void dataAppBackground() {
        send(create("app_background", null));
    }

    /**
     * The user id and source need the app context; without it the event is still written, with
     * those fields left out.
     */
    private DataMessage create(String event, String channel) {
        DataMessage dataMessage = new DataMessage(event);
        dataMessage.channel = channel;
        dataMessage.appVersion = AppInfosUtil.getVersionName();
        if (MyApplication.getInstance() != null) {
            dataMessage.uid = UserProfileManger.getInstance().getId();
            dataMessage.source = MyApplication.getSource();
        }
        return dataMessage;
    }

    private void send(DataMessage dataMessage) {
        Log.d(TAG, dataMessage.toString());
        LogUtil.sendDataMessageToProducer(dataMessage);
    }
}
