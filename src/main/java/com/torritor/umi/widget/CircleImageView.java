package com.torritor.umi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torritor.enjoy.widget.RoundImageView;

/**
 * Circular avatar of the profile header (same view as RoundImageView).
 */
public class CircleImageView extends RoundImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
