package com.priradex.kouyu.priradex_sdk.util;

import android.app.Activity;

/**
 * Activity状态检查。
 */
public class ActivityValidateUtil {

    /**
     * 界面是否还可用：不为空、没有在关闭、没有被销毁。
     * BaseActivity.onStart uses it before dismissing a dialog that was shown while it was in the
     * background.
     */
    public static boolean isValideta(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
