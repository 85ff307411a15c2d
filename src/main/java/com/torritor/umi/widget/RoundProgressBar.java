package com.torritor.umi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh ring of the profile page: shows the pull (0-360 degrees); once a full pull is let
 * go it spins for SPIN_TIME ms, during which isSpinning is true.
 */
public class RoundProgressBar extends View {
    private static final long SPIN_TIME = 3000;
    public boolean isSpinning;
    private int progress;
    private long spinStart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Degrees of the ring, 0-360. */
    public void setProgress(int progress) {
        if (isSpinning && SystemClock.uptimeMillis() - spinStart >= SPIN_TIME) isSpinning = false;
        if (!isSpinning && this.progress >= 360 && progress < 360) {
            // released after a full pull: the refresh runs
            isSpinning = true;
            spinStart = SystemClock.uptimeMillis();
        }
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        if (isSpinning) {
            long t = SystemClock.uptimeMillis() - spinStart;
            if (t < SPIN_TIME) {
                canvas.drawArc(oval, (t % 1000) * 360 / 1000f, 270, false, paint);
                postInvalidateDelayed(16);
                return;
            }
            isSpinning = false;
        }
        canvas.drawArc(oval, -90, progress, false, paint);
    }
}
