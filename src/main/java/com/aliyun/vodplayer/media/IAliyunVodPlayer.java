/*
 * Defines the contract for the video-on-demand player. It holds the PlayerState enum, string
 * quality labels, numeric codes for errors, statistics properties, info and events, and the
 * callback interfaces that the set...Listener methods register. AliyunVodPlayer implements it by
 * passing each method to a core object. A source reaches the player through one of three
 * prepareAsync overloads: a vid source, a local source, or the deprecated play-auth form.
 */
package com.aliyun.vodplayer.media;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Player interface
 * 
 */
public interface IAliyunVodPlayer {
    /**
     * getPlayerState() returns these values. The last three, ChangeQuality, Replay and Error,
     * cover quality switching, replay and failure rather than normal playback.
     */
    public enum PlayerState {
        // Initial state
        Idle,
        // Play source set
        Prepared,
        // Start playback
        Started,
        // Paused
        Paused,
        // Stopped
        Stopped,
        // Released
        Released,

        ChangeQuality,

        Replay,

        Error
    }
    /**
     * Named String labels for quality definitions. changeQuality and getCurrentQuality take and
     * return plain Strings, so these constants are how the labels are spelled in code.
     */
    class QualityValue {
        public static final String QUALITY_STAND = "SD";
        public static final String QUALITY_HIGH = "HD";
        public static final String QUALITY_2K = "2K";
        public static final String QUALITY_4K = "4K";
        public static final String QUALITY_ORIGINAL = "OD";
        public static final String QUALITY_LOW = "LD";
        public static final String QUALITY_FLUENT = "FD";
        public static final String QUALITY_INVALIDATE = "";
    }

    /**
     * A compile-time constant, so Java copies the value into any class that reads it at compile
     * time; AliyunVodPlayer.getSDKVersion() returns it.
     */
    public static final String SDK_VERSION = "3.0.0";

    /**
     * Download error codes
     */
    public static final int ALIYUN_ERR_DOWNLOAD_NO_NETWORK = 8001;
    /**
     * Download failures use the 8000 range: 8001 for no network and 8002 for a network timeout.
     */
    public static final int ALIYUN_ERR_DOWNLOAD_NETWORK_TIMEOUT = 8002;

    public static final int FFP_PROP_DOUBLE_PLAYBACK_RATE = 10003;
    public static final int PROP_DOUBLE_VIDEO_DECODE_FRAMES_PER_SECOND = 10001;
    public static final int PROP_DOUBLE_VIDEO_OUTPUT_FRAMES_PER_SECOND = 10002;

    /**
     * General result codes: 0 for success, 400 for an illegal status and 401 for no network.
     */
    public static final int ALIVC_SUCCESS = 0;
    public static final int ALIVC_ERR_ILLEGALSTATUS = 400;
    public static final int ALIVC_ERR_NO_NETWORK= 401;

    /**
     * Property ids 18000 to 18010 are startup timings and the decode type. Later groups begin at
     * 18011, 18040, 18060 and 18080, which leaves gaps free within each group.
     */
    public static final int FFP_PROP_DOUBLE_CREATE_PLAY_TIME = 18000;
    public static final int FFP_PROP_DOUBLE_OPEN_FORMAT_TIME = 18001;
    public static final int FFP_PROP_DOUBLE_FIND_STREAM_TIME = 18002;
    public static final int FFP_PROP_DOUBLE_OPEN_STREAM_TIME = 18003;

    public static final int FFP_PROP_DOUBLE_1st_VFRAME_SHOW_TIME = 18004;
    public static final int FFP_PROP_DOUBLE_1st_AFRAME_SHOW_TIME = 18005;
    public static final int FFP_PROP_DOUBLE_1st_VPKT_GET_TIME = 18006;
    public static final int FFP_PROP_DOUBLE_1st_APKT_GET_TIME = 18007;
    public static final int FFP_PROP_DOUBLE_1st_VDECODE_TIME = 18008;
    public static final int FFP_PROP_DOUBLE_1st_ADECODE_TIME = 18009;
    public static final int FFP_PROP_DOUBLE_DECODE_TYPE = 18010;

    // live discard related
    public static final int FFP_PROP_DOUBLE_LIVE_DISCARD_DURATION = 18011;
    public static final int FFP_PROP_DOUBLE_LIVE_DISCARD_CNT = 18012;
    public static final int FFP_PROP_DOUBLE_DISCARD_VFRAME_CNT = 18013;

    // Rtmp related, type is double
    public static final int FFP_PROP_DOUBLE_RTMP_OPEN_DURATION = 18040;
    public static final int FFP_PROP_DOUBLE_RTMP_OPEN_RTYCNT = 18041;
    public static final int FFP_PROP_DOUBLE_RTMP_NEGOTIATION_DURATION = 18042;

    // Http related, type is double
    public static final int FFP_PROP_DOUBLE_HTTP_OPEN_DURATION = 18060;
    public static final int FFP_PROP_DOUBLE_HTTP_OPEN_RTYCNT = 18061;
    public static final int FFP_PROP_DOUBLE_HTTP_REDIRECT_CNT = 18062;

    // net related
    public static final int FFP_PROP_DOUBLE_TCP_CONNECT_TIME = 18080;
    public static final int FFP_PROP_DOUBLE_TCP_DNS_TIME = 18081;

    public static final int FFP_PROP_DOUBLE_END = 10003;

    /**
     * Decoder kinds numbered 0 to 3, with 0 meaning unknown.
     */
    public static final int FFP_PROPV_DECODER_UNKNOWN = 0;
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;
    public static final int FFP_PROPV_DECODER_VIDEOTOOLBOX = 3;

    /**
     * 64-bit statistics property ids run without gaps from 20001 to 20020.
     */
    public static final int FFP_PROP_INT64_SELECTED_VIDEO_STREAM = 20001;
    public static final int FFP_PROP_INT64_SELECTED_AUDIO_STREAM = 20002;
    public static final int FFP_PROP_INT64_VIDEO_DECODER = 20003;
    public static final int FFP_PROP_INT64_AUDIO_DECODER = 20004;
    public static final int FFP_PROP_INT64_VIDEO_CACHED_DURATION = 20005;
    public static final int FFP_PROP_INT64_AUDIO_CACHED_DURATION = 20006;
    public static final int FFP_PROP_INT64_VIDEO_CACHED_BYTES = 20007;
    public static final int FFP_PROP_INT64_AUDIO_CACHED_BYTES = 20008;
    public static final int FFP_PROP_INT64_VIDEO_CACHED_PACKETS = 20009;
    public static final int FFP_PROP_INT64_AUDIO_CACHED_PACKETS = 20010;
    public static final int FFP_PROP_INT64_VIDEO_DOWNLOAD_PLAY_DIFF = 20011;
    public static final int FFP_PROP_INT64_VIDEO_DOWNLOAD_DIFF = 20012;
    public static final int FFP_PROP_INT64_VIDEO_LASTPTS = 20013;
    public static final int FFP_PROP_INT64_AUDIO_LASTPTS = 20014;
    public static final int FFP_PROP_INT64_AUDIO_RENDERBUFFER_COUNT = 20015;

    public static final int FFP_PROP_INT64_VIDEO_RENDERBUFFER_COUNT = 20016;
    public static final int FFP_PROP_INT64_AUDIO_DOWNLOAD_PLAY_DIFF = 20017;
    public static final int FFP_PROP_INT64_AUDIO_FIRST_DROP_COUNT = 20018;

    public static final int FFP_PROP_INT64_BUFFERING_COUNT = 20019;
    public static final int FFP_PROP_INT64_DOWNLOAD_SPEED = 20020;

    /**
     * Has the same value as FFP_PROP_INT64_DOWNLOAD_SPEED, the highest id in the 20001–20020
     * block.
     */
    public static final int FFP_PROP_INT64_END = 20020;

    /**
     * Info codes are not contiguous: rendering start is 3, while the others run from 100 to 105.
     */
    public static final int MEDIA_INFO_UNKNOW = 100;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 101;
    public static final int MEDIA_INFO_BUFFERING_END = 102;
    public static final int MEDIA_INFO_TRACKING_LAGGING = 103;
    /**
     * network error
     */
    public static final int MEDIA_INFO_NETWORK_ERROR = 104;
    public static final int MEDIA_INFO_BUFFERING_PROGRESS = 105;
    /**
     * The only negative media code here, so it cannot collide with the positive info codes.
     */
    public static final int MEDIA_ERROR_TIMEOUT = -1003;

    // Play state
    public static final int PREPARED = 1;
    public static final int PLAYING = 2;
    public static final int STOPPED = 3;
    public static final int PAUSED = 4;

    /**
     * Each constant stores an int in a private field: 0 for scale to fit, 1 for scale to fit with
     * cropping.
     */
    public enum VideoScalingMode {
        VIDEO_SCALING_MODE_SCALE_TO_FIT(0), VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING(1);
        private int mode;

        private VideoScalingMode(int mode) {
            this.mode = mode;
        }
    }

    public interface OnPreparedListener {
        /**
         * called when the player is prepared
         */
        void onPrepared();
    }

    public interface OnFirstFrameStartListener {
        /**
         * called when the first frame starts
         */
        void onFirstFrameStart();
    }

    public interface OnVideoSizeChangedListener {
        /**
         * called when the video's size has changed
         * 
         * @param width video width
         * @param height video height
         */
        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Gives the error code and extra value as ints and a readable message as a String.
     */
    public interface OnErrorListener {
        /**
         * error listener
         * 
         * @param what error code
         * @param extra extra
         * @param msg error message
         */
        void onError(int what, int extra, String msg);
    }

    public interface OnAutoPlayListener {
        /**
         * auto play started
         */
        void onAutoPlayStarted();
    }

    /**
     * Three loading callbacks: start, progress as a percentage, and end.
     */
    public interface OnLoadingListener {
        /**
         * @param percent loading progress
         */
        void onLoadProgress(int percent);

        /**
         * loading start
         */
        void onLoadStart();

        /**
         * loading end
         */
        void onLoadEnd();
    }

    public interface OnSeekCompleteListener {
        /**
         * seek completeness
         */
        void onSeekComplete();
    }

    public interface OnCompletionListener {
        /**
         * player end
         */
        void onCompletion();
    }

    public interface OnBufferingUpdateListener {
        /**
         * @param percent buffering progress
         */
        void onBufferingUpdate(int percent);
    }

    public interface OnInfoListener {
        /**
         * player info listener
         * 
         * @param what info code
         * @param extra extra
         */
        void onInfo(int what, int extra);
    }

    /**
     * Failure codes 1 to 3 pair by name with the three messages: no player created, a player state
     * that cannot switch, and the same quality as the one now playing.
     */
    public interface OnChangeQualityListener {
        String MSG_NO_PALYER = "播放器未创建";
        String MSG_PLAYER_STATE_WRONG = "在此播放器状态下不能切换";
        String MSG_SAME_QUALITY = "和当前播放清晰度一致";
        int CODE_NO_PLAYER = 1;
        int CODE_PLAYER_STATE_WRONG = 2;
        int CODE_SAME_QUALITY = 3;
        /**
         * change quality success callback
         * @param definition Quality
         */
        void onChangeQualitySuccess(String definition);

        /**
         * change quality fail call back
         * 
         * @param code error code
         * @param msg error msg
         */
        void onChangeQualityFail(int code, String msg);


    }

    public interface OnStoppedListener {
        /**
         * called when the player has stopped
         */
        void onStopped();
    }

    /**
     * Has a success callback only; this interface reports no replay failure.
     */
    public interface OnRePlayListener{
        void onReplaySuccess();
    }

    /**
     * Gives the locked screen mode as a plain int.
     */
    public interface LockPortraitListener {
        /**
         * called when the screen mode is locked
         * @param mode screen mode
         */
        void onLockScreenMode(int mode);

    }

    /**
     * player event codes
     */
    int k0None = 0;
    /**
     * Each event code is the one before it plus 1, starting from k0None = 0, so k0PrepareStart is
     * 1 and k0DecodeDone is 19. Inserting a constant inside the chain shifts every later value by
     * 1.
     */
    int k0PrepareStart = (k0None + 1);
    int k0PrepareFailed = (k0PrepareStart + 1);
    int k0Prepared = (k0PrepareFailed + 1);
    int k0OpenStart = (k0Prepared + 1);
    int k0OpenFailed = (k0OpenStart + 1);
    int k0Opened = (k0OpenFailed + 1);
    int k0LoadStart = (k0Opened + 1);
    int k0LoadFailed = (k0LoadStart + 1);
    int k0Loading = (k0LoadFailed + 1);
    int k0Loaded = (k0Loading + 1);
    int k0PlayStarted = (k0Loaded + 1);

    int k0PlayPaused = (k0PlayStarted + 1);
    int k0PlayPausedForBuffering = (k0PlayPaused + 1);
    int k0PlayPausedForBufferingDone = (k0PlayPausedForBuffering + 1);
    int k0PlayResumed = (k0PlayPausedForBufferingDone + 1);
    int k0PlayStopped = (k0PlayResumed + 1);
    int k0PlaySeekDone = (k0PlayStopped + 1);
    int k0PlayEnd = (k0PlaySeekDone + 1);
    int k0DecodeDone = (k0PlayEnd + 1);
    /**
     * -1 sits outside the chain. k0LoadingStart builds on k0DecodeDone, not on this line, so the
     * loading codes are 20 to 23.
     */
    int k0Unknown = -1;
    int k0LoadingStart = (k0DecodeDone+1);
    int k0LoadingEnd = (k0LoadingStart + 1);
    int k0LoadingProgress = (k0LoadingEnd + 1);
    /**
     * Last in the chain: 19 + 4 = 23.
     */
    int k0LoadingTimeout= (k0LoadingProgress + 1);

    /**
     * @param surface Surface
     */
    void setSurface(Surface surface);
    /**
     * set holder
     * 
     * @param sh holder
     */    
    void setDisplay(SurfaceHolder sh);
    /**
     * surfaceChanged
     */
    void surfaceChanged();
    void prepareAsync(AliyunVidSource source);
    void prepareAsync(AliyunLocalSource source);
    /**
     * Marked deprecated; the vid and local-source overloads are the ways to prepare that are not
     * deprecated.
     */
    @Deprecated
    void prepareAsync(AliyunPlayAuth authInfo);
    void start();
    void pause();
    void stop();
    /**
     * In AliyunVodPlayer this goes to the same core call as start().
     */
    void resume();
    /**
     * An int milliseconds target limits a seek to 2,147,483,647 ms, about 24.8 days, while the
     * position and duration getters return long.
     */
    void seekTo(int msec);
    long getCurrentPosition();
    long getDuration();
    boolean isPlaying();
    /**
     * In AliyunVodPlayer this returns Idle once the player has been released.
     */
    PlayerState getPlayerState();
    int getBufferingPosition();
    int getVideoWidth();
    int getVideoHeight();
    void reset();
    /**
     * In AliyunVodPlayer this drops the core, and every call after it does nothing or returns a
     * default.
     */
    void release();
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnFirstFrameStartListener(OnFirstFrameStartListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnChangeQualityListener(OnChangeQualityListener listener);
    void setOnStoppedListner(OnStoppedListener listener);
    void setOnLoadingListener(OnLoadingListener listener);
    void setOnRePlayListener(OnRePlayListener listener);
    void setMuteMode(boolean mute);
    int getScreenBrightness();
    void setScreenBrightness(int value);
    int getVolume();
    void setVolume(int value);
    void disableNativeLog();
    void enableNativeLog();
    String getCurrentQuality();
    /**
     * The two-argument overload also takes play-auth data along with the quality label.
     */
    void changeQuality(String definition);
    void changeQuality(String definition,AliyunPlayAuth authInfo);
    void setVideoScalingMode(VideoScalingMode mode);
    void setOnAutoPlayListener(OnAutoPlayListener listener);
    void setAutoPlay(boolean auto);
    void replay();
    AliyunMediaInfo getMediaInfo();
    void setNetworkTimeout(int timeout);
    /**
     * Turns the playback cache on or off and sets its directory, its maximum duration and its
     * maximum size in one call.
     */
    void setPlayingCache(boolean enable,String dir,int maxDuration, long maxSize);
    void setThreadExecutorService(ExecutorService executorService);
    void setMaxBufferDuration(int maxDuration);
    /**
     * In AliyunVodPlayer this returns null after release, so callers must check the result.
     */
    Map<String,String> getAllDebugInfo();
}
