package com.torritor.enjoy.widget;

/**
 * Wheel scroll listener.
 */
public interface OnWheelScrollListener {

	/**
	 * Called when the wheel starts scrolling.
	 * 
	 * @param wheel
	 *            the wheel view
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the wheel stops scrolling.
	 * 
	 * @param wheel
	 *            the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
