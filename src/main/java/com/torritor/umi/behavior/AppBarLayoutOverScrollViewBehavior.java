/*
 * Adds an overscroll stretch to an AppBarLayout. The stretch amount, pull, lives in one field;
 * setPull clamps it to 0..maxPull, scales the cover and reports progress. Pull comes from two
 * sources, both passed through pullDown: downward scroll left over by the nested scrolling child,
 * and drags on the header itself. Lifting the finger or ending the touch scroll calls release,
 * which animates pull back to 0. Only touch scrolls take part, so flings never stretch the header.
 */
package com.torritor.umi.behavior;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torritor.umi.R;

/**
 * Profile header that can be pulled down past its expanded state: the cover (iv_bg) zooms with the
 * pull, the pull is reported as 0..1, and on release once more (isRelease) before it springs back.
 */
public class AppBarLayoutOverScrollViewBehavior extends AppBarLayout.Behavior {
    private final float maxPull;
    private float pull, lastY;
    private View cover;
    private ValueAnimator springBack;
    private onProgressChangeListener listener;

    public interface onProgressChangeListener {
        void onProgressChange(float progress, boolean isRelease);
    }

    public AppBarLayoutOverScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 120 dp converted to pixels, so the stretch stops at the same physical size on every
        // screen.
        maxPull = 120 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);
        // Looked up after the first layout, when the header's children exist. If there is no iv_bg
        // it stays null, and only progress is reported.
        if (cover == null) cover = abl.findViewById(R.id.iv_bg);
        return handled;
    }

    private void setPull(float value, boolean release) {
        pull = Math.max(0, Math.min(maxPull, value));
        if (cover != null) {
            // Scale runs from 1 to 1.5. For example, a pull of 60 dp out of 120 gives a scale of
            // 1.25 and a progress of 0.5.
            float scale = 1 + 0.5f * pull / maxPull;
            cover.setPivotX(cover.getWidth() / 2f);
            // The pivot sits at the top centre, so the cover grows down and sideways while its top
            // edge stays in place.
            cover.setPivotY(0);
            cover.setScaleX(scale);
            cover.setScaleY(scale);
        }
        if (listener != null) listener.onProgressChange(pull / maxPull, release);
    }

    private void release() {
        if (pull <= 0) return;
        setPull(pull, true);
        // Animates from the current pull and reports each frame with isRelease false, after the
        // single true report above.
        springBack = ValueAnimator.ofFloat(pull, 0);
        springBack.setDuration(200);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPull((Float) animation.getAnimatedValue(), false);
            }
        });
        springBack.start();
    }

    private boolean pullDown(float dy) {
        // only while fully expanded: pulling down stretches, pushing up takes the stretch back first
        if (getTopAndBottomOffset() != 0 || (dy <= 0 && pull <= 0)) return false;
        // A new drag stops a running spring-back so the two do not both change pull.
        if (springBack != null) springBack.cancel();
        setPull(pull + dy, false);
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // A positive dy means the content is scrolling up. While the header is stretched, that
        // motion shrinks the stretch first and is fully consumed, so the header does not also
        // start collapsing.
        if (dy > 0 && pull > 0 && type == ViewCompat.TYPE_TOUCH && pullDown(-dy)) {
            consumed[1] = dy;
            return;
        }
        super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout parent, AppBarLayout child, View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A negative leftover dy means the child is already at its top while the finger still
        // pulls down, and that remainder becomes stretch.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH) pullDown(-dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(parent, abl, target, type);
        if (type == ViewCompat.TYPE_TOUCH) release();
    }

    // drags on the header itself

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || ev.getActionMasked() == MotionEvent.ACTION_MOVE) lastY = ev.getY();
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Returning true without calling super keeps the base drag from moving the header
                // while it stretches.
                if (pullDown(dy)) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
            default:
                // Other actions, such as ACTION_DOWN, reset the reference point so the first move
                // is measured from there.
                lastY = ev.getY();
                break;
        }
        return super.onTouchEvent(parent, child, ev);
    }
}
