/*
 * On each down it asks the parents to stop intercepting, so the pager owns the gesture. Once a
 * move has gone farther vertically than horizontally from that down point, it lets them intercept
 * again so an enclosing scroller can take over.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Photo pager inside scrolling lists: keeps horizontal swipes for itself and hands vertical
 * drags back to the list around it.
 */
public class DecoratorPager extends ViewPager {
    private float downX, downY;

    public DecoratorPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
                // Example: down at (100,100), move to (110,140): dy 40 exceeds dx 10, so the
                // parent may intercept.
                if (dy > dx) getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // The pager always sees the event too, whether or not the parent later takes the gesture.
        return super.dispatchTouchEvent(ev);
    }
}
