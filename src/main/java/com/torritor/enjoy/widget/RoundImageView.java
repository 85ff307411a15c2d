/*
 * Forces oval clipping and center-crop after the superclass has read XML attributes, so layout
 * values for those two are overridden.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Circular (avatar) image view.
 */
public class RoundImageView extends RoundedImageView {
    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
