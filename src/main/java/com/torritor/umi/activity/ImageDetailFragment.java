/*
 * Displays one photo with pinch-zoom. The photo arrives as a serializable fragment argument, is
 * read back in onCreate, and is loaded by Glide in onActivityCreated, after onCreateView has
 * created the ImageView. Tapping the photo finishes the host activity and recycles the large
 * bitmaps held in the shared MyApplication.photos list.
 */
package com.torritor.umi.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.torritor.enjoy.model.Photo;
import com.torritor.enjoy.photoview.PhotoViewAttacher;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;

public class ImageDetailFragment extends Fragment {
    private Photo photo;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher mAttacher;

    /**
     * Stores the photo under the key "photo"; onCreate reads that same key, so the fragment must
     * be created through this factory to have its argument.
     */
    public static ImageDetailFragment newInstance(Photo photo) {
        final ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo", photo);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (Photo)getArguments().getSerializable("photo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) v.findViewById(R.id.image);
        mAttacher = new PhotoViewAttacher(mImageView);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				// The activity is finished first, then the shared bitmaps are recycled.
				getActivity().finish();
				distoryBitmap();
			}

			
        });

        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }
    
    /**
     * Walks every entry of MyApplication.photos and recycles each max bitmap that exists; the null
     * and isRecycled checks let the loop run again without recycling a bitmap twice.
     */
    private void distoryBitmap() {
    	if (MyApplication.photos != null) {
    		for(int i=0;i<MyApplication.photos.size();i++){
            	Bitmap bt = MyApplication.photos.get(i).getMaxBitmap();
            	if(bt !=null && !bt.isRecycled()){
            		bt.recycle();
            	}
            }
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so mImageView is already assigned when Glide loads the
        // photo's path into it.
        Glide.with(getActivity())
                .load(photo.getPath())
                .into(mImageView);
    }
}
