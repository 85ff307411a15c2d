// Stand-in for SwipeBackLayout (me.imid.swipebacklayout): a left-edge drag slides the screen away and finishes the activity.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    private static final float FINISH_FRACTION = 0.3f;

    private int edges = EDGE_LEFT;
    private int edgeSize;
    private boolean enableGesture = true;
    private final int touchSlop;
    private float downX, downY;
    private boolean fromEdge, dragging;

    public SwipeBackLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edges = edgeFlags;
    }

    public void setEdgeSize(int size) {
        edgeSize = size;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Only the left edge can start a drag here; other edge flags are stored but never
                // tested. The library also tracks the right and bottom edges.
                fromEdge = enableGesture && (edges & EDGE_LEFT) != 0 && downX <= edgeSize;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (fromEdge && enableGesture && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return fromEdge;
            case MotionEvent.ACTION_MOVE:
                if (fromEdge && enableGesture) {
                    dragging = true;
                    content.setTranslationX(Math.max(0, ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release finishes the activity only when the content is past 30% of the width.
                // The library also finishes on a rightward fling.
                boolean finish = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationX() > getWidth() * FINISH_FRACTION;
                dragging = false;
                fromEdge = false;
                if (finish) {
                    content.animate().translationX(getWidth()).setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = (Activity) getContext();
                            activity.finish();
                            activity.overridePendingTransition(0, 0);
                        }
                    });
                } else {
                    content.animate().translationX(0).setDuration(150);
                }
                return true;
        }
        return true;
    }
}
