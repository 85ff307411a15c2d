// Stand-in for the TuSDK photo SDK entry (org.lasque.tusdk.core): there are no filters to load, so the manager is ready at once.
package org.lasque.tusdk.core;

import android.os.Handler;
import android.os.Looper;

import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class TuSdk {
    public static void checkFilterManager(final FilterManager.FilterManagerDelegate delegate) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.onFilterManagerInited(FilterManager.shared());
            }
        });
    }
}
