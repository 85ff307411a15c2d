/*
 * Builds one Glide request per call from a URL string or a local file, then either hands it
 * straight to the ImageView or decodes it to a bitmap and shows it circle-clipped.
 */
package com.torritor.enjoy.imageloader;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * Loads a network URL (isNet) or a local file path into an ImageView through Glide, optionally as
 * a circle (round).
 */
public class ImageLoader {

    public void loadImage(String path, final ImageView imageView, boolean isNet, boolean round) {
        // For local paths the string is wrapped in a File, so Glide reads it from storage instead
        // of treating it as a URL.
        DrawableTypeRequest<?> request = isNet ? Glide.with(imageView.getContext()).load(path)
                : Glide.with(imageView.getContext()).load(new File(path));
        if (!round) {
            request.into(imageView);
            return;
        }
        // asBitmap makes Glide deliver a decoded Bitmap to setResource, which
        // RoundedBitmapDrawableFactory needs; centerCrop fills the view before the circular clip
        // is applied.
        request.asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                drawable.setCircular(true);
                imageView.setImageDrawable(drawable);
            }
        });
    }
}
