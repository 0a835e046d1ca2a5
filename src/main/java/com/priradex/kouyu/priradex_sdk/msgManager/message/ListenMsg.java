package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "listen": the teacher switched the class to listening mode. It carries no data.
 */
public class ListenMsg extends MsgHead {
}
