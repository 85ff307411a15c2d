package com.torritor.umi.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a single tap from a double tap (two taps within DOUBLE_TIME ms) on a view.
 */
public class DoubleClick {
    private static final long DOUBLE_TIME = 300;

    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        if (listener == null) return;
        view.setOnClickListener(new View.OnClickListener() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private Runnable pending;

            @Override
            public void onClick(final View v) {
                if (pending != null) {
                    // second tap in time: the pending single tap becomes a double tap
                    handler.removeCallbacks(pending);
                    pending = null;
                    listener.OnDoubleClick(v);
                    return;
                }
                pending = new Runnable() {
                    @Override
                    public void run() {
                        pending = null;
                        listener.OnSingleClick(v);
                    }
                };
                handler.postDelayed(pending, DOUBLE_TIME);
            }
        });
    }
}
