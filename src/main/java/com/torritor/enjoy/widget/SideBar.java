/*
 * Splits its height into equal cells, one per letter, and draws each letter centred in its cell,
 * the chosen one highlighted. Touches map the finger's y to a cell index; on down or move a new
 * in-range index becomes choose and is reported once, and up or cancel clears the highlight.
 * setSortLetters swaps the list and resets choose.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index; touching or sliding over it reports the letter under the finger.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private String[] letters = LETTERS;
    /**
     * -1 means no letter is highlighted.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The letters to offer; null restores A-Z. */
    public void setSortLetters(String[] sortLetters) {
        letters = sortLetters == null ? LETTERS : sortLetters;
        // Reset so an index from the old list cannot point past the end of the new one.
        choose = -1;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) return;
        float cell = (float) getHeight() / letters.length;
        // Text is 80% of a cell but at most 14 dp, so long lists on short views get smaller
        // letters.
        paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().density));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? 0xffee5047 : 0xff666666);
            // Subtracting half of descent plus ascent moves the baseline so the glyph's middle
            // sits on the cell's centre.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 with 27 letters gives 20 px cells, and y=95 gives 4.75, cast to 4,
        // "E"; the cast truncates toward zero, so slightly negative y still maps to 0.
        int c = letters.length == 0 ? -1 : (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                break;
            default:
                // Reporting only on change means sliding within one cell fires one callback, and
                // indexes outside the list are dropped.
                if (c != choose && c >= 0 && c < letters.length) {
                    choose = c;
                    if (listener != null) listener.onTouchingLetterChanged(letters[c]);
                }
                break;
        }
        invalidate();
        // Returning true keeps the moves and the up of this gesture coming to this view.
        return true;
    }
}
