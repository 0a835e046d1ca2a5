/*
 * Declares the single callback through which the avatar screen receives the uploaded avatar's
 * data.
 */
package com.priradex.kouyu.priradex_sdk.ui.view;

import com.priradex.kouyu.priradex_sdk.base.BaseView;
import com.priradex.kouyu.priradex_sdk.bean.AvatarInfo;

public interface AvatarSettingView extends BaseView {
    /**
     * The uploaded avatar.
     */
    void setData(AvatarInfo data);
}
