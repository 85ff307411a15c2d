/*
 * RelativeLayout that ignores the height its parent offers and always sizes itself so that height
 * is 9/16 of the width it is given.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FourBiThreeRelativeLayout extends RelativeLayout {

	public FourBiThreeRelativeLayout(Context context) {
		super(context);
	}

	public FourBiThreeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourBiThreeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Both specs become EXACTLY, so children see a fixed box; e.g. width 1080 gives height
		// 1080*9/16 = 607 after integer division.
		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(widthSize * 9 / 16, MeasureSpec.EXACTLY));
	}
}
