/*
 * Maintains the MQTT connection for one class through the Paho Android client, subscribing and
 * publishing on a topic named by the class id. init stores the class and user ids and builds the
 * client once, with a callback that forwards every arriving payload to MsgManager.receiveMsg. It
 * then rebuilds the connect options and calls startConnect. Automatic reconnect is off; instead
 * startConnect reruns after a lost connection, one second after a failed attempt via mqttHandler,
 * and when EventNetChanged reports the network back. disconnectMQTT sets a flag that makes later
 * startConnect calls return early until init runs again.
 */
package com.priradex.kouyu.priradex_sdk.msgManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNetChanged;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @描述 初始化MQTT的管理类，用来处理和服务器相关的操作
 */
public class MQTTMsgManager {
    private static final String TAG = "MQTTMsgManager";

    private static MQTTMsgManager instance;
    /* Mqtt服务器地址*/
    private String mHost;

    /* 消息的等级写定为1 */
    private int QOS = 1;
    private String mClientID;
    private Context mContext;
    private MqttAndroidClient client;
    private MqttConnectOptions options;
    private ScheduledExecutorService scheduler;
    private String classId;
    private String uid;
    private boolean isLastMqttUrl;
    /**
     * Set by disconnectMQTT and cleared by init; while true, startConnect does nothing, which
     * stops pending retries from reconnecting after the class ends.
     */
    private boolean isDisconnectMqtt = false;

    private MQTTMsgManager() {
    }

    public static MQTTMsgManager getInstance() {
        if (instance == null) {
            instance = new MQTTMsgManager();
        }
        return instance;
    }

    public void init(final Context context, final String uid, final String classId) {
        mContext = context;
        isDisconnectMqtt = false;
        this.uid = uid;
        this.classId = classId;
        registerEventBus();

        // The host comes from the mqtt.host system property, falling back to a built-in default
        // when the property is unset.
        mHost = System.getProperty("mqtt.host", "tcp://mqtt.sample-host.example:1883");
        // The client id is the local user id; if it is empty, init stops before any client is
        // built or connection attempted.
        mClientID = UserProfileManger.getInstance().getId();

        if (TextUtils.isEmpty(mHost) || TextUtils.isEmpty(mClientID)) {
            LogUtil.e(TAG, "[MQTT]host client username password maybe null ");
            return;
        }

        // The client and its callback are built only once; later init calls reuse them with the
        // new options and class id.
        if (client == null) {
            LogUtil.d(TAG, "[MQTT]client is null");
            client = new MqttAndroidClient(context, mHost, mClientID);
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    LogUtil.i(TAG, "connectComplete\t" + "reconnect:" + reconnect + "\tserverURI:" + serverURI);
                    if (reconnect) {
                        LogUtil.d(TAG, "[MQTT]reconnect----------" + serverURI);
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.e(TAG, "[MQTT]connectionLost----------:" + LogUtil.getStackTraceString(cause));
                    // A dropped connection is retried right away with the same options, since
                    // automatic reconnect is disabled below.
                    startConnect(false);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    LogUtil.w(TAG, "[MQTT]messageArrived\t" + "topic:" + topic);
                    // Payloads are forwarded as strings tagged TYPE_MQTT; duplicate filtering and
                    // dispatch happen in DealMsgManager.
                    MsgManager.getInstance().receiveMsg(MsgManager.TYPE_MQTT, message.toString());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    LogUtil.i(TAG, "[MQTT]deliveryComplete---------" + token.isComplete());
                }
            });
        }

        options = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions across connects, which is why
        // onSuccess subscribes again after every successful connect.
        options.setCleanSession(true);
        options.setUserName(null);
        options.setPassword(null);
        // 10-second connect timeout and 60-second keep-alive.
        options.setConnectionTimeout(10);
        options.setKeepAliveInterval(60);
        options.setAutomaticReconnect(false);
        startConnect(false);
    }


    private void registerEventBus() {
        EventBus.getDefault();
    }

    private Handler mqttHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.i(TAG,"handleMessage\t"+"receive mqtt message:");
            startConnect(true);
        }
    };

    /**
     * The argument is only logged; every call connects to the same mHost with the current options.
     */
    private void startConnect(final boolean isChangeServerUrl) {
        LogUtil.i(TAG,"startConnect\t"+"isChangeServerUrl:"+isChangeServerUrl);
        if(isDisconnectMqtt){
            return;
        }
        try {
            LogUtil.i(TAG,"startConnect\t"+"options.isCleanSession():"+options.isCleanSession());
            // connect is asynchronous and the listener runs later with the outcome; an
            // MqttException thrown synchronously is logged and schedules no retry.
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    //连接成功时输出该地址
                    if (mHost.startsWith("tcp://")) {
                        String saveHostWithoutTCP = mHost.substring(6);
                        LogUtil.i(TAG,"onSuccess\t"+"saveHostWithoutTCP:"+saveHostWithoutTCP);
                    }
                    LogUtil.d(TAG,"[MQTT]connect onSuccess");
                    // Up to 100 messages published while disconnected are held in memory only;
                    // with oldest-deletion off, Paho rejects further publishes once the buffer is
                    // full.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    client.setBufferOpts(disconnectedBufferOptions);
                    subscribeToTopic();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.e(TAG,"[MQTT]connect failure:"+LogUtil.getStackTraceString(exception));
                    LogUtil.i(TAG,"onFailure\t"+"isLastMqttUrl:"+isLastMqttUrl);
                    // Retries after 1000 ms through mqttHandler, which calls startConnect(true);
                    // this repeats every second until a connect succeeds or disconnectMQTT sets
                    // the stop flag.
                    mqttHandler.sendEmptyMessageDelayed(0,1000);
                    isLastMqttUrl = false;
                }
            });
        } catch (MqttException e) {
            LogUtil.e(TAG,"[MQTT]startConnect:"+LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    private void subscribeToTopic() {
        try {
            if (client == null) {
                LogUtil.e(TAG,"subscribeToTopic client is null");
                return;
            }
            // The topic is the raw class id at QoS 1. A failure is only logged, leaving the
            // connection up but without incoming messages.
            client.subscribe(classId, QOS, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    LogUtil.i(TAG,"[MQTT SUBSCRIBE]mqtt channel subscribe success");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.e(TAG,"[MQTT SUBSCRIBE]mqtt channel subscribe fail reason :" + (exception == null ? "" : LogUtil.getStackTraceString(exception)));
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG,"[MQTT]subscribeToTopic:"+LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Publish / send a message to an mqtt topic
     *
     * @param content
     */
    public void sendMessage(String content) {
        // A missing client, empty content or a disconnected client drops the message without
        // error, so nothing from here reaches the disconnected buffer.
        if (client == null || TextUtils.isEmpty(content)) {
            return;
        }
        if (!isAlreadyConnected()) {
            return;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android. The message goes
        // to the same classId topic this client subscribes to, so under MQTT 3.1.1 the broker also
        // delivers it back here.
        MqttMessage message = new MqttMessage(content.getBytes());
        message.setQos(QOS);
        try {
            client.publish(classId, message);
        } catch (MqttException e) {
            LogUtil.e(TAG,"[MQTT]sendMessage:"+LogUtil.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * 判断mqtt服务器连接是否可用
     *
     * @return
     */
    public boolean isAlreadyConnected() {
        // Any exception from isConnected is treated as not connected.
        boolean isConnect = false;
        if (client != null) {
            try {
                isConnect = client.isConnected();
            } catch (Exception e) {
                LogUtil.e(TAG,"[MQTT]isAlreadyConnected:"+LogUtil.getStackTraceString(e));
                e.printStackTrace();
                return false;
            }
            return isConnect;
        }
        return false;
    }

    /**
     * 关闭mqtt服务连接
     */
    public void disconnectMQTT() {
        isDisconnectMqtt = true;
        try {
            if (client != null) {
                // Without a class id or uid nothing is unsubscribed or closed, although the stop
                // flag above is already set.
                if (TextUtils.isEmpty(classId) || TextUtils.isEmpty(uid)) {
                    LogUtil.e(TAG,"[MQTT]TextUtils.isEmpty(classId)|| TextUtils.isEmpty(uid) is null");
                    return;
                }
                String subChannelTopic = classId;
                LogUtil.i(TAG,"disconnectMQTT\t"+"subChannelTopic:"+subChannelTopic);
                // Teardown happens only while connected; otherwise the client and singleton stay
                // as they are. Nulling instance makes the next getInstance build a fresh manager.
                if (client != null && client.isConnected()) {
                    client.unsubscribe(subChannelTopic);
                    client.close();
                    client.disconnect();
                    client.unregisterResources();
                    instance = null;
                    client = null;
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
            LogUtil.e(TAG,"[MQTT]disconnectMqtt:"+LogUtil.getStackTraceString(e));
        }
    }


    //EventBus处理监听网络状态的消息
    @Subscribe
    public void onEvent(EventNetChanged event) {
        LogUtil.i(TAG,"Method onEvent EventNetChanged");
        // Network recovery triggers a fresh connect; a loss is only logged, since connectionLost
        // already drives retries.
        if (event.isNetworkConnected) {
            LogUtil.d(TAG,"[上课界面]收到网络恢复正常的消息");
            startConnect(false);
        } else {
            LogUtil.d(TAG,"[上课界面]收到网络异常的消息");
        }
    }
}
