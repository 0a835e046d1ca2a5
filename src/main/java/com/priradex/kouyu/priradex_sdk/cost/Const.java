/*
 * Int codes 1 to 3 naming the picture, video and audio media types.
 */
package com.priradex.kouyu.priradex_sdk.cost;

public class Const {
    public class McwType{
        public static final int PICTURE = 1;
        public static final int VIDEO = 2;
        public static final int AUDIO = 3;
    }
}
