/*
 * Four plain int fields, type, quality, delay and loss, defaulting to 0.
 */
package com.priradex.kouyu.priradex_sdk.entity;

public class DataAudioQualityAverageEntity {
    public int type;
    public int quality;
    public int delay;
    public int lost;

}
