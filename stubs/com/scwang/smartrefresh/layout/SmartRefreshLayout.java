// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which no
// registry here serves. A FrameLayout used in XML around one scrolling child. Pulling the child
// down by touch while it cannot scroll further up drags it (damped) and shows a spinning header;
// letting go past the threshold keeps the header showing and calls OnRefreshListener.onRefresh,
// until finishRefresh() slides everything back. A shorter pull just springs back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Only pull-down refresh is handled in this stub. The library's layout also offers pull-up
 * load-more, nested scrolling, and a header that can be replaced through setRefreshHeader; none of
 * these exist here.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIM_MS = 250;

    private final int mTouchSlop;
    private final int mHeaderHeight;
    private final ProgressBar mHeader;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;
    private float mOffset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header here is a bare indeterminate ProgressBar at a fixed size. The library's
        // header is a replaceable view with its own pull and release states.
        mHeader = new ProgressBar(context);
        mHeader.setIndeterminate(true);
        mHeader.setVisibility(INVISIBLE);
        int size = mHeaderHeight * 2 / 3;
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(mHeader, 0, lp);
        mHeader.setTranslationY(-mHeaderHeight);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        moveTo(0);
        return this;
    }

    /** The child the layout wraps: the last one added from XML (the header is added first). */
    private View content() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /** Whether the content, or a child of it under the finger, can still scroll up. */
    private boolean contentCanScrollUp(float x, float y) {
        View content = content();
        return content != null && canScrollUp(content, x - content.getLeft(), y - content.getTop());
    }

    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScrollUp(child, cx, cy);
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mDownY > mTouchSlop && !contentCanScrollUp(ev.getX(), ev.getY())) {
                    mDragging = true;
                    mDownY = ev.getY();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || content() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch (e.g. an empty list): start tracking here.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && ev.getY() - mDownY > mTouchSlop && !contentCanScrollUp(ev.getX(), ev.getY())) {
                    mDragging = true;
                    mDownY = ev.getY();
                }
                if (mDragging) {
                    setOffset(Math.max(0, (ev.getY() - mDownY) * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = mDragging && mOffset >= mHeaderHeight
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mDragging = false;
                if (pulled) {
                    mRefreshing = true;
                    moveTo(mHeaderHeight);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        View content = content();
        content.animate().cancel();
        mHeader.animate().cancel();
        content.setTranslationY(offset);
        mHeader.setTranslationY(offset - mHeaderHeight + (mHeaderHeight - mHeader.getLayoutParams().height) / 2f);
        mHeader.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    private void moveTo(final float offset) {
        View content = content();
        mOffset = offset;
        if (content == null) {
            return;
        }
        content.animate().translationY(offset).setDuration(ANIM_MS).start();
        mHeader.animate()
                .translationY(offset - mHeaderHeight + (mHeaderHeight - mHeader.getLayoutParams().height) / 2f)
                .setDuration(ANIM_MS)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (mOffset == 0) {
                            mHeader.setVisibility(INVISIBLE);
                        }
                    }
                })
                .start();
        if (offset > 0) {
            mHeader.setVisibility(VISIBLE);
        }
    }
}
