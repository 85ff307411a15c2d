package com.torritor.umi.widget;

import android.view.View;

/**
 * Single/double tap callbacks installed by DoubleClick.
 */
public interface OnDoubleClickListener {
    void OnSingleClick(View v);

    void OnDoubleClick(View v);
}
