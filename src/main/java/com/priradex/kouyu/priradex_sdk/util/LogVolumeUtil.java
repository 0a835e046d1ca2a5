/*
 * Turns volume readings into comma-separated text for LogUtil's volume producer, using one lazily
 * created shared instance and a written-flag kept in UserProfileManger.
 */
package com.priradex.kouyu.priradex_sdk.util;

import com.priradex.kouyu.priradex_sdk.MyApplication;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

public class LogVolumeUtil {

    private static final String COMMA = ",";
    private final UserProfileManger mManger = UserProfileManger.getInstance();

    private LogVolumeUtil() {
    }

    public static LogVolumeUtil getLogVolumeUtil() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final LogVolumeUtil INSTANCE = new LogVolumeUtil();
    }

    /**
     * While the flag is false, one full record is sent and the flag is set; later calls send only
     * ",volume". For example, id "42" and volume 7 give "42,,S,,7", where S is getSource's value,
     * and then volume 9 gives ",9".
     */
    public void setVolume(String id, int volume){
        StringBuffer sb = new StringBuffer();
        if (mManger.getIsVolumeFileWrite()) {
            sb.append(COMMA).append(volume);
        } else {
            sb.append(id).append(COMMA)
                    .append(COMMA).append(MyApplication.getSource())
                    .append(COMMA).append(COMMA).append(volume);
            mManger.setIsVolumeFileWrite(true);
        }
        LogUtil.sendVolumeMessageToProducer(sb.toString());
    }

}
