package com.torritor.enjoy.widget;

/**
 * Receives the previous and the new wheel value each time the wheel changes.
 */
public interface OnWheelChangedListener {

    /**
     * 当滚轮发生改变时调用.
     *
     * @param wheel  滚轮
     * @param oldValue 旧值
     * @param newValue 当前值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
