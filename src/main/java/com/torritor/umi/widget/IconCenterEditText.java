/*
 * Search field that, while idle, shifts all of its drawing so the left icon and hint appear
 * centered, and otherwise draws normally with them at the left. onDraw decides idle from the
 * public flags isLeft and pressSearch, the focus flag kept by onFocusChanged, and empty text. The
 * constructor makes the field single-line with a search IME action, and onEditorAction turns that
 * action into hiding the keyboard and then calling onSearchClick.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Search field: while idle its search icon and hint sit in the middle, once in use (isLeft,
 * pressSearch or focus) at the left; the keyboard's search key calls onSearchClick.
 */
public class IconCenterEditText extends EditText {
    public boolean isLeft, pressSearch, hasFoucs;
    private OnSearchClickListener listener;

    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only when the layout supplies no left drawable is a grey ring drawn as the icon. For
        // example, at density 2 the ring is 28 px with a 4 px stroke and 14 px of padding.
        if (getCompoundDrawables()[0] == null) {
            int size = (int) (14 * getResources().getDisplayMetrics().density);
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            icon.setStroke(Math.max(1, size / 6), 0xff999999);
            icon.setSize(size, size);
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            setCompoundDrawablePadding(size / 2);
        }
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Without a listener the search action falls through to the default EditText handling.
        if (actionCode == EditorInfo.IME_ACTION_SEARCH && listener != null) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getWindowToken(), 0);
            listener.onSearchClick(this);
            return;
        }
        super.onEditorAction(actionCode);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Kept because onDraw's centering test needs the current focus state.
        hasFoucs = focused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (!isLeft && !pressSearch && !hasFoucs && length() == 0 && icon != null) {
            CharSequence hint = getHint();
            float content = icon.getIntrinsicWidth() + getCompoundDrawablePadding()
                    + (hint == null ? 0 : getPaint().measureText(hint.toString()));
            // Half the free inner width: with an inner width of 400 px and content of 28 + 14 +
            // 158 = 200 px, dx is 100.
            float dx = (getWidth() - getPaddingLeft() - getPaddingRight() - content) / 2;
            canvas.save();
            // Clamped at 0, so a hint wider than the field is never shifted left past the padding.
            canvas.translate(Math.max(0, dx), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
