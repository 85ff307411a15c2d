// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): pulling the content down from its top past the header height refreshes.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private float headerHeight;
    private float dragRate = 0.5f;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private OnRefreshListener listener;
    private final int touchSlop;
    private float downY;
    private boolean pulling;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = 100 * context.getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setHeaderHeight(float dp) {
        headerHeight = dp * getResources().getDisplayMetrics().density;
        return this;
    }

    /** The share of the finger's travel that moves the content. */
    public RefreshLayout setDragRate(float rate) {
        dragRate = rate;
        return this;
    }

    /** The stand-in never bounces past the content's ends, so there is nothing to switch. */
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        return this;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                View content = content();
                if (content != null) content.animate().translationY(0).setDuration(200);
            }
        }, delayed);
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull() {
        View content = content();
        return enableRefresh && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && ev.getY() - downY > touchSlop) pulling = true;
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (pulling || canPull()) {
                    pulling = true;
                    // Only the content child moves, by a plain fraction of the drag, while the
                    // library also draws a header in the gap and damps long pulls.
                    content.setTranslationY(Math.max(0, (ev.getY() - downY) * dragRate));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) return true;
                pulling = false;
                if (content.getTranslationY() >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    content.animate().translationY(headerHeight).setDuration(100);
                    if (listener != null) listener.onRefresh(this);
                } else {
                    content.animate().translationY(0).setDuration(200);
                }
                return true;
        }
        return true;
    }
}
