package com.priradex.kouyu.priradex_sdk.ui.frgament;

import com.priradex.kouyu.priradex_sdk.Constant;

/**
 * 常见问题网页: the help page for problems in class (device, network, audio and video), served
 * beside the other embedded pages as embed/trouble.html.
 */
public class TroubleWebFragment extends BaseWebFragment {

    public TroubleWebFragment() {
    }

    @Override
    protected String getUrl() {
        // Same host and folder as the activity page, so it follows the server setting too.
        String activityUrl = Constant.getActivityUrl();
        return activityUrl.substring(0, activityUrl.lastIndexOf('/') + 1) + "trouble.html";
    }
}
