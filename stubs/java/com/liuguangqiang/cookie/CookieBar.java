// Stand-in for CookieBar (com.liuguangqiang.cookie): a bar with icon, title and message laid over the activity for a while.
package com.liuguangqiang.cookie;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CookieBar {
    public static class Builder {
        private final Activity activity;
        private String title, message;
        private int icon, backgroundColor, titleColor, gravity = Gravity.TOP;
        private long duration = 2000;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setMessage(String message) { this.message = message; return this; }
        public Builder setIcon(int drawableRes) { icon = drawableRes; return this; }
        public Builder setDuration(long ms) { duration = ms; return this; }
        public Builder setLayoutGravity(int gravity) { this.gravity = gravity; return this; }
        public Builder setBackgroundColor(int colorRes) { backgroundColor = colorRes; return this; }
        public Builder setTitleColor(int colorRes) { titleColor = colorRes; return this; }
        /** The bar has no action button (none is set), so this colour is not shown. */
        public Builder setActionColor(int colorRes) { return this; }

        public void show() {
            // The bar appears and is removed at once, without the library's slide-in and slide-out
            // animations.
            final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            final LinearLayout bar = new LinearLayout(activity);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setPadding(pad, pad, pad, pad);
            bar.setBackgroundColor(backgroundColor != 0 ? ContextCompat.getColor(activity, backgroundColor) : Color.DKGRAY);
            if (icon != 0) {
                ImageView iconView = new ImageView(activity);
                iconView.setImageResource(icon);
                iconView.setPadding(0, 0, pad, 0);
                bar.addView(iconView);
            }
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(titleColor != 0 ? ContextCompat.getColor(activity, titleColor) : Color.WHITE);
            texts.addView(titleView);
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextColor(Color.WHITE);
            texts.addView(messageView);
            bar.addView(texts);
            root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    root.removeView(bar);
                }
            }, duration);
        }
    }
}
