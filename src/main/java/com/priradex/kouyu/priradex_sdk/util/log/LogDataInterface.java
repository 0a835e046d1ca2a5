package com.priradex.kouyu.priradex_sdk.util.log;

/**
 * desc: 数据事件日志，每个方法记录一个事件，写入数据事件日志文件。
 */
public interface LogDataInterface {

    /**
     * 退出课堂消息通道
     */
    void dataMqttLogout(String classId);

    /**
     * 离开音视频频道
     */
    void dataAgoraExit(String channelId);

    /**
     * 音视频引擎报错
     */
    void dataAgoraRtcError(String channelId, int err);

    /**
     * 重新加入音视频频道
     */
    void dataAgoraRtcRejoin(String channel);

    /**
     * app回到前台
     */
    void dataAppForeground();

    /**
     * app进入后台
     */
    void dataAppBackground();
}
