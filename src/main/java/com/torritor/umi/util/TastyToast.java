/*
 * Creates a standard Android Toast with the given text and length, shows it at once, and returns
 * it so the caller can cancel it.
 */
package com.torritor.umi.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast with a type (SUCCESS, WARNING, ERROR, INFO).
 */
public class TastyToast {
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int WARNING = 2;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
