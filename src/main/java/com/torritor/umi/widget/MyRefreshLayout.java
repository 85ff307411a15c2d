package com.torritor.umi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The app's pull-to-refresh container (FindActivity's post list and grid).
 */
public class MyRefreshLayout extends SmartRefreshLayout {
    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
