/*
 * RelativeLayout whose height is always three quarters of its measured width, whatever height the
 * parent proposes.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FourThreeView extends RelativeLayout {
	public FourThreeView(Context context) {
		super(context);
	}

	public FourThreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FourThreeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    // Width stays as given and height is forced with EXACTLY; e.g. width 800 yields height
	    // 800*3/4 = 600.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
	    		MeasureSpec.makeMeasureSpec(widthSize*3/4, MeasureSpec.EXACTLY));
		
	}

}
