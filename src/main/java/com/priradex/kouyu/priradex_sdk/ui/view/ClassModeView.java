package com.priradex.kouyu.priradex_sdk.ui.view;

import com.priradex.kouyu.priradex_sdk.base.BaseView;

/**
 * The in-class page; answers the class status check made when the teacher is late.
 */
public interface ClassModeView extends BaseView {
    void showCancelDialog();

    void showNetError();

    void showTeacherHasIn();
}
