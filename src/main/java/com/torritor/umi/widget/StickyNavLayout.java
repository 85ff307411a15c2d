/*
 * A vertical LinearLayout whose scroll offset runs from 0 to the top view's measured height. At 0
 * the post is fully shown; at the maximum only the indicator and the bottom view remain, and the
 * bottom view is sized to fill the height under the indicator. Three paths change the offset, and
 * all of them end in the clamped scrollTo: a drag that starts above the bottom view, nested
 * pre-scrolls and pre-flings from a scrolling child, and the OverScroller animation stepped in
 * computeScroll. Reaching the maximum while the video is playing clicks its start button.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.torritor.umi.R;
import com.torritor.umi.activity.PostDetailActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Post detail body: the top view (the post) scrolls away, the indicator then sticks at the top and
 * the bottom view (the comment pager) fills the rest. Drags on the post and nested scrolls of the
 * comment list move it; a playing video pauses once the post is out of sight.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent {
    private final NestedScrollingParentHelper helper = new NestedScrollingParentHelper(this);
    private final OverScroller scroller;
    private final int touchSlop;
    /**
     * Found by id in onFinishInflate. onMeasure and topHeight use them, so the inflated layout
     * must contain all three ids.
     */
    private View top, nav, content;
    private int contentHeight;
    private UingVideoPlayer video;
    private VelocityTracker velocityTracker;
    /**
     * lastY is the y of the last handled event in this view's coordinates; dragging is set once a
     * move passes the touch slop.
     */
    private float lastY;
    private boolean dragging;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Takes the post's video; showTop brings the post back into view (animated when the activity
     * comes back, restarted).
     */
    public void reset(UingVideoPlayer video, PostDetailActivity activity, boolean restarted, boolean showTop) {
        this.video = video;
        if (!showTop) return;
        scroller.abortAnimation();
        if (restarted) {
            // Animates from the current offset back to 0, and computeScroll drives it frame by
            // frame.
            scroller.startScroll(0, getScrollY(), 0, -getScrollY());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            scrollTo(0, 0);
        }
    }

    /** Space in dp kept free below the bottom view. */
    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        top = findViewById(R.id.id_topview);
        nav = findViewById(R.id.id_indicatorview);
        content = findViewById(R.id.id_bottomview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a measured height of 1920 px, a 120 px indicator and contentHeight 50 dp at
        // density 3 give 1920 - 120 - 150 = 1650 px for the bottom view.
        int height = getMeasuredHeight() - nav.getMeasuredHeight()
                - (int) (contentHeight * getResources().getDisplayMetrics().density);
        // The second measure pass runs only when the height changed, so a stable size costs a
        // single pass.
        if (content.getLayoutParams().height != height) {
            content.getLayoutParams().height = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int topHeight() {
        return top.getMeasuredHeight();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every offset is clamped to 0..top height whatever the caller, because scrollBy, the
        // scroller and the nested callbacks all end up here.
        y = Math.max(0, Math.min(y, topHeight()));
        super.scrollTo(x, y);
        // Fires on any call that lands at the maximum while the player reports the playing state.
        if (y >= topHeight() && video != null && video.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING)
            video.startButton.performClick();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void fling(int velocityY) {
        // The fling bounds 0 and top height match the clamp in scrollTo, and a positive velocity
        // hides the post.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, topHeight());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // drags that start on the post or the indicator move the whole layout

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only a move that began above the bottom view in content coordinates
                // (touch y plus offset) and has moved past the slop. Moves that start on the
                // comment pager stay with the child and reach this layout through nested
                // scrolling.
                if (lastY + getScrollY() < content.getTop() && Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    // Reset here so the first scrollBy in onTouchEvent measures from the intercept
                    // point instead of jumping by the slop distance.
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created lazily and recycled on up or cancel, so each gesture gets a fresh tracker.
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // A touch that no child took (a down on this view itself) starts dragging here
                // once it passes the slop.
                if (!dragging && Math.abs(dy) > touchSlop) dragging = true;
                if (dragging) {
                    // A finger moving down 30 px gives dy = 30 and scrollBy(0, -30): the offset
                    // drops and the post moves back into view.
                    scrollBy(0, (int) -dy);
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                // The velocity is in px per second, and its sign is flipped to match the direction
                // of the offset.
                if (dragging) fling((int) -velocityTracker.getYVelocity());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    // nested scrolling of the comment list: first hide / show the post, then scroll the list

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        helper.onNestedScrollAccepted(child, target, axes);
        scroller.abortAnimation();
    }

    @Override
    public void onStopNestedScroll(View target) {
        helper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // A finger moving up (dy > 0) hides the post until the offset reaches the top height. A
        // finger moving down shows the post only once the child list is at its own top.
        boolean hide = dy > 0 && getScrollY() < topHeight();
        boolean show = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hide || show) {
            int before = getScrollY();
            scrollBy(0, dy);
            // Reports only what was actually taken: with 20 px of post left and dy = 50, consumed
            // is 20, which leaves 30 for the child.
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean hide = velocityY > 0 && getScrollY() < topHeight();
        boolean show = velocityY < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        // Returning true keeps the child from flinging, so only this layout's fling moves the
        // content.
        if (hide || show) fling((int) velocityY);
        return hide || show;
    }

    @Override
    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }
}
