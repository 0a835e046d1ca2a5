package com.priradex.kouyu.priradex_sdk.msgManager.message;

/**
 * type "practice": the teacher switched the class to practice mode. It carries no data.
 */
public class NormalMsg extends MsgHead {
}
