// Stand-in for the youth Banner view (com.youth.banner): shows its children one at a time, turning every 3 s while auto-play is on.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    private int current;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                current = (current + 1) % getChildCount();
                for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
            }
            postDelayed(this, 3000);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoPlay() {
        removeCallbacks(turn);
        postDelayed(turn, 3000);
    }

    public void stopAutoPlay() {
        removeCallbacks(turn);
    }
}
