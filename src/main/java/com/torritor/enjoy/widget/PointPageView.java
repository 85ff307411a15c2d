/*
 * Measures and draws pageSize shapes in a centred row, each as an outline pass under a fill pass,
 * with the one at pageIndex in the selected colour. Setters that change sizes request a new layout
 * as well as a redraw, while setPageIndex only redraws. Sizes given to setPointPage are multiplied
 * by density here.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page indicator: one dot (or bar) per page, the current one in the selected colour.
 */
public class PointPageView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF r = new RectF();
    /**
     * A field initializer runs after super(...) in either constructor, so getResources() is
     * already available.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private int pageSize, pageIndex;
    private boolean rect;
    private int selectedColor = 0xffee5047, normalColor = 0xffd3d3d3;
    private float pointWidth = 10 * density, pointHeight = 10 * density, space = 15 * density, stroke = density;

    public PointPageView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public PointPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        requestLayout();
        invalidate();
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        invalidate();
    }

    /** Bars instead of dots, colours, dot width/height, distance from dot to dot and outline width, all in dp. */
    public void setPointPage(boolean rect, int selectedColor, int normalColor, int pointWidth, int pointHeight, int space, int stroke) {
        this.rect = rect;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        this.pointWidth = pointWidth * density;
        this.pointHeight = pointHeight * density;
        this.space = space * density;
        this.stroke = stroke * density;
        requestLayout();
        invalidate();
    }

    private float contentWidth() {
        // space runs from one shape's left edge to the next, so each gap is space - pointWidth,
        // and the outline adds stroke at both ends; example: 3 shapes of 10 px, space 15, stroke 1
        // give 30 + 10 + 2 = 42 px.
        return pageSize * pointWidth + Math.max(0, pageSize - 1) * (space - pointWidth) + 2 * stroke;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the content size unless the parent's spec fixes or caps it.
        setMeasuredDimension(resolveSize((int) contentWidth(), widthMeasureSpec),
                resolveSize((int) (pointHeight + 2 * stroke), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // left is the first fill's left edge: the row is centred, then moved in by stroke because
        // the outline reaches that far past the fill.
        float left = (getWidth() - contentWidth()) / 2 + stroke, top = (getHeight() - pointHeight) / 2;
        for (int i = 0; i < pageSize; i++) {
            float l = left + i * space;
            for (int pass = 0; pass < 2; pass++) {
                // a white outline first, so the dots show on any photo
                float o = pass == 0 ? stroke : 0;
                // A pageIndex outside 0..pageSize-1 leaves every shape in normalColor.
                paint.setColor(pass == 0 ? Color.WHITE : (i == pageIndex ? selectedColor : normalColor));
                // Pass 0 grows the rect by stroke on every side; pass 1 paints over it at the true
                // size, leaving a stroke-wide rim.
                r.set(l - o, top - o, l + pointWidth + o, top + pointHeight + o);
                if (rect) canvas.drawRect(r, paint);
                else canvas.drawOval(r, paint);
            }
        }
    }
}
