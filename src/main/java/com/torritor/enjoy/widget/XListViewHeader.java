/*
 * Pull-to-refresh header whose visible height is set from outside through setVisiableHeight. Its
 * look follows setState across the normal, ready and refreshing states. The inflated container
 * starts at height 0 inside a bottom-aligned layout, so its content comes into view from the
 * bottom as the height grows. While refreshing, a frame animation plays on the first image and the
 * second image is hidden.
 */
package com.torritor.enjoy.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torritor.umi.R;

/**
 * XListView的顶部刷新栏
 *
 */
public class XListViewHeader extends LinearLayout {
    /**
     * Inflated layout holding both images; its layout height is the header's visible height.
     */
    private LinearLayout mContainer;
    // 刷新图片
    private ImageView mArrowImageView;
    // 当前状态
    private int mState = STATE_NORMAL;
    private ImageView xlistview_header_arrow2;
    private AnimationDrawable animationDrawable;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化页面
     *
     * @param context
     */
    private void initView(Context context) {
        // 顶部刷新的高度
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        // Inflated with no parent, so the zero-height params given to addView are the only layout
        // params it gets.
        mContainer = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.xlistview_header, null);
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);
        // 刷新的图片
        mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);

        // These lookups come after addView because both images live inside mContainer.
        xlistview_header_arrow2 = (ImageView) findViewById(R.id.xlistview_header_arrow2);
        mArrowImageView.setImageResource(R.drawable.bicycle_list);
        // The cast requires bicycle_list to be a frame-animation drawable.
        animationDrawable = (AnimationDrawable) mArrowImageView.getDrawable();
    }

    /**
     * 设置状态对应的显示
     */
    public void setState(int state) {
        if (state == mState)
            return;
        if (state == STATE_REFRESHING) {// 顶部正在刷新
            xlistview_header_arrow2.setVisibility(View.GONE);
            animationDrawable.start();
        } else {// 顶部可刷新
            xlistview_header_arrow2.setVisibility(View.GONE);
            animationDrawable.stop();
        }
        // The switch refines the visibility set just above. E.g. going from READY to NORMAL shows
        // the second image again, while going from REFRESHING to NORMAL keeps it hidden. An
        // unknown value leaves the image hidden and the animation stopped, and is still stored as
        // the state.
        switch (state) {
            case STATE_NORMAL:  //正常状态
                if (mState == STATE_READY) {
                    xlistview_header_arrow2.setVisibility(View.VISIBLE);
                }
                if (mState == STATE_REFRESHING) {//刷新之后恢复状态
                    xlistview_header_arrow2.setVisibility(View.GONE);
                }
                animationDrawable.stop();
                break;
            case STATE_READY:  //可刷新状态
                xlistview_header_arrow2.setVisibility(View.VISIBLE);
                animationDrawable.stop();
                break;
            case STATE_REFRESHING: ////刷新状态
                xlistview_header_arrow2.setVisibility(View.GONE);
                animationDrawable.start();
                break;
            default:
        }

        mState = state;
    }

    /**
     * 设置顶部可见的高度
     *
     * @param height
     */
    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0, which collapses the header fully.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * 获取顶部View显示出来的高度
     *
     * @return
     */
    public int getVisiableHeight() {
        // Returns the laid-out height, which may lag behind a value just set until the next layout
        // pass.
        return mContainer.getHeight();
    }

}
