package com.priradex.kouyu.priradex_sdk.ui.frgament;

import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 星星排行榜网页: the star ranking page for the logged-in student, whose token is passed in the
 * page URL's Authorization parameter.
 */
public class StarRankWebFragment extends BaseWebFragment {

    public StarRankWebFragment() {
    }

    @Override
    protected String getUrl() {
        String token = UserProfileManger.getInstance().getToken();
        try {
            // The token holds a space after its type, so it is encoded for the query string.
            token = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Constant.getStarRankUrl() + token;
    }
}
