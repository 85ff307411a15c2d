// Stand-in for glide-transformations' BlurTransformation (jp.wasabeef.glide.transformations) on Glide 3: a three-pass box blur.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    /**
     * This blurs the source at full size in plain Java, with three box passes on each axis. The
     * library first scales the bitmap down by its sampling factor, which is 1 with this
     * constructor, then blurs with RenderScript and falls back to a stack blur.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {      // three box passes come close to a Gaussian
            blur(pixels, tmp, w, h, 1, w);          // along the rows
            blur(tmp, pixels, h, w, w, 1);          // along the columns
        }
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Box blur of `lines` lines of `len` pixels each: step is the distance between neighbours, lineStep between lines. */
    private void blur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        int r = Math.max(1, Math.min(radius, len - 1));
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long a = 0, rd = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; rd += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) (a / n) << 24 | (int) (rd / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                int add = in[base + clamp(i + r + 1, len) * step], sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                rd += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                b += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : i >= len ? len - 1 : i;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
