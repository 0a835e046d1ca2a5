package com.priradex.kouyu.priradex_sdk.entity;

/**
 * One user's entry in DataAgoraVolumeEntity.user.
 */
public class DataUserAgoraVolumeEntity {
    public int type;//角色
    public int volume;//音量
}
