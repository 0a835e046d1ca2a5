package com.priradex.kouyu.priradex_sdk.ui.AnimatorPath;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;

/**
 * Flies an earned star along a curved path onto the star counter: from where the star view
 * stands to the counter's star icon, shrinking on the way, then hides it and puts it back.
 */
public class AnimatorSet {
    private static final long DURATION = 800;

    private ImageView ivStar;
    private TextView tvStar;
    private ImageView ivStar2;
    /**
     * The view being moved by the running path animation.
     */
    private View movingView;
    private android.animation.AnimatorSet running;

    /**
     * @param ivStar  the star that flies
     * @param tvStar  the star count
     * @param ivStar2 the star icon beside the count, where the flight ends
     */
    public void init(Context context, ImageView ivStar, TextView tvStar, ImageView ivStar2) {
        this.ivStar = ivStar;
        this.tvStar = tvStar;
        this.ivStar2 = ivStar2;
    }

    /**
     * Starts the flight of view. propertyName names the setter the path drives ("fab" drives
     * setFab); the counter text is left to the caller.
     */
    public void startAnimatorPath(View view, String propertyName, TextView tvStar) {
        if (view == null) {
            view = ivStar;
        }
        if (view == null) {
            return;
        }
        // A star still flying lands at once, so the new one starts from the resting place.
        if (running != null && running.isRunning()) {
            running.end();
        }
        View target = ivStar2 != null ? ivStar2 : (tvStar != null ? tvStar : this.tvStar);
        PointF end = target == null ? new PointF(0, 0) : offsetTo(view, target);
        // The control point lifts the curve above both ends, so the star arcs over.
        PointF control = new PointF(end.x / 2f, Math.min(0, end.y) - view.getHeight());
        float endScale = target == null || view.getWidth() == 0 ? 0.3f
                : Math.min(1f, (float) target.getWidth() / view.getWidth());

        movingView = view;
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator pathAnimator = ObjectAnimator.ofObject(this, propertyName, new QuadEvaluator(control), new PointF(0, 0), end);
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, endScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, endScale));
        android.animation.AnimatorSet set = new android.animation.AnimatorSet();
        set.playTogether(pathAnimator, scale);
        set.setDuration(DURATION);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        final View flying = view;
        final View landing = target;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flying.setVisibility(View.INVISIBLE);
                flying.setTranslationX(0);
                flying.setTranslationY(0);
                flying.setScaleX(1f);
                flying.setScaleY(1f);
                if (landing != null) {
                    pulse(landing);
                }
            }
        });
        running = set;
        set.start();
    }

    /**
     * Setter driven by the path animator for the property name "fab".
     */
    @Keep
    public void setFab(PointF point) {
        if (movingView != null) {
            movingView.setTranslationX(point.x);
            movingView.setTranslationY(point.y);
        }
    }

    /**
     * How far view's centre must move to reach target's centre, in pixels.
     */
    private static PointF offsetTo(View view, View target) {
        int[] from = new int[2];
        int[] to = new int[2];
        view.getLocationInWindow(from);
        target.getLocationInWindow(to);
        float dx = (to[0] + target.getWidth() / 2f) - (from[0] + view.getWidth() / 2f);
        float dy = (to[1] + target.getHeight() / 2f) - (from[1] + view.getHeight() / 2f);
        // getLocationInWindow includes the current translation; measure from the resting place.
        return new PointF(dx + view.getTranslationX(), dy + view.getTranslationY());
    }

    /**
     * A short bounce of the icon the star lands on.
     */
    private static void pulse(View view) {
        ObjectAnimator bounce = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f));
        bounce.setDuration(300);
        bounce.start();
    }

    /**
     * A point on the quadratic Bezier curve from start through control to end.
     */
    private static class QuadEvaluator implements TypeEvaluator<PointF> {
        private final PointF control;

        QuadEvaluator(PointF control) {
            this.control = control;
        }

        @Override
        public PointF evaluate(float t, PointF start, PointF end) {
            float u = 1 - t;
            float x = u * u * start.x + 2 * u * t * control.x + t * t * end.x;
            float y = u * u * start.y + 2 * u * t * control.y + t * t * end.y;
            return new PointF(x, y);
        }
    }
}
