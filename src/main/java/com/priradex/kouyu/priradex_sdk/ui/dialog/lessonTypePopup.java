/*
 * A BasePopupWindow that shows a title and a description parsed from one "title:description"
 * string. On show it unfolds horizontally from its right edge, and on dismiss it folds back the
 * same way.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.priradex.kouyu.priradex_sdk.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * 课程类型说明弹窗
 */

public class lessonTypePopup extends BasePopupWindow {
    private final TextView textView;
    private final TextView title;

    public lessonTypePopup(Context context) {
        super(context);

        // setText relies on these two final references, which are looked up once here.
        textView = getContentView().findViewById(R.id.tv_desc);
        title = getContentView().findViewById(R.id.title);

    }

    @Override
    protected Animation onCreateShowAnimation() {
        // X scales from 0 to 1 while Y stays at 1, with the pivot at full width and half height,
        // so the popup opens leftward from the middle of its right edge.
        return createScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,1f,0.5f);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return createScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,1f,0.5f);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.popup_demo);
    }


    public lessonTypePopup setText(CharSequence content) {
        String msg = String.valueOf(content);
        // "A:B" puts A in the title and B in the text; any part after a second colon is dropped,
        // and input with no colon gives a one-element array, so index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] msgArray = msg.split(":");
        title.setText(msgArray[0]);
        textView.setText(msgArray[1]);
        return this;
    }

    Animation createScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        // Both the show and the dismiss animation last 500 ms.
        scaleAnimation.setDuration(500);
        return scaleAnimation;
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }
}
