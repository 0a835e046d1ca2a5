/*
 * One volume sample: a total plus a per-user map keyed by string, null until set.
 */
package com.priradex.kouyu.priradex_sdk.entity;

import androidx.collection.ArrayMap;

public class DataAgoraVolumeEntity {
    public int totalVolume;
    public ArrayMap<String, DataUserAgoraVolumeEntity> user;
}
