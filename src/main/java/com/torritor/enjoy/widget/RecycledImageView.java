/*
 * ImageView that recovers from a failed draw by asking the application's image loader to load its
 * stored path into this same view again.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torritor.umi.MyApplication;

public class RecycledImageView extends ImageView {

	private LoadImage load;

	public RecycledImageView(Context context) {
		super(context);
	}

	public RecycledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The caller sets these before the view is drawn; isNet is passed straight to the loader on a
	 * reload.
	 */
	public String path;
	public boolean isNet;

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			// The exception is swallowed either way, so with a null path a failed draw just goes
			// without a reload.
			if (path != null) {
				MyApplication.getImageLoder().loadImage(path, this, isNet, true);
			}
		}
	}

	public void setOnLoadImage(LoadImage load) {
		this.load = load;
	}

	public interface LoadImage {
		public void onLoad(RecycledImageView v);
	}
}
