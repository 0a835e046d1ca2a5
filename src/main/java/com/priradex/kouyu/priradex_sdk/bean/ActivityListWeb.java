package com.priradex.kouyu.priradex_sdk.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Running activities; the activity itself is shown as a web page, so only the count is read.
 */
@Keep
public class ActivityListWeb extends BasePOJO {
    private List<Object> data;

    public List<Object> getData() {
        return data;
    }
}
