/*
 * A video player view built on JCVideoPlayerStandard that, on a tap of the start control, either
 * opens PhotoViewActivity with cover and video path extras or plays inline, fetching a play URL
 * from the backend when none is set yet. setBaseActivity has to be called before any click, since
 * onClick, requestUrl and clickNum all read the activity through the weak reference. Fullscreen
 * builds a second instance of the runtime class through its Context constructor, copies the topic
 * and settings onto it and registers it as the manager's second floor. Completion and float-screen
 * clearing request portrait by casting the context to BaseActivity. Play counts are posted to the
 * backend and written into two optional TextViews.
 */
package com.torritor.umi.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.torritor.umi.R;
import com.torritor.umi.activity.PhotoViewActivity;
import com.torritor.umi.activity.base.BaseActivity;
import com.torritor.umi.model.GetPlayInfoResponse;
import com.torritor.umi.model.JsonResponse;
import com.torritor.umi.model.JsonResponseCallback;
import com.torritor.umi.model.Topic;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.List;

public class UingVideoPlayer extends JCVideoPlayerStandard {

    private static final String BASE_URL = "http://api.example:8011/umiclient";

    /**
     * Set only through setBaseActivity: isPlay routes a start tap to PhotoViewActivity instead of
     * inline playback, vPath and videoPath become that activity's cover and videoPath extras, and
     * isPlay2 makes a tap on the surface container finish the activity.
     */
    private boolean isPlay;
    private String vPath;
    private String videoPath;
    private boolean isPlay2;

    /**
     * Weak, so this view does not keep the activity alive; get() can return null, and
     * startPlayback is the one place that checks for it.
     */
    public WeakReference<BaseActivity> baseActivityWeakReference ;

    public UingVideoPlayer(Context context) {
        super(context);
    }

    public UingVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * startWindowFullscreen passes these same values to the fullscreen copy, so both views react
     * to taps in the same way.
     */
    public void setBaseActivity(BaseActivity baseActivity,boolean isPlay,String vPath,String videoPath,boolean isPlay2){
        this.baseActivityWeakReference = new WeakReference<>(baseActivity);
        this.isPlay = isPlay;
        this.vPath = vPath;
        this.videoPath = videoPath;
        this.isPlay2 = isPlay2;
    }

    public void setTextView(TextView tv_play){
        this.tv_play = tv_play;
    }
    public void setTextViewFire(TextView tv_play_fire){
        this.tv_play_fire = tv_play_fire;
    }

    @Override
    public void onCompletion() {
        Log.i("JieCaoVideoPlayer", "onCompletion  [" + this.hashCode() + "] ");
        // Progress is saved only from the playing or paused state.
        if ((currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            int position = getCurrentPositionWhenPlaying();
            JCUtils.saveProgress(getContext(), url, position);
        }
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        textureViewContainer.removeView(JCMediaManager.textureView);
        JCMediaManager.instance().currentVideoWidth = 0;
        JCMediaManager.instance().currentVideoHeight = 0;

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        JCUtils.scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        clearFullscreenLayout();
        ((BaseActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The static texture references are cleared only after removeView, which still needs the
        // current textureView to detach it.
        JCMediaManager.textureView = null;
        JCMediaManager.savedSurfaceTexture = null;
    }

    @Override
    public void clearFloatScreen() {
        ((BaseActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showSupportActionBar(getContext());

        JCVideoPlayer currentJcvd = JCVideoPlayerManager.getCurrentJcvd();
        currentJcvd.textureViewContainer.removeView(JCMediaManager.textureView);
        ViewGroup vp = (ViewGroup) (JCUtils.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        vp.removeView(currentJcvd);
        JCVideoPlayerManager.setSecondFloor(null);
    }

    @Override
    public void autoFullscreen(float x) {
        // Only the current player, while playing in a normal window, switches; the sign of x picks
        // the side, e.g. x = 3.2 requests LANDSCAPE while x = -3.2 or 0 requests
        // REVERSE_LANDSCAPE.
        if (isCurrentJcvd()
                && currentState == CURRENT_STATE_PLAYING
                && currentScreen != SCREEN_WINDOW_FULLSCREEN
                && currentScreen != SCREEN_WINDOW_TINY) {
            BaseActivity activity = (BaseActivity) getContext();
            if (x > 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            startWindowFullscreen();
        }
    }


    @Override
    public void startWindowFullscreen() {
        Log.i("JieCaoVideoPlayer", "startWindowFullscreen  [" + this.hashCode() + "] ");
        // The SENSOR request replaces any landscape request autoFullscreen made just before
        // calling this method.
        hideSupportActionBar(getContext());
        ((BaseActivity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        ViewGroup vp = (ViewGroup) (JCUtils.scanForActivity(getContext()))
                .findViewById(Window.ID_ANDROID_CONTENT);
        // A leftover view with FULLSCREEN_ID is removed first, so at most one fullscreen copy sits
        // in the content view.
        final View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
        }
        // An Android view can have only one parent, so the texture must leave this container
        // before addTextureView attaches it to the copy.
        textureViewContainer.removeView(JCMediaManager.textureView);
        try {

            // Reflection on the runtime class means a subclass gets a fullscreen copy of its own
            // type, provided it declares a public Context constructor.
            Constructor<UingVideoPlayer> constructor = (Constructor<UingVideoPlayer>) UingVideoPlayer.this.getClass().getConstructor(Context.class);
            UingVideoPlayer jcVideoPlayer = constructor.newInstance(getContext());
            jcVideoPlayer.setId(FULLSCREEN_ID);
            jcVideoPlayer.topic = topic;
            jcVideoPlayer.setBaseActivity(baseActivityWeakReference.get(), isPlay, vPath, videoPath, isPlay2);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vp.addView(jcVideoPlayer, lp);

            jcVideoPlayer.setUp(url, JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, objects);
            // Copying currentState makes the copy show the same state as this view.
            jcVideoPlayer.setUiWitStateAndScreen(currentState);
            jcVideoPlayer.addTextureView();
            JCVideoPlayerManager.setSecondFloor(jcVideoPlayer);
            CLICK_QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both may be null; clickNum writes the count followed by 次播放 into tv_play and the bare count
     * into tv_play_fire.
     */
    public TextView tv_play;//播放下面的TextView
    public TextView tv_play_fire;//着火下面的TextView


    @Override
    public int getLayoutId() {
        return R.layout.uing_video_player;
    }

    /**
     * Supplies the video id (getContent) for requestUrl and the id posted by clickNum, and
     * receives the fetched play URL and the raised click count.
     */
    public Topic topic;

    @Override
    public void onVideoSizeChanged() {
        // The texture is sized to the container's current pixel size, not to the video's own width
        // and height.
        if (JCMediaManager.textureView != null)
            JCMediaManager.textureView.setVideoSize(new Point(textureViewContainer.getWidth(), textureViewContainer.getHeight()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN || currentScreen == SCREEN_WINDOW_TINY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {//else里包括了widthRatio和heightRatio都为0的情况
            // The ratio values are only tested for zero; with both set, the view takes the size
            // the spec gives, where getDefaultSize returns the spec size for AT_MOST or EXACTLY
            // (e.g. AT_MOST 1080 gives 1080) and 0 for UNSPECIFIED.
            if (widthRatio != 0 && heightRatio != 0) {
                int specWidth = getDefaultSize(0, widthMeasureSpec);
                int specHeight = getDefaultSize(0, heightMeasureSpec);
                setMeasuredDimension(specWidth, specHeight);
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
                // Assumes the layout has at least one child; only the first child is measured in
                // this branch.
                getChildAt(0).measure(childWidthMeasureSpec, childHeightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            }
        }
    }

    /**
     * 点击播放按钮或SurfaceView
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Only the start and surface branches use the activity.
        BaseActivity activity = baseActivityWeakReference.get();

        int id = v.getId();
        //点击开始播放按钮
        if (id == R.id.start) {
            // isPlay hands playback to PhotoViewActivity, with isPhoto set to videoPlay, instead
            // of playing in this view.
            if (isPlay) {
                Intent intent = new Intent();
                intent.putExtra("isPhoto", "videoPlay");
                intent.putExtra("cover", vPath);
                intent.putExtra("videoPath", videoPath);
                intent.setClass(activity, PhotoViewActivity.class);
                activity.startActivity(intent);
            } else {

                startPlayback();
            }
            // Runs after startPlayback, so the pause tap, which sets play_flag, posts no count;
            // e.g. play (counted), pause, resume (not counted), and a replay after completion
            // counts again.
            if (!play_flag && topic != null) {
                clickNum(topic.getId().intValue());
            }
        } else if (id == R.id.surface_container) {
            // Without isPlay2 the surface tap is consumed with no action and super.onClick is not
            // reached.
            if (isPlay2) {
                activity.finish();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * 开始播放,播放之前会执行AlertDialog相关功能
     */
    public void startPlayback() {
        // A state machine over currentState: NORMAL or ERROR prepares the media, PLAYING pauses,
        // PAUSE resumes, AUTO_COMPLETE prepares again, and any other state does nothing.
        Log.i("JieCaoVideoPlayer", "onClick start [" + this.hashCode() + "] ");
        // With no URL, one backend request is made and the method returns; requestUrl's success
        // callback sets url and calls back into this method. requestUrlOnce is set only in
        // onSuccess, so another tap can try again after a failed request.
        if (TextUtils.isEmpty(url)) {
            if (!requestUrlOnce && baseActivityWeakReference.get() != null) {
            requestUrl();
            }
            return;
        }

        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
            // Remote URLs without Wi-Fi show the dialog until WIFI_TIP_DIALOG_SHOWED is set; URLs
            // starting with file skip the check.
            if (!url.startsWith("file") && !JCUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            prepareMediaPlayer();

            onEvent(currentState == CURRENT_STATE_ERROR ? JCUserAction.ON_CLICK_START_ERROR : JCUserAction.ON_CLICK_START_ICON);
        } else if (currentState == CURRENT_STATE_PLAYING) {

            onEvent(JCUserAction.ON_CLICK_PAUSE);
            Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            // The shared media player is paused directly and the UI state is set by hand to match.
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
            play_flag = true;
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onEvent(JCUserAction.ON_CLICK_RESUME);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
            onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
            prepareMediaPlayer();
            play_flag = false;
        }
    }

    /**
     * Set on pause and cleared on a replay after completion; while it is true, start taps post no
     * play count.
     */
    private boolean play_flag = false;
    /**
     * True after the first successful play-info response; from then on an empty url no longer
     * triggers a request.
     */
    private boolean requestUrlOnce = false;
    private void requestUrl() {
        Log.d("JieCaoVideoPlayer", "requestUrl");
        BaseActivity activity = baseActivityWeakReference.get();
        // The progress bar shown here is hidden only in onSuccess.
        activity.showProgressBar();
        activity.getAuthoriedIon(BASE_URL + "/playInfo?videoId=" + topic.getContent() + "&formats=mp4")
                .asJsonObject().setCallback(new JsonResponseCallback(activity) {
            @Override
            protected void onSuccess(JsonObject result) {
                activity.hideProgressBar();
                requestUrlOnce = true;
                JsonResponse<GetPlayInfoResponse> response = new JsonResponse<>(result, GetPlayInfoResponse.class);
                if (response.isSuccess()) {
                    GetPlayInfoResponse data = response.getData();
                    List<GetPlayInfoResponse.PlayInfo> playInfos = data.getPlayInfoList();
                    if (playInfos.size() > 0) {
                        // startPlayback runs once for each entry with a URL, and the last such
                        // entry's URL is the one left in url and cached on the topic.
                        for (GetPlayInfoResponse.PlayInfo playInfo : playInfos) {
                            Log.d("JieCaoVideoPlayer", "get play url:" + playInfo.getPlayURL());
                            if (playInfo != null && playInfo.getPlayURL() != null) {
                                topic.setPlayUrls(playInfo.getPlayURL()); // 缓存起来
                                url = playInfo.getPlayURL();
                                startPlayback();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 播放次数统计请求
     */
    private void clickNum(int topicId) {
        // Any non-null response raises the local count by one; e.g. 41 becomes 42, shown as 42次播放
        // and as 42.
        baseActivityWeakReference
                .get()
                .getAuthoriedIon(BASE_URL + "/topics/clickNum")
                .setBodyParameter("topicId", topic.getId().toString())
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (result != null) {
                    JsonResponse<JsonObject> response = new JsonResponse<>(result);
                    if (topic != null) {
                        topic.setClickNum(topic.getClickNum() + 1);
                    }
                    if (tv_play != null && !"".equals(tv_play)) {
                        tv_play.setText(topic.getClickNum() + "次播放");
                    }
                    if (tv_play_fire != null && !"".equals(tv_play_fire)) {
                        tv_play_fire.setText("" + topic.getClickNum());
                    }
                }
            }
        });
    }

}
