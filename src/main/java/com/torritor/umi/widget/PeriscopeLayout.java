/*
 * Each call to addHeart() adds a new round ImageView of a random colour at the bottom centre and
 * animates it for two seconds. Over that time it rises, sways sideways along one sine period,
 * grows and fades. When the animation ends, the view is removed from the layout. Hearts run
 * independently, and nothing limits how many run at once.
 */
package com.torritor.umi.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Floating hearts: each addHeart() lets one heart rise from the bottom centre, swaying and fading out.
 */
public class PeriscopeLayout extends RelativeLayout {
    private static final int[] COLORS = {0xffee5047, 0xffff9800, 0xffe91e63, 0xff9c27b0};
    private final Random random = new Random();

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart() {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        GradientDrawable heart = new GradientDrawable();
        heart.setShape(GradientDrawable.OVAL);
        heart.setColor(COLORS[random.nextInt(COLORS.length)]);
        final ImageView view = new ImageView(getContext());
        view.setImageDrawable(heart);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(view, lp);
        // The sway amplitude lies within 1.5 heart sizes either way: at density 2 (size 48 px)
        // that is up to 72 px.
        final float sway = (random.nextFloat() - 0.5f) * size * 3;
        // The rise is the layout height less one heart, but at least four heart sizes, so a layout
        // of height 0 that has not been laid out yet still shows the movement.
        final int rise = Math.max(getHeight() - size, size * 4);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                view.setTranslationY(-rise * t);
                view.setTranslationX(sway * (float) Math.sin(t * Math.PI * 2));
                view.setAlpha(1 - t);
                // Scale grows from 0.5 to 1 over the first eighth of the animation: t = 0.0625
                // gives 0.75, and from t = 0.125 on the scale stays at 1.
                view.setScaleX(0.5f + Math.min(t * 4, 0.5f));
                view.setScaleY(view.getScaleX());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(view);
            }
        });
        animator.start();
    }
}
