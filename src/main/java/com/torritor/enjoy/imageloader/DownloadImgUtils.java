/*
 * Fetches images over HTTP with HttpURLConnection, either copying the raw bytes into a file or
 * decoding them into a Bitmap scaled to fit a given ImageView. The bitmap path reads the stream
 * twice. The first pass decodes only the image bounds; then the buffered stream is rewound and a
 * second pass decodes a subsampled image, using a factor computed by ImageSizeUtil. Both methods
 * report failure by printing the exception and returning false or null, never by throwing.
 */
package com.torritor.enjoy.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {
	/**
	 * Copies the response body into the file in 512-byte chunks and returns true only if the whole
	 * copy and the flush finish. Any exception along the way leads to false. FileOutputStream
	 * replaces any existing content of the file.
	 */
	public static boolean downloadImgByUrl(String urlStr, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close errors are ignored so that cleanup never changes the result already chosen in
			// the try block.
			if (is != null) {

				try {
					is.close();
				} catch (IOException e) {

				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
		return false;
	}

	public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {

		FileOutputStream fos = null;

		InputStream bis = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			bis = new BufferedInputStream(conn.getInputStream());
			// Marks the start of the stream so that reset() can replay the bytes consumed by the
			// bounds-only decode.
			bis.mark(Integer.MAX_VALUE);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight in opts
			// and allocates no pixels.
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			BitmapFactory.decodeStream(bis, null, opts);
			ImageSizeUtil.ImageSize imageSize = ImageSizeUtil.getImageViewSize(imageview);
			// Derives the sample size from the decoded bounds and the view's measured size; for
			// example, a factor of 2 yields a bitmap half as wide and half as high.
			opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts,
					imageSize.width, imageSize.height);

			opts.inJustDecodeBounds = false;
			// Rewinds to the mark; without it, the second decode would start where the bounds pass
			// stopped reading.
			bis.reset();
			Bitmap bitmap = BitmapFactory.decodeStream(bis, null, opts);

			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {

				try {
					bis.close();
				} catch (IOException e) {

				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {

				}
			}
		}
		return null;
	}

}
