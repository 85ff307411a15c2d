// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper): pick an image, crop its centre to the requested size, return a file:// Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getCharSequenceExtra("title"));
        if (savedInstanceState == null) {
            // No camera choice or adjustable crop window opens, though the library offers both.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri cropped = null;
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            cropped = crop(data.getData());
        }
        if (cropped == null) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, cropped));
        finish();
    }

    private Uri crop(Uri picked) {
        try (InputStream in = getContentResolver().openInputStream(picked)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            int w = getIntent().getIntExtra("width", 0), h = getIntent().getIntExtra("height", 0);
            if (w > 0 && h > 0) {
                // the largest centred area of the requested aspect, scaled to the requested size
                float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
                // For example, a 4000×3000 picture with 300×300 requested gives scale 0.1, so a
                // 3000×3000 area from x=500 is cut and then scaled to 300×300.
                int cw = Math.min(bitmap.getWidth(), Math.round(w / scale));
                int ch = Math.min(bitmap.getHeight(), Math.round(h / scale));
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cw) / 2, (bitmap.getHeight() - ch) / 2, cw, ch);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
