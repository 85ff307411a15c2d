package com.torritor.enjoy.widget;

/**
 * Notified with the index of the wheel item that was tapped.
 */
public interface OnWheelClickedListener {

	/**
	 * 当滚轮项被单击的时候调用.
	 * 
	 * @param wheel
	 *            the wheel view 滚轮
	 * @param itemIndex
	 *            滚轮索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
