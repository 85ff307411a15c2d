/*
 * Reports whether a string is null or has zero length.
 */
package com.torritor.android.util;

public class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
