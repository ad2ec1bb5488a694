/*
 * Turns a vertical list into a pull-to-refresh, load-more list. dispatchTouchEvent watches a
 * finger that goes down while the list is at its top; if it lifts more than 60 dp lower with the
 * list still at the top, onRefresh is called. onScrollStateChanged calls onLoadMore when scrolling
 * settles with the last adapter row visible. Both paths share isLoadingData, which blocks any
 * further request until the caller invokes refreshComplete or loadMoreComplete, so each request
 * must end with one of these or the list stops asking.
 */
package com.miletro.library.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A vertical list that asks its LoadingListener to refresh when pulled down at the top and to load
 * more when a scroll stops on the last row. One request at a time: refreshComplete or
 * loadMoreComplete ends it.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * Kept in dp and multiplied by the display density at the check, e.g. 60 × 3.0 = 180 px of
     * downward travel on a density-3 screen.
     */
    private static final float PULL_DISTANCE_DP = 60;

    private LoadingListener mLoadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean atTopOnDown;
    private float downY;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout manager already set from XML is kept; onScrollStateChanged casts it to
        // LinearLayoutManager, so another manager class would throw a ClassCastException there.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void refreshComplete() {
        isLoadingData = false;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Recorded at touch-down so that a drag which starts mid-list and only reaches the top
            // while moving does not count as a pull.
            atTopOnDown = !canScrollVertically(-1);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && atTopOnDown && !canScrollVertically(-1)
                && ev.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density
                && mLoadingListener != null && !isLoadingData) {
            isLoadingData = true;
            mLoadingListener.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // With 20 items, load-more fires when scrolling settles and row 19 is the last one
        // visible. The item count > 0 check matters because on an empty list
        // findLastVisibleItemPosition returns -1, which would equal 0 - 1.
        if (state == SCROLL_STATE_IDLE && mLoadingListener != null && loadingMoreEnabled && !isLoadingData
                && getAdapter() != null && getAdapter().getItemCount() > 0
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()
                == getAdapter().getItemCount() - 1) {
            isLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
