/*
 * Filters incoming class messages for duplicates and dispatches each one by its JSON type to the
 * UI layer. dealMsg runs the duplicate check on the caller's thread, against a synchronized set of
 * uuids. It then posts dealReceiveMessage onto the main looper, which parses the payload with Gson
 * into a class for its type. That object is posted on EventBus, or on RxBus for whiteboard
 * drawing. The static lesoonType suppresses repeated mode switches, and reset clears both it and
 * the uuid set between classes.
 */
package com.priradex.kouyu.priradex_sdk.msgManager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventExitClass;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventListen;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMedia;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMessageRev;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventNorml;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventSpeakTime;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventStar;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventTurnPage;
import com.priradex.kouyu.priradex_sdk.msgManager.message.ListenMsg;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgChatText;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgExitClass;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgHead;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgMedia;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgSpeakTime;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgStar;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgTurnPage;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawText;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardDrawline;
import com.priradex.kouyu.priradex_sdk.msgManager.message.MsgWhiteboardErasure;
import com.priradex.kouyu.priradex_sdk.msgManager.message.NormalMsg;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.Events;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.RxBus;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * @描述 负责把收到的消息 转换 发送出去
 *
 * <p> 推送消息的类型：
 * type: practice --------- 陪练模式
 * type: listen ------------ 听讲模式
 * type: turn_page -------- 翻页
 * type: paint_clear -----清屏
 * type: paint_line ------画线段
 * type: paint_text ------写文字
 * type: finish_class ----课程结束
 */

public class DealMsgManager {

    /**
     * @描述 当前课程的类型 0代表初始化值，1代表陪练用，2代表听讲用
     */
    public static int lesoonType = 0;
    private static final String TAG = "DealMsgManager";
    private static DealMsgManager instance;

    /**
     * Bound to the main looper, so message handling and the lesoonType writes happen on the UI
     * thread even when dealMsg is called from a network callback thread.
     */
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    private Gson gson = new Gson();
    //这里的msgKeys设置成可以多线程操作的用同步锁的方法
    private Set<String> msgKeys = Collections.synchronizedSet(new HashSet<String>());

    private DealMsgManager() {
    }

    public static DealMsgManager getInstance() {
        if (instance == null) {
            instance = new DealMsgManager();
        }
        return instance;
    }

    /**
     * @param type    添加消息的模块
     * @param msgJson 消息详情
     * @描述 放到主线程中处理消息
     */
    public void dealMsg(int type, final String msgJson, final String teacherId, final String otherId) {
        // The type argument only appears in this log; dispatch depends solely on the type field
        // inside msgJson.
        LogUtil.w(TAG, "[声网-视频]dealMsg\t" + "type:" + type + "\tmsgJson:" + msgJson + "\tteacherId:" + teacherId + "\totherId:" + otherId);

        // The uuid check runs synchronously here, before the post, so two copies arriving back to
        // back are filtered in arrival order and only the first is queued.
        if (dealDuplicateMsg(msgJson)) {
            LogUtil.w(TAG, "不是重复的消息");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.w(TAG, "当前线程的名字:\t" + Thread.currentThread().getName());
                    dealReceiveMessage(msgJson, teacherId, otherId);
                }
            });
        } else {
            LogUtil.w(TAG, "[声网-视频]重复的消息过虑掉");
        }
    }

    /**
     * @param str 消息详情
     * @描述 将重复的消息部进入消息处理队列中
     */
    private Boolean dealDuplicateMsg(String str) {
        // Null or empty input returns false, so such a message is never dispatched.
        if (!TextUtils.isEmpty(str)) {
            MsgHead head = gson.fromJson(str, MsgHead.class);
            // For messages whose sender is the local user id, only chat text (TYPE_MESSAGE_ME) can
            // pass; for example, a turn_page sent under the user's own id is always dropped.
            if (head.sender.equals(UserProfileManger.getInstance().getId())) {
                if ("TYPE_MESSAGE_ME".equals(head.type)) {
                    // The first sighting of a uuid records it and returns true. A second sighting
                    // is dropped and also removes the uuid, so after a pair the set no longer
                    // holds it. Example: uuid A arrives twice, the first copy is dispatched, the
                    // second is dropped, and a third copy would count as new again.
                    if (!msgKeys.contains(head.uuid)) {
                        msgKeys.add(head.uuid);
                        return true;
                    } else {
                        LogUtil.w(TAG, "remove same msg " + head.uuid);
                        msgKeys.remove(head.uuid);
                    }
                }
            } else {
                // The same record-then-drop rule applies to messages from any other sender,
                // whatever their type.
                if (!msgKeys.contains(head.uuid)) {
                    msgKeys.add(head.uuid);
                    return true;
                } else {
                    LogUtil.w(TAG, "remove same msg " + head.uuid);
                    msgKeys.remove(head.uuid);
                }
            }
        }
        return false;
    }

    /**
     * @param receiveMsg 消息的内容
     * @描述 处理传过来的消息
     */
    public void dealReceiveMessage(String receiveMsg, String teacherId, String otherId) {
        // The payload is parsed twice: once here for the header, then again below into the
        // concrete class for its type.
        MsgHead head = gson.fromJson(receiveMsg, MsgHead.class);
        String sender =  head.sender;
        LogUtil.w(TAG, receiveMsg);

        // Messages without a type field are ignored.
        if (head.type == null) {
            return;
        }
        switch (head.type) {
            /**
             * 处理收到的 chat文字消息并展示出来
             */
            case "TYPE_MESSAGE_ME":
                MsgChatText textMsg = gson.fromJson(receiveMsg, MsgChatText.class);
                EventBus.getDefault().post(new EventMessageRev(textMsg));
                LogUtil.w(TAG, "[声网-视频][消息]收到发送的文本消息");
                break;

            /**
             * 处理收到的 陪练消息
             */
            case "practice":
                // While already in practice mode, further practice messages are ignored, so only a
                // switch from 0 or 2 posts EventNorml. Example: practice, practice, listen,
                // practice posts EventNorml, nothing, EventListen, EventNorml.
                if (lesoonType == 1) {
                    return;
                }
                lesoonType = 1;
                NormalMsg msgNorml = gson.fromJson(receiveMsg, NormalMsg.class);
                EventBus.getDefault().post(new EventNorml(msgNorml));
                LogUtil.w("PriraDex", "[消息]陪练模式");
                break;
            /**
             * 处理收到的 结束课程消息
             */
            case "finish_class":
                MsgExitClass msgExitClass = gson.fromJson(receiveMsg, MsgExitClass.class);
                EventBus.getDefault().post(new EventExitClass(msgExitClass));
                LogUtil.w("PriraDex", "[消息]结束课程");
                break;

            /**
             * 处理收到的 听讲消息
             */
            case "listen":
                ListenMsg msgListen = gson.fromJson(receiveMsg, ListenMsg.class);
                // The same guard applies to listen mode, value 2.
                if (lesoonType == 2) {
                    return;
                }
                lesoonType = 2;
                EventBus.getDefault().post(new EventListen(msgListen));
                LogUtil.w("PriraDex", "[消息]听讲模式");
                break;

            /**
             * 处理收到的 清屏消息
             */
            case "paint_clear":
                LogUtil.w("PriraDex", "[消息]收到清屏的消息");
                MsgWhiteboardErasure msgWhiteboardErasure = gson.fromJson(receiveMsg, MsgWhiteboardErasure.class);
                // Whiteboard messages travel on RxBus instead of EventBus, tagged with
                // Events.TYPE_MESSAGE and a per-action code.
                RxBus.getInstance().send(Events.TYPE_MESSAGE, Events.CODE_WHITEBOARD_ERASURE, msgWhiteboardErasure);
                break;
            /**
             * 处理收到的 更新时长消息
             */
            case "speaking_time":
                MsgSpeakTime msgSt = gson.fromJson(receiveMsg, MsgSpeakTime.class);
                EventBus.getDefault().post(new EventSpeakTime(msgSt));
                break;
            /**
             * 处理收到的 课程音视频处理
             */
            case "class_media":
                MsgMedia msgMd = gson.fromJson(receiveMsg, MsgMedia.class);
                EventBus.getDefault().post(new EventMedia(msgMd));
                LogUtil.w("PriraDex", "[消息]音视频控制");
                break;

            /**
             * 处理收到的 翻页消息
             */
            case "turn_page":
                LogUtil.w("PriraDex", "[消息]收到翻页的消息");
                MsgTurnPage msgTurnPage = gson.fromJson(receiveMsg, MsgTurnPage.class);
                // A page turn is applied only when sent by the teacherId handed in from
                // MsgManager; turns from other senders are parsed and discarded.
                if (sender.equals(teacherId)) {
                    LogUtil.w("PriraDex", "[声网-视频][消息]收到老师翻页的消息--当前的页数是:" + msgTurnPage.data.page);
                    EventBus.getDefault().post(new EventTurnPage(msgTurnPage.data.page));
                }
                break;

            /**
             * 处理收到的 点赞消息
             */
            case "like":
                // 老师点赞消息收取并处理
                LogUtil.w("PriraDex", "[消息]老师点赞");
                MsgStar msgStar = gson.fromJson(receiveMsg, MsgStar.class);
                EventBus.getDefault().post(new EventStar(msgStar));
                break;

            /**
             * 接收老师端发来的画线的数据
             */
            case "paint_line":
                LogUtil.w("PriraDex", "[消息]收到画笔的消息");
                MsgWhiteboardDrawline msgWhiteboardDrawline = gson.fromJson(receiveMsg, MsgWhiteboardDrawline.class);
                RxBus.getInstance().send(Events.TYPE_MESSAGE, Events.CODE_WHITEBOARD_DRAW_LINE, msgWhiteboardDrawline);
                break;

            /**
             * 接收老师端发来的写字的数据
             */
            case "paint_text":
                LogUtil.w("PriraDex", "[消息]收到写文字的消息");
                MsgWhiteboardDrawText msgWhiteboardWriteText = gson.fromJson(receiveMsg, MsgWhiteboardDrawText.class);
                RxBus.getInstance().send(Events.TYPE_MESSAGE, Events.CODE_WHITEBOARD_TEXT, msgWhiteboardWriteText);
                break;
            // Unknown types are silently dropped.
            default:
                break;
        }
    }

    /**
     * @描述 释放相关的资源
     */
    public void reset() {
        LogUtil.w(TAG, "[声网-视频]dealManager reset");
        // Clearing the uuids and returning lesoonType to 0 lets the next class dispatch its first
        // practice or listen message again.
        msgKeys.clear();
        lesoonType = 0;
    }
}
