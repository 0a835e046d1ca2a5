package com.priradex.kouyu.priradex_sdk.ui.view;

import com.priradex.kouyu.priradex_sdk.base.BaseView;
import com.priradex.kouyu.priradex_sdk.bean.FinishClass;
import com.priradex.kouyu.priradex_sdk.bean.WaitClass;

public interface ClassListView extends BaseView {
    /**
     * items is null when the response had no data.
     */
    void onClassListGot(WaitClass.DataBean items);

    void onFinishClassListGot(FinishClass.DataBean items, boolean hasMore);

    void onNetworkError();
}
