/*
 * Measures and clears the app's internal and external cache directories by walking each one
 * recursively; the total size is reported in megabytes with two decimals.
 */
package com.torritor.umi.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the internal and external cache directories.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
        // For example, 3,145,728 bytes gives 3.00M; Locale.US keeps the decimal separator a dot on
        // every device.
        return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
    }

    public static void clearAllCache(Context context) {
        delete(context.getCacheDir());
        delete(context.getExternalCacheDir());
    }

    private static long size(File file) {
        // A null directory, such as a missing external cache, counts as 0. For a plain file,
        // listFiles returns null, so the file's length is counted instead.
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            return file == null ? 0 : file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    /** Deletes the contents, keeping the directory itself. */
    private static void delete(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                // Each child is emptied first because File.delete fails on a non-empty directory;
                // a failed delete is silently ignored.
                child.delete();
            }
        }
    }
}
