package com.torritor.enjoy.widget;

/**
 * 单击
 *
 */
public class OnSingleTouchListener {
}
