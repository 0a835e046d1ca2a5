/*
 * Fronts the two message channels. init starts the MQTT manager and the RTM manager for one class,
 * and sendMsg publishes each outgoing message on both. receiveMsg hands every incoming payload to
 * DealMsgManager, together with the teacher and other ids stored by init. reset disconnects both
 * channels and clears DealMsgManager's state.
 */
package com.priradex.kouyu.priradex_sdk.msgManager;

import android.content.Context;

import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

public class MsgManager {
    private static final String TAG = "MsgManager";

    private static MsgManager instance;

    public static final int TYPE_MQTT = 1;
    public static final int TYPE_RTM = 3;

    /**
     * Both flags are final and true, so init always starts both channels.
     */
    private final boolean MQTTEnanble = true;
    private final boolean AgoraRtmEnable = true;

    private MQTTMsgManager mqttMsgManager;

    private AgoraRtmManager agoraRtmManager;

    private String classId;
    private String teacherId;
    private String otherId;

    private MsgManager() {
        mqttMsgManager = MQTTMsgManager.getInstance();
        agoraRtmManager = AgoraRtmManager.getInstance();
    }

    public static MsgManager getInstance() {
        if (instance == null) {
            instance = new MsgManager();
        }
        return instance;
    }

    public void init(final Context context, final String classId, final String teacherId, final String otherId, final String uid) {
        LogUtil.i("init","init\t"+"msgManager");
        LogUtil.w(TAG, "init\t" + "classId:" + classId + "\tteacherId:" + teacherId + "uid:" + uid);
        this.classId = classId;
        this.teacherId = teacherId;
        this.otherId = otherId;

        LogUtil.d(TAG,"init\t"+"MQTTEnable:"+MQTTEnanble+"\tAgoraRtmEnable:"+AgoraRtmEnable);
        if (MQTTEnanble) mqttMsgManager.init(context, uid, classId);
        if (AgoraRtmEnable) agoraRtmManager.init(context, classId);
    }

    public void receiveMsg(int type, String msg) {
        // The type is passed on, but DealMsgManager only logs it; teacherId and otherId are null
        // until init runs.
        DealMsgManager.getInstance().dealMsg(type, msg, teacherId, otherId);
    }

    public void sendMsg(final String msg) {
        mqttMsgManager.sendMessage(msg);
        agoraRtmManager.sendMessage(msg);
    }

    public void reset() {
        LogUtil.d(TAG,"reset" + "释放资源");
        LogUtil.getDataUtil().dataMqttLogout(classId);
        mqttMsgManager.disconnectMQTT();
        agoraRtmManager.disconnectSig();
        DealMsgManager.getInstance().reset();
    }
}
