/*
 * Integer codes for the live engines; RTCBaseVideoManger.type defaults to AGORA.
 */
package com.priradex.kouyu.priradex_sdk.ui.Rtc;

public class RTCVideoMangerType {
    //声网直播
    public static int AGORA = 0x01;
    //即构直播
    public static int ZEGO = 0x02;
    public static int LIVE = 0x03;

}
