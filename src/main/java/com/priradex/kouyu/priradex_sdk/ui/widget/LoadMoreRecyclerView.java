package com.priradex.kouyu.priradex_sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks for more items when it is scrolled to its end, or dragged further once
 * it is there. It asks at most once per touch gesture; the listener decides whether a load is
 * already running.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean askedThisGesture;

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a forward scroll that has just hit the end counts.
                if ((isHorizontal() ? dx : dy) > 0 && !canScrollForward()) {
                    askLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Watches every touch, since a child may take the down event before the list intercepts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                askedThisGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger moving toward the start pulls the content toward the end.
                float pull = isHorizontal() ? lastX - ev.getX() : lastY - ev.getY();
                if (pull > touchSlop && !canScrollForward()) {
                    askLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void askLoadMore() {
        if (askedThisGesture || loadMoreListener == null || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }
        askedThisGesture = true;
        loadMoreListener.onLoadMore();
    }

    private boolean isHorizontal() {
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager != null && layoutManager.canScrollHorizontally();
    }

    private boolean canScrollForward() {
        return isHorizontal() ? canScrollHorizontally(1) : canScrollVertically(1);
    }
}
