/*
 * A RecyclerView that acts as a one-page-at-a-time horizontal pager. A horizontal
 * LinearLayoutManager with a PagerSnapHelper snaps scrolling to single pages; when scrolling goes
 * idle, the first visible position becomes currentPage and goes to the selected listener. While
 * scrolling, the page change listener gets the page being moved toward and the fraction of a page
 * width covered. scrollToPosition and smoothScrollToPosition set currentPage and notify the
 * selected listener at once, without waiting for the move.
 */
package com.priradex.kouyu.priradex_sdk.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ViewPagerRecyclerView extends RecyclerView {

    private static final String TAG = "ViewPagerRecyclerView";
    onPagerSelectedListener listener;
    onPageChangeListener onPageChangeListener;
    /**
     * Page being scrolled toward: the first visible one when moving back, the last visible one
     * when moving forward; -1 until the first scroll.
     */
    private int mSelectingPosition = -1;
    private boolean hasSelected = true;
    /**
     * 0 means no direction has been chosen yet; the first onScrolled after a state change sets it
     * to -1 or 1.
     */
    private int direction = 0;
    private int currentPage = 0;

    public interface onPagerSelectedListener {
        void onPagerSelected(int position);
    }

    public interface onPageChangeListener {
        void onPageChange(int position, float positionOffset);
    }

    public ViewPagerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
            }

            @Override
            public boolean canScrollHorizontally() {
                // Returning false stops touch drags from scrolling the list horizontally.
                return false;
            }
        };
        setLayoutManager(linearLayoutManager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(this);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    currentPage=position;
                    if (listener != null){
                        listener.onPagerSelected(position);
                    }
                }
                // Runs on every state change, not only on idle, so each new drag or settle phase
                // picks its direction again in onScrolled.
                direction = 0;
                hasSelected = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onPageChangeListener != null) {
                    // The layout manager refuses horizontal scrolls, so computeHorizontalScrollOffset
                    // is always 0; the offset is taken from the first visible page instead.
                    int first = linearLayoutManager.findFirstVisibleItemPosition();
                    View firstPage = linearLayoutManager.findViewByPosition(first);
                    int scrollOffset = firstPage == null ? 0 : first * getWidth() - firstPage.getLeft();

                    if (direction == 0) {
                        // A dx of 0 counts as forward.
                        if (dx < 0) {
                            direction = -1;    //返回上一页
                            mSelectingPosition = linearLayoutManager.findFirstVisibleItemPosition();

                        } else {
                            direction = 1;    //前进下一页
                            mSelectingPosition = linearLayoutManager.findLastVisibleItemPosition();
                        }
                    }
                    // Fraction of a page width scrolled relative to the selecting page
                    float offset;
                    if (direction < 0) {
                        // Moving back from page 3 to 2 with width 1000: page 2 is first visible at
                        // left -750, so scrollOffset is 2750 and the selecting page is 2, giving
                        // |2750 - 3000| = 250, then 250 * 100 / 1000 = 25 and 0.25; the integer
                        // division keeps only whole percents.
                        offset = Math.abs(scrollOffset - (mSelectingPosition  + 1) * getWidth()) * 100 / getWidth() / 100f;
                    } else {
                        // Moving forward from page 2 to 3 with width 1000: page 2 at left -250
                        // gives scrollOffset 2250 and selecting page 3, so |2250 - 2000| = 250,
                        // which yields 0.25.
                        offset = Math.abs(scrollOffset - (mSelectingPosition - 1) * getWidth()) * 100 / getWidth() / 100f;
                    }

                    if (hasSelected) {
                        hasSelected = false;
                    }
                    onPageChangeListener.onPageChange(mSelectingPosition, offset);
                }
            }
        });
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        currentPage=position;
        if (listener != null) {
            listener.onPagerSelected(position);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        // Set at request time; once the smooth scroll goes idle, the scroll listener sets it again
        // from the first visible position.
        currentPage=position;
        if (listener != null) {
            listener.onPagerSelected(position);
        }
    }

    public void setonPagerSelectedListener(onPagerSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnPageChangeListener(ViewPagerRecyclerView.onPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    public View getItemView(int position) {
        // findViewByPosition returns null when that position has no laid-out view, such as a page
        // scrolled off screen.
        return ((LinearLayoutManager) this.getLayoutManager()).findViewByPosition(position);
    }

}
