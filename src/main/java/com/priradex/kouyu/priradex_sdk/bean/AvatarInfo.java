/*
 * Holds the avatar string found in the data part of AvatarPOJO.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class AvatarInfo {
    public String avatar;
}
