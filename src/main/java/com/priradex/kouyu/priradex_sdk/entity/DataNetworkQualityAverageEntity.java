/*
 * Three plain int fields, type, tx and rx quality, defaulting to 0.
 */
package com.priradex.kouyu.priradex_sdk.entity;

public class DataNetworkQualityAverageEntity {
    public int type;
    public int tx_quality;
    public int rx_quality;
}
