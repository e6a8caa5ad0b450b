package com.torvenix.sdk.widget.refreshloadmore;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器。Its first child is the scrolling content (usually a ListView).
 * <ul>
 * <li>Pulling down while the content is at its top, past a threshold, starts a refresh:
 * {@link RefreshListener#onRefresh()}; {@link #stopRefresh()} ends it.</li>
 * <li>Reaching the bottom of the content (scrolling, a fling, or dragging up when it cannot
 * scroll further) loads more: {@link RefreshListener#onLoadMore()}; {@link #stopLoadMore()}
 * ends it.</li>
 * </ul>
 * Nothing happens until {@link #init(Config)} is called with an enabled config; each action can
 * then be switched off and on again with setCanRefresh / setCanLoadMore (both start on). Only one
 * action runs at a time.
 */
public class RefreshLoadMoreLayout extends LinearLayout {

    private View contentView;
    private TextView headerView;
    private TextView footerView;

    private RefreshListener listener;
    private boolean enabled;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    /**
     * Header height at which letting go starts a refresh; the header is half the finger travel.
     */
    private final int refreshTrigger;
    private float downY;
    private boolean pulling;
    private int pullDistance;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public RefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshTrigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        headerView = createHintView(context);
        footerView = createHintView(context);
    }

    private TextView createHintView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshTrigger * 2 / 3));
        if (contentView instanceof AbsListView) {
            ((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    scrollState = state;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // Only a scroll the user started counts; laying out a short list does not.
                    if (scrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                            && firstVisibleItem + visibleItemCount >= totalItemCount
                            && isContentAtBottom()) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Takes the listener and the master switch from the config.
     */
    public void init(Config config) {
        listener = config.listener;
        enabled = config.enabled;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Hides the refresh header; a refresh that was running is reported complete.
     */
    public void stopRefresh() {
        setHeaderHeight(0);
        if (refreshing) {
            refreshing = false;
            if (listener != null) {
                listener.onRefreshComplete();
            }
        }
    }

    /**
     * Hides the load-more footer; a load that was running is reported complete.
     */
    public void stopLoadMore() {
        footerView.setVisibility(View.GONE);
        if (loadingMore) {
            loadingMore = false;
            if (listener != null) {
                listener.onLoadMoreComplete();
            }
        }
    }

    private boolean isBusy() {
        return refreshing || loadingMore;
    }

    private boolean isContentAtTop() {
        return contentView == null || !contentView.canScrollVertically(-1);
    }

    private boolean isContentAtBottom() {
        return contentView == null || !contentView.canScrollVertically(1);
    }

    private void startLoadMore() {
        if (!enabled || !canLoadMore || isBusy() || listener == null) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        footerView.setVisibility(View.VISIBLE);
        listener.onLoadMore();
    }

    private void startRefresh() {
        refreshing = true;
        headerView.setText("正在刷新...");
        setHeaderHeight(refreshTrigger);
        listener.onRefresh();
    }

    private boolean canStartPull() {
        return enabled && canRefresh && !isBusy() && listener != null;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
        headerView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up at the end of the content asks for more, also when the list is too
                // short to scroll.
                if (!pulling && downY - ev.getY() > touchSlop && isContentAtBottom()) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canStartPull()
                && ev.getY() - downY > touchSlop && isContentAtTop()) {
            pulling = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the gesture when no child takes it, so a pull can start on empty space.
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canStartPull() && ev.getY() - downY > touchSlop) {
                    pulling = true;
                }
                if (pulling) {
                    pullDistance = Math.max(0, (int) ((ev.getY() - downY) / 2));
                    headerView.setText(pullDistance >= refreshTrigger ? "释放立即刷新" : "下拉刷新");
                    setHeaderHeight(pullDistance);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= refreshTrigger) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    pullDistance = 0;
                    return true;
                }
                return false;
            default:
                return pulling;
        }
    }

    /**
     * Settings for {@link #init(Config)}: the listener and whether refresh / load more may run at
     * all.
     */
    public static class Config {

        private final RefreshListener listener;
        private boolean enabled;

        public Config(RefreshListener listener) {
            this.listener = listener;
        }

        public Config enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Config build() {
            return this;
        }
    }

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();

        void onRefreshComplete();

        void onLoadMoreComplete();
    }
}
