/*
 * Keeps a grey circle in the right compound-drawable slot only while the field has focus and text,
 * re-checking after every text change and focus change. An up touch over that slot empties the
 * text, which runs the watcher again and hides the circle.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Search box with a clear button at its right end while it holds text; tapping it empties the box.
 */
public class ClearEditText extends EditText {
    private final Drawable clear;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels; example: density 2 gives a 32 px circle.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(0xff999999);
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the bounds already
        // set on the drawable, so they have to be set here.
        d.setBounds(0, 0, size, size);
        clear = d;
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateClear();
            }
        });
        // Runs once for the initial text; an unfocused view starts without the circle.
        updateClear();
    }

    private void updateClear() {
        Drawable[] d = getCompoundDrawables();
        // The other three slots are passed back unchanged, so drawables set from XML are kept.
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? clear : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            // Consuming the up skips EditText's own handling of this touch.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
