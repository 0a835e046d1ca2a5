/*
 * Draws part of a rectangular outline as a progress stroke. buildOutline turns the view size,
 * stroke width and corner setting into one closed path and hands it to pathMeasure. onDraw then
 * cuts from that measure a segment whose length is the progress share of the whole. Size changes
 * and the setters that alter the geometry rebuild the path, while setColor and setProgress only
 * ask for a redraw.
 */
package com.priradex.kouyu.priradex_sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A stroke around the view's edge that grows clockwise from the top centre with the progress
 * (0 to 100), e.g. 25 covers the top-right quarter of the outline.
 */
public class SquareProgressBar extends View {
    /**
     * Used only when roundedCorners is set, and capped at half the rectangle's shorter side.
     */
    private static final float CORNER_RADIUS_DP = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path progressPath = new Path();
    /**
     * onDraw reads only this measure, so every change to the outline must be followed by setPath,
     * as each exit of buildOutline does.
     */
    private final PathMeasure pathMeasure = new PathMeasure();
    /**
     * A percentage, 0 until set, and kept within 0 to 100 by setProgress.
     */
    private double progress;
    private boolean roundedCorners;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FE3C4F"));
        // The stroke width is set before any outline exists, because buildOutline insets by half
        // of it.
        paint.setStrokeWidth(dp(3));
    }

    /**
     * A colour string such as "#FE3C4F".
     */
    public void setColor(String color) {
        paint.setColor(Color.parseColor(color));
        postInvalidate();
    }

    /**
     * Percent of the outline to draw; values outside 0..100 are clamped.
     */
    public void setProgress(double progress) {
        // 130 becomes 100 and -5 becomes 0. postInvalidate allows the call from a background
        // thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    /**
     * Stroke width in dp.
     */
    public void setWidth(int width) {
        paint.setStrokeWidth(dp(width));
        // A new width changes the inset, so the outline is rebuilt. Before layout the size is 0,
        // the path stays empty, and onSizeChanged builds it later.
        buildOutline(getWidth(), getHeight());
        postInvalidate();
    }

    /**
     * Rounded corners and line ends, or square ones.
     */
    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
        paint.setStrokeCap(roundedCorners ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStrokeJoin(roundedCorners ? Paint.Join.ROUND : Paint.Join.MITER);
        buildOutline(getWidth(), getHeight());
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildOutline(w, h);
    }

    /**
     * The outline is inset by half the stroke so the whole line stays inside the view, and starts
     * at the top centre so progress grows from there.
     */
    private void buildOutline(int w, int h) {
        outline.reset();
        float inset = paint.getStrokeWidth() / 2f;
        // For a 200 × 100 px view with a 6 px stroke, the inset is 3, giving a 194 × 94 rectangle
        // from (3, 3) to (197, 97).
        RectF r = new RectF(inset, inset, w - inset, h - inset);
        // A rectangle with no area leaves an empty path of length 0, so onDraw draws nothing.
        if (r.width() <= 0 || r.height() <= 0) {
            pathMeasure.setPath(outline, false);
            return;
        }
        // At density 2, dp(8) is 16 px. For a 194 × 94 rectangle the radius is min(16, 47) = 16,
        // while a 20 × 20 rectangle gets 10.
        float radius = roundedCorners ? Math.min(dp(CORNER_RADIUS_DP), Math.min(r.width(), r.height()) / 2f) : 0;
        // The path runs from the top centre, right along the top, down the right side, left along
        // the bottom, up the left side and back to the top centre, which is clockwise on screen.
        outline.moveTo(r.centerX(), r.top);
        outline.lineTo(r.right - radius, r.top);
        if (radius > 0) {
            // Angles grow clockwise in screen coordinates: a start of -90 with a sweep of 90 turns
            // from the top edge down into the right edge. Each arc starts where the previous line
            // ended, so no extra segment is added.
            outline.arcTo(new RectF(r.right - 2 * radius, r.top, r.right, r.top + 2 * radius), -90, 90);
        }
        outline.lineTo(r.right, r.bottom - radius);
        if (radius > 0) {
            outline.arcTo(new RectF(r.right - 2 * radius, r.bottom - 2 * radius, r.right, r.bottom), 0, 90);
        }
        outline.lineTo(r.left + radius, r.bottom);
        if (radius > 0) {
            outline.arcTo(new RectF(r.left, r.bottom - 2 * radius, r.left + 2 * radius, r.bottom), 90, 90);
        }
        outline.lineTo(r.left, r.top + radius);
        if (radius > 0) {
            outline.arcTo(new RectF(r.left, r.top, r.left + 2 * radius, r.top + 2 * radius), 180, 90);
        }
        outline.lineTo(r.centerX(), r.top);
        // The path already ends at its start, so the length measured without forcing it closed
        // covers the whole loop.
        pathMeasure.setPath(outline, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With square corners, 194 × 94 gives a length of 2 × (194 + 94) = 576. At 25 %, the
        // segment is 144 px: 97 px to the top-right corner, then 47 px down the right side.
        float length = pathMeasure.getLength();
        if (progress <= 0 || length <= 0) {
            return;
        }
        progressPath.reset();
        // Starting with a moveTo begins the segment at the top centre, not joined to any earlier
        // point.
        pathMeasure.getSegment(0, (float) (length * progress / 100), progressPath, true);
        canvas.drawPath(progressPath, paint);
    }

    /**
     * Unrounded, so stroke widths and radii may be fractional pixels.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
