/*
 * Scales a view about its centre, animating X and Y scale together over a fixed 300 ms, with an
 * optional listener that hears when the set runs and ends.
 */
package com.priradex.kouyu.priradex_sdk.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 动画工具。
 */
public class AnimationUtil {

    private static final long SCALE_DURATION = 300;

    /**
     * 以View中心为原点缩放，例如 0 到 1 放大显示，1 到 0 缩小隐藏。
     *
     * @param listener 可为空
     */
    public static void startScaleToBigAnimation(View view, float from, float to, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both axes run in one set with one duration and start, so the view keeps its shape while
        // it grows or shrinks.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        animatorSet.setDuration(SCALE_DURATION);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }
}
