/*
 * init stores what the viewer and overlay need and installs the listeners: a click listener only
 * when clickToView is set, a long-click listener only when a root is given. A click first reports
 * to OnPressImageClickListener, then starts PhotoViewActivity with the photo list or a one-item
 * list. A long click adds a dark frame with a copy of the current drawable and an optional caption
 * to root, and onTouchEvent removes it when that touch ends. setImageType 1 makes onMeasure give
 * the height the width's constraint.
 */
package com.torritor.enjoy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritor.umi.activity.PhotoViewActivity;

import java.util.ArrayList;

/**
 * Post photo: a tap opens the photo (or the post's whole photo set at this photo) full screen in
 * PhotoViewActivity and reports OnImageClick; holding a finger on it shows it enlarged over the
 * given root view, with the caption, until the finger lifts.
 */
public class PressToViewImageView extends ImageView {
    private Activity activity;
    private ViewGroup root;
    private String description, path;
    private ArrayList<String> paths;
    /**
     * mode and index decide what openViewer sends; imageType only affects onMeasure.
     */
    private int mode, index, imageType;
    /**
     * Non-null only while the enlarged frame is attached to root.
     */
    private View overlay;
    private OnPressImageClickListener listener;

    public interface OnPressImageClickListener {
        void OnImageClick();
    }

    public PressToViewImageView(Context context) {
        super(context);
    }

    public PressToViewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, ViewGroup root, String description, String path, ArrayList<String> paths, int mode, boolean clickToView) {
        // index defaults to 0, the first photo of paths.
        init(activity, root, description, path, paths, mode, clickToView, 0);
    }

    /** mode 0: the photo set {@code paths} at {@code index}; mode 1: the single photo {@code path}. */
    public void init(Activity activity, ViewGroup root, String description, String path, ArrayList<String> paths, int mode, boolean clickToView, int index) {
        this.activity = activity;
        this.root = root;
        this.description = description;
        this.path = path;
        this.paths = paths;
        this.mode = mode;
        this.index = index;
        // Passing null removes a click listener left by an earlier init call.
        setOnClickListener(clickToView ? new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.OnImageClick();
                openViewer();
            }
        } : null);
        // Without a root there is nowhere to add the overlay, so long presses are not handled.
        setOnLongClickListener(root == null ? null : new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOverlay();
                // Returning true marks the long press as handled, so the up that ends it does not
                // also fire the click that opens the viewer.
                return true;
            }
        });
    }

    /** 1: a square cell of a photo grid. */
    public void setImageType(int imageType) {
        this.imageType = imageType;
        requestLayout();
    }

    /** The page the surrounding pager shows, which the viewer then opens at. */
    public void setViewPagerSelected(int index) {
        // Only index changes; in mode 1 openViewer still opens at position 0.
        this.index = index;
    }

    public void setOnPressImageClickListener(OnPressImageClickListener listener) {
        this.listener = listener;
    }

    private void openViewer() {
        ArrayList<String> urls = paths;
        int position = index;
        // A null list also falls back to the single path; example: mode 0 with five paths and
        // index 2 opens the viewer on the third photo.
        if (mode == 1 || urls == null) {
            urls = new ArrayList<>();
            urls.add(path);
            position = 0;
        }
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        // These three extras are everything the viewer is given.
        intent.putExtra("isPhoto", "photo");
        intent.putExtra("currentPosition", position);
        intent.putStringArrayListExtra("ParcelList", urls);
        activity.startActivity(intent);
    }

    private void showOverlay() {
        Drawable d = getDrawable();
        // Nothing is shown before an image has been set.
        if (d == null) return;
        FrameLayout frame = new FrameLayout(getContext());
        // Alpha 0xee is about 93% opaque, so the page stays faintly visible behind the photo.
        frame.setBackgroundColor(0xee000000);
        ImageView big = new ImageView(getContext());
        // a copy: one drawable cannot keep the bounds of two views
        big.setImageDrawable(d.getConstantState() != null ? d.getConstantState().newDrawable(getResources()) : d);
        big.setScaleType(ScaleType.FIT_CENTER);
        frame.addView(big, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (description != null && description.length() > 0) {
            TextView caption = new TextView(getContext());
            caption.setText(description);
            caption.setTextColor(Color.WHITE);
            // Padding values are pixels, not dp.
            caption.setPadding(24, 24, 24, 24);
            frame.addView(caption, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        overlay = frame;
        // Added as root's last child, so in a stacking root it draws above the other children.
        root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The up or cancel of the touch that began the long press still comes to this view, so the
        // frame is removed here; super still runs so normal click handling sees the event.
        if (overlay != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            root.removeView(overlay);
            overlay = null;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides resolve from the width's constraint; example: an exact 300 px width spec also
        // yields a 300 px height.
        super.onMeasure(widthMeasureSpec, imageType == 1 ? widthMeasureSpec : heightMeasureSpec);
    }
}
