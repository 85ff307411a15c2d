/*
 * Takes over an ImageView's touch handling and feeds every event to a pinch detector and a gesture
 * detector, which all work on one shared Matrix. The first pinch seeds that matrix from what the
 * current scale type shows and switches the view to MATRIX. After that, pinches post scales and
 * drags post translations onto the same matrix and push it back to the view. Taps are reported
 * through the optional listener.
 */
package com.torritor.enjoy.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag for a plain ImageView, and taps reported as fractions of the view's size.
 * The view keeps its own scale type until the first pinch.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Must run before postScale so scaling starts from the picture on screen rather
                // than from an identity matrix.
                toMatrix();
                // The factor is the change since the previous scale event, so successive posts
                // accumulate; scaling about the focus point keeps the spot between the fingers in
                // place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                PhotoViewAttacher.this.imageView.setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Before any pinch the matrix has not been seeded from the view, so drags are
                // ignored until then.
                if (PhotoViewAttacher.this.imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    return false;
                }
                // GestureDetector gives the distance from the new position back to the old one, so
                // negating it makes the image follow the finger.
                matrix.postTranslate(-dx, -dy);
                PhotoViewAttacher.this.imageView.setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                View v = PhotoViewAttacher.this.imageView;
                if (photoTapListener != null) {
                    // Math.max(1, ...) avoids dividing by zero before layout; example: a tap at
                    // x=270 on a 1080 px wide view reports 0.25.
                    photoTapListener.onPhotoTap(v, e.getX() / Math.max(1, v.getWidth()), e.getY() / Math.max(1, v.getHeight()));
                }
                return true;
            }
        });
        // Registering here replaces any touch listener the view already had.
        imageView.setOnTouchListener(this);
    }

    /** Starts from what the current scale type shows. */
    private void toMatrix() {
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // getImageMatrix holds the matrix the old scale type computed, so switching to MATRIX
            // with it causes no visible jump.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so both detectors keep receiving the moves and
        // the up that follow the down.
        return true;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
