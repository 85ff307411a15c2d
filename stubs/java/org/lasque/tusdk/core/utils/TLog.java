// Stand-in for TuSDK's TLog (org.lasque.tusdk.core.utils).
package org.lasque.tusdk.core.utils;

import android.util.Log;

public class TLog {
    public static void d(String format, Object... args) {
        Log.d("TuSdk", String.format(format, args));
    }
}
