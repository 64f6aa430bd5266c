/*
 * Stand-in for the SwipeToLoadLayout library (com.aspsine.swipetoloadlayout), which no reachable
 * registry serves: only the members the app calls. It holds one target (its first child, the
 * swipe_target list). A pull down while the target is at its top refreshes, a pull up while it is
 * at its end loads more; setRefreshing(true) and setLoadingMore(true) call the listeners too.
 */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeToLoadLayout extends FrameLayout {
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private final int pullDistance;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setRefreshing(boolean refresh) {
        boolean start = refresh && !refreshing;
        refreshing = refresh;
        if (start && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadMore) {
        boolean start = loadMore && !loadingMore;
        loadingMore = loadMore;
        if (start && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pull(event.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int direction = pull(event.getY() - downY);
            if (direction > 0) {
                setRefreshing(true);
            } else if (direction < 0) {
                setLoadingMore(true);
            }
        }
        return true;
    }

    /**
     * 1 for a pull down at the target's top, -1 for a pull up at its end, 0 otherwise.
     */
    private int pull(float dy) {
        if (getChildCount() == 0 || refreshing || loadingMore) {
            return 0;
        }
        if (dy > pullDistance && !getChildAt(0).canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -pullDistance && !getChildAt(0).canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }
}
