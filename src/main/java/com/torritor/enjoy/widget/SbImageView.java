/*
 * RelativeLayout whose height is fixed at 761/1121 of its measured width, whatever height the
 * parent proposes.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SbImageView extends RelativeLayout{

	public SbImageView(Context context) {
		super(context);
	}

	public SbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SbImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    // Integer math truncates; e.g. width 1121 gives height 761, and width 1080 gives
	    // 1080*761/1121 = 733.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
	    		MeasureSpec.makeMeasureSpec(widthSize*761/1121, MeasureSpec.EXACTLY));
	}
}
