/*
 * Draws a vertical picker whose rows come from a WheelAdapter, and lets a vertical drag change the
 * selected index. Each move adds to a pixel offset. Once the offset passes half a row, currentItem
 * steps and the offset is pulled back by one row, so onDraw paints rows relative to currentItem,
 * shifted by offset. Scrolling listeners hear onScrollingStarted on touch down and
 * onScrollingFinished on up or cancel; by then currentItem already holds the new choice.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel: shows visibleItems rows of its adapter around the current item; dragging moves the
 * current item and tells the scrolling listeners when a drag starts and when it settles.
 */
public class WheelView extends View {
    private WheelAdapter adapter;
    private int currentItem, visibleItems = 5;
    private float offset, lastY;
    /**
     * Fallback row height of 36dp, used for the requested height and by itemHeight before the view
     * has been laid out.
     */
    private final float rowHeight = 36 * getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the kept index to the new adapter's range and redraws.
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Clamps into 0..count-1. With no adapter or no items, count - 1 is -1 and the index
        // becomes 0. Example: index 9 on 5 items gives 4.
        currentItem = Math.max(0, Math.min(index, count - 1));
        offset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private float itemHeight() {
        // Once laid out, rows split the real height evenly: 180px over 5 rows gives 36px. The
        // fallback avoids a zero row height before layout.
        return getHeight() > 0 ? (float) getHeight() / visibleItems : rowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for visibleItems rows of the fallback height, which resolveSize caps or replaces
        // according to the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight * visibleItems), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) return;
        float h = itemHeight(), centre = getHeight() / 2f;
        paint.setColor(0xffeeeeee);
        canvas.drawRect(0, centre - h / 2, getWidth(), centre + h / 2, paint);
        // Paints one row more than half the window on each side (i = -3..3 for 5 visible items),
        // so a row partly scrolled in is drawn too. Indexes outside the adapter come back null and
        // are skipped.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            String text = adapter.getItem(currentItem + i);
            if (text == null) continue;
            paint.setColor(i == 0 ? 0xff333333 : 0xffaaaaaa);
            // Subtracting half of descent + ascent (ascent is negative) puts the text's visual
            // middle, not its baseline, on the row centre.
            float y = centre + i * h + offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) return false;
        float h = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps scrolling parents from taking over the vertical drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // Fires on every touch down, even for a tap that moves nothing.
                for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // dragging down shows earlier items, dragging up later ones
                while (offset > h / 2 && currentItem > 0) {
                    // Example: with h = 36, an offset of 50 steps back one item and leaves 14. A
                    // fast move can pass several rows in one event.
                    currentItem--;
                    offset -= h;
                }
                while (offset < -h / 2 && currentItem < adapter.getItemsCount() - 1) {
                    currentItem++;
                    offset += h;
                }
                // At the first or last item the loops stop, so this clamp keeps the wheel from
                // moving more than half a row past the end.
                offset = Math.max(-h / 2, Math.min(h / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps the current row back to the centre; the index chosen during the drag
                // stays.
                offset = 0;
                invalidate();
                for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
                break;
            default:
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }
}
