/*
 * Stacks a transparent, cursorless numeric EditText under a row of TextView boxes that initStyle
 * builds; the EditText takes the real input. After every edit the watcher copies its characters
 * one per box and passes the whole text to the listener. Before initStyle there are no boxes, so
 * only the listener is told.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Code input of N digit boxes over a hidden EditText; reports the typed code on every change.
 */
public class PayPwdEditText extends RelativeLayout {
    private final EditText editText;
    private final LinearLayout boxes;
    /**
     * Starts empty so the watcher's loop does nothing until initStyle has run.
     */
    private TextView[] digits = new TextView[0];
    private OnTextFinishListener listener;

    public interface OnTextFinishListener {
        void onFinish(String str);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Transparent text and background plus no cursor hide the field so only the boxes show the
        // digits.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        boxes = new LinearLayout(context);
        // Added after the EditText, so the boxes draw on top of it.
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                for (int i = 0; i < digits.length; i++)
                    digits[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                // Runs on every change, not only when all boxes are full; a caller wanting the
                // complete code has to compare the string's length with the box count.
                if (listener != null) listener.onFinish(s.toString());
            }
        });
    }

    /** Background, number of digits, split line width (dp) and colour, digit colour, digit size (sp). */
    public void initStyle(int bgDrawable, int pwdLength, float splitLineWidth, int splitLineColor, int pwdColor, int pwdTextSize) {
        // Clearing first lets initStyle be called again to rebuild the row for another length.
        boxes.removeAllViews();
        boxes.setBackgroundResource(bgDrawable);
        // The length filter caps input at the box count, so every character has a box.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pwdLength)});
        digits = new TextView[pwdLength];
        // At least 1 px so a thin line still shows; example: 0.3 dp at density 1.5 gives 0.45,
        // cast to 0, raised to 1.
        int line = Math.max(1, (int) (splitLineWidth * getResources().getDisplayMetrics().density));
        for (int i = 0; i < pwdLength; i++) {
            if (i > 0) {
                View split = new View(getContext());
                // splitLineColor and pwdColor are colour resource ids resolved through getColor,
                // not ARGB values.
                split.setBackgroundColor(getResources().getColor(splitLineColor));
                boxes.addView(split, new LinearLayout.LayoutParams(line, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            digits[i] = new TextView(getContext());
            digits[i].setGravity(Gravity.CENTER);
            digits[i].setTextColor(getResources().getColor(pwdColor));
            digits[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, pwdTextSize);
            // Width 0 with weight 1 shares what the fixed-width lines leave equally among the
            // boxes.
            boxes.addView(digits[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }
}
