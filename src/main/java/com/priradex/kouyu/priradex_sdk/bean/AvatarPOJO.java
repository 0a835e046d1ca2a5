/*
 * Reply to uploadAvatar: BasePOJO status plus an AvatarInfo in data.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

@Keep
public class AvatarPOJO extends BasePOJO {
    public AvatarInfo data;
}
