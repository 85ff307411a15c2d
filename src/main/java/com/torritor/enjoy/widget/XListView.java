/*
 * Adds two gestures to a ListView. Dragging down at the top opens a header, which starts a refresh
 * if released past refreshHeight. Reaching the bottom while idle, or tapping the footer row, asks
 * for more data. headerHeight mirrors the header's visible height and changes through finger moves
 * and through a 250 ms animator. The refreshing and loading flags block new requests until the
 * owner calls stopRefresh or stopLoadMore, and the client's own scroll listener is kept aside and
 * fed from this view's callbacks.
 */
package com.torritor.enjoy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh (XListViewHeader) and load-more at the bottom (a footer row).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this, so a 90px drag opens the header by 50px.
     */
    private static final float PULL_RATE = 1.8f;
    private final XListViewHeader header;
    private final TextView footer;
    /**
     * Release threshold of 60dp: a taller header starts a refresh, and the header then rests at
     * this height while the refresh runs.
     */
    private final int refreshHeight;
    private int headerHeight;
    private float lastY = -1;
    private boolean pullRefreshEnable = true, pullLoadEnable = true, footerShown = true, refreshing, loading;
    private IXListViewListener listener;
    private OnScrollListener scrollListener;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new XListViewHeader(context);
        // Not selectable, and it sits at position 0, which the pull check in onTouchEvent relies
        // on.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // a GONE row still takes its height in a ListView, so the footer sits in a wrapper that collapses
        LinearLayout footerParent = new LinearLayout(context);
        footerParent.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footerParent, null, false);
        // Sets the first footer text and visibility before any load.
        updateFooter();
        // The view listens to itself through the base class; the override below only stores the
        // client's listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Collapses the header at once, without animation.
        if (!enable) setHeaderHeight(0);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Drops a pending load, so the footer text resets and a later enable can load again.
        if (!enable) loading = false;
        updateFooter();
    }

    /** Shows or hides the load-more row altogether. */
    public void showFooter(boolean show) {
        footerShown = show;
        updateFooter();
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setState(XListViewHeader.STATE_NORMAL);
        }
        // The header animates back to zero even when no refresh was running.
        animateHeader(0);
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    private void updateFooter() {
        footer.setVisibility(footerShown && pullLoadEnable ? VISIBLE : GONE);
        footer.setText(loading ? "正在加载..." : "加载更多");
    }

    private void startLoadMore() {
        // One request at a time: nothing starts while disabled, loading or refreshing, and loading
        // stays set until stopLoadMore.
        if (!pullLoadEnable || loading || refreshing) return;
        loading = true;
        updateFooter();
        if (listener != null) listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        // Negative heights from upward drags clamp to 0.
        headerHeight = Math.max(0, height);
        header.setVisiableHeight(headerHeight);
    }

    private void animateHeader(int to) {
        // Starts from the current height, so it also works from a half-open header. Each frame
        // goes through setHeaderHeight.
        ValueAnimator animator = ValueAnimator.ofInt(headerHeight, to);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used for the deltas.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Changes the header only at the top of the list and outside a refresh. An upward
                // move counts only while the header is open, so it can close the header but never
                // start a pull.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(headerHeight + (int) (deltaY / PULL_RATE));
                    // The ready state shows while the header is past the threshold, so the user
                    // sees that letting go will refresh.
                    header.setState(headerHeight > refreshHeight ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    setSelection(0);
                    // Pins the list to its top and consumes the move, so the list itself does not
                    // scroll while the header changes.
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the drag.
                lastY = -1;
                if (headerHeight > 0 && !refreshing) {
                    // Past the threshold the view enters refreshing, settles at refreshHeight and
                    // calls onRefresh; otherwise the header animates closed.
                    if (pullRefreshEnable && headerHeight > refreshHeight) {
                        refreshing = true;
                        header.setState(XListViewHeader.STATE_REFRESHING);
                        animateHeader(refreshHeight);
                        if (listener != null) listener.onRefresh();
                    } else {
                        header.setState(XListViewHeader.STATE_NORMAL);
                        animateHeader(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires when the footer row is
        // visible once scrolling stops. startLoadMore filters out repeats.
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null && getLastVisiblePosition() >= getCount() - 1)
            startLoadMore();
        // The client listener is called after this view's own handling.
        if (scrollListener != null) scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
