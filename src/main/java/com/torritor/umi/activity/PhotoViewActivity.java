/*
 * Full-screen viewer whose mode is chosen by intent extras. When isPhoto is "videoPlay", it hides
 * the pager, loads the cover into the player's thumbnail and starts the video at once. Otherwise
 * it fills a PhotoViewPager with the URL list and jumps to the passed position, adding a page-dot
 * indicator that follows scrolling when there is more than one URL. onPause and onDestroy both
 * pause or release any video tracked in MyApplication.instance.VideoPlaying, then release all
 * players.
 */
package com.torritor.umi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.torritor.enjoy.widget.PointPageView;
import com.torritor.umi.MyApplication;
import com.torritor.umi.R;
import com.torritor.umi.activity.base.AsyncTaskActivity;
import com.torritor.umi.adapter.MyImageAdapter;
import com.torritor.umi.widget.PhotoViewPager;
import com.torritor.umi.widget.UingVideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

public class PhotoViewActivity extends AsyncTaskActivity {
    public static final String TAG = PhotoViewActivity.class.getSimpleName();

    private PhotoViewPager mViewPager;//图片滑动
    private UingVideoPlayer video;
    private String vPath;
    private String videoPath;
    //当前索引
    private int currentPosition;
    Intent intent;
    private MyImageAdapter adapter;
    private ArrayList<String> urls;//存放链接数组
    private RelativeLayout myrel;
    private PointPageView arrow_point;
    private String isPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_photo_view);

        intent = getIntent();
        // Defaults to the first page when the extra is absent.
        currentPosition = intent.getIntExtra("currentPosition", 0);
        // This extra must be present: onCreate and initView both call equals on it, and it is also
        // passed to MyImageAdapter.
        isPhoto = intent.getStringExtra("isPhoto");
        vPath = intent.getStringExtra("cover");
        videoPath = intent.getStringExtra("videoPath");
        // Read again in initData to size the dot indicator.
        urls = intent.getStringArrayListExtra("ParcelList");

        initView();

        // Video mode skips initData, so the URL list is only used in photo mode.
        if (!isPhoto.equals("videoPlay"))
            initData();
    }

    private void initView() {
        mViewPager = (PhotoViewPager) findViewById(R.id.view_pager_photo);
        myrel = (RelativeLayout) findViewById(R.id.myrel);
        video = (UingVideoPlayer) findViewById(R.id.video);
        if (isPhoto.equals("videoPlay")) {
            mViewPager.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setBaseActivity(this, false, null, null, true);
            if (vPath != null) {
                // context comes from the base activity; without a cover, the player keeps its
                // default thumbnail.
                Glide.with(context).load(vPath).into(video.thumbImageView);
            }
            if (videoPath != null) {
                video.setUp(videoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                // Same view as video, cast to the library type to reach startButton; the simulated
                // tap starts playback as soon as the screen opens.
                JCVideoPlayerStandard videoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.video);
                videoPlayerStandard.startButton.performClick();
            }
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            video.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // A playing video is paused by tapping its start button, while one still preparing is
        // released.
        if (MyApplication.instance.VideoPlaying != null) {
            if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                MyApplication.instance.VideoPlaying.startButton.performClick();
            } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
        // Runs whatever state the tracked player was in, so no player keeps running once the
        // screen is hidden.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (MyApplication.instance.VideoPlaying != null) {
            if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                MyApplication.instance.VideoPlaying.startButton.performClick();
            } else if (MyApplication.instance.VideoPlaying.currentState == JCVideoPlayer.CURRENT_STATE_PREPARING) {
                JCVideoPlayer.releaseAllVideos();
            }
        }
        // Same teardown as onPause, run before the superclass destroy.
        JCVideoPlayer.releaseAllVideos();
        super.onDestroy();
    }

    private void initData() {
        adapter = new MyImageAdapter(urls, this, isPhoto);
        mViewPager.setAdapter(adapter);
        //切换到当前图片
        mViewPager.setCurrentItem(currentPosition, false);
        // Example: three URLs create a dot indicator with three pages, while a single URL goes to
        // the else branch with no indicator.
        if (urls.size() > 1) {
            arrow_point = new PointPageView(context);
            arrow_point.setPageSize(intent.getStringArrayListExtra("ParcelList").size());
            arrow_point.setPointPage(false, 0xffee5047, 0xffd3d3d3, 10, 10, 15, 1);
            // ViewPager keeps listeners added this way apart from the single one set just below,
            // so both receive events.
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentPosition = position;
                }
            });
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // position is the page at the left edge: dragging from page 1 toward 2 keeps
                    // the dot on 1 until page 2 settles, while dragging from 2 back toward 1 moves
                    // it to 1 at once.
                    arrow_point.setPageIndex(position);
                }

                @Override
                public void onPageSelected(int position) {
                }
            });

            // The indicator is only attached when there is more than one image.
            myrel.addView(arrow_point);
        } else {
            // A single image gets no indicator, only position tracking.
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    currentPosition = position;
                }
            });
        }
    }

}
