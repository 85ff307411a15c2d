/*
 * Builds a new ImageView for each page, attaches a PhotoViewAttacher for zooming and loads the
 * page's string with Glide. A tap on the photo finishes the host activity. instantiateItem returns
 * the view itself as the page key, which isViewFromObject compares by identity, and destroyItem
 * removes that view from the container.
 */
package com.torritor.umi.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torritor.enjoy.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * Full-screen pages of PhotoViewActivity: one zoomable image per URL or file path; a tap closes.
 */
public class MyImageAdapter extends PagerAdapter {
    private List<String> urls;
    private Activity activity;

    public MyImageAdapter(List<String> urls, Activity activity, String isPhoto) {
        this.urls = urls;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives no pages instead of failing.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // Added at full size before loading so the image fills the pager page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        new PhotoViewAttacher(imageView).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                activity.finish();
            }
        });
        Glide.with(activity).load(urls.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
