/*
 * Draws a 270-degree arc that turns once a second and redraws itself about every 16 ms while the
 * view is visible.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation of the profile page: a turning arc, drawn while the view is shown.
 */
public class MineLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MineLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffee5047);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius fits the stroke inside the shorter side.
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        // The start angle comes from the clock: at uptime 12250 ms, 250 ms into the second, the
        // arc starts at 90 degrees.
        canvas.drawArc(oval, (SystemClock.uptimeMillis() % 1000) * 360 / 1000f, 270, false, paint);
        // Once the view is not VISIBLE, no next frame is scheduled, which ends the redraw loop.
        if (getVisibility() == VISIBLE) postInvalidateDelayed(16);
    }
}
