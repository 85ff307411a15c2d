/*
 * Supports decoding bitmaps no larger than needed: getImageViewSize settles on a target width and
 * height for an ImageView, and caculateInSampleSize turns bounds read into BitmapFactory.Options
 * into a sample factor for that target.
 */
package com.torritor.enjoy.imageloader;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSizeUtil {

    /**
     * Size to decode for: the laid-out size, else the layout params, else the max size, else the
     * screen.
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize size = new ImageSize();
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        size.width = imageView.getWidth();
        // Layout params may hold MATCH_PARENT (-1) or WRAP_CONTENT (-2), which the <= 0 test
        // treats as no size.
        if (size.width <= 0 && lp != null) size.width = lp.width;
        if (size.width <= 0) size.width = imageView.getMaxWidth();
        // getMaxWidth is Integer.MAX_VALUE when no maximum is set, so that also falls through to
        // the screen width.
        if (size.width <= 0 || size.width == Integer.MAX_VALUE) size.width = metrics.widthPixels;
        size.height = imageView.getHeight();
        if (size.height <= 0 && lp != null) size.height = lp.height;
        if (size.height <= 0) size.height = imageView.getMaxHeight();
        if (size.height <= 0 || size.height == Integer.MAX_VALUE) size.height = metrics.heightPixels;
        return size;
    }

    /**
     * Ratio of the decoded bounds in options to the wanted size (1 when they fit).
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
            // The larger ratio is taken so both sides fit the request, up to rounding; example:
            // 4000x3000 bounds for 1000x1000 give round(4.0)=4 and round(3.0)=3, so 4.
            sample = Math.max(Math.round(options.outWidth * 1.0f / reqWidth), Math.round(options.outHeight * 1.0f / reqHeight));
        }
        // Keeps the result at least 1, for example when negative requested sizes produce negative
        // ratios.
        return Math.max(1, sample);
    }

    public static class ImageSize {
        public int width;
        public int height;
    }
}
