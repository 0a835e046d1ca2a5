/*
 * Event object carried on RxBus: type decides which subscribers receive it, code tells them what
 * happened, and content holds an untyped payload. RxBus.send fills all three fields, while
 * debounceSend fills only code and content.
 */
package com.priradex.kouyu.priradex_sdk.msgManager.rxjava;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Events<T> {

    /**
     * Type values that RxBus.subscribe matches exactly; an event whose type is left at 0 reaches
     * no type-filtered subscriber.
     */
    public static final int TYPE_MESSAGE = 1;//消息
    public static final int TYPE_VIEW = 2;//view操作
    public static final int TYPE_STATUS = 3;//状态
    public static final int TYPE_VIDEO = 4;//视频回调
    public static final int TYPE_H5_MESSAGE = 5;

    /**
     * Source-only marker on int parameters that take a TYPE_ value; it is dropped at compile time
     * and checks nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
    }

    /**
     * Code values grouped by hundreds; the bus itself never reads code and only carries it to
     * subscribers.
     */
    public static final int CODE_DRAW_LINE_MODE = 201;
    public static final int CODE_REFRESH = 202;
    public static final int CODE_AWARDS_INIT = 203;
    public static final int CODE_DRAW_CHANGED = 204;

    public static final int CODE_LOGOUT = 301;
    public static final int CODE_DOWNLOAD_PROGRESS = 302;
    public static final int CODE_NETWORK_CHANGED = 303;
    public static final int CODE_CLICK_ENTER_CLASS = 304;
    public static final int CODE_KEY_HOME = 305;//全屏页面点击home键
    public static final int CODE_KEY_TRANSLATE = 306;//全屏页面点击translate键
    public static final int CODE_WHITEBOARD_DRAW_LINE = 106;//画线
    public static final int CODE_WHITEBOARD_TEXT = 107;//文本
    public static final int CODE_WHITEBOARD_ERASURE = 108;//擦除
    public static final int CODE_FUNCTION_CONTROL = 110;//功能设置
    public static final int CODE_WHITEBOARD_TURN_PAGE = 109;//翻页
    public static final int CODE_WHITEBOARD_ERASURE_ME = 111;

    public static final int CODE_VIDEO_LOGIN_SUCCESS = 400;
    public static final int CODE_VIDEO_INIT = 401;
    public static final int CODE_JOINING_CHANNEL = 402;
    public static final int CODE_JOIN_CHANNEL_SUCCESS = 403;
    public static final int CODE_USER_MUTE_VIDEO = 404;
    public static final int CODE_USER_JOINED = 405;
    public static final int CODE_USER_LEAVE = 406;
    public static final int CODE_SWITCH_XML = 407;
    public static final int CODE_CLOSE_KEYBOARD = 408;//关闭软键盘
    public static final int CODE_EXSIT = 409;//退出

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {
    }

    public int code;
    public int type;
    public T content;


    /**
     * Builds an event holding only content; code and type stay 0, and nothing is sent.
     */
    public static <O> Events<O> setContent(O content) {
        Events<O> event = new Events<>();
        event.content = content;
        return event;
    }

    /**
     * Casts content to whatever type the caller assigns the result to; the cast is unchecked, so a
     * wrong type fails with ClassCastException at the caller.
     */
    public <T> T getContent() {
        return (T) content;
    }
}
