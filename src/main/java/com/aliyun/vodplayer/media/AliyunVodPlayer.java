/*
 * Wraps one VodPlayerCore, created from the Context in the constructor, and forwards every
 * IAliyunVodPlayer call to it unchanged. Every method first checks that the core reference is not
 * null. After release() clears that reference, commands silently do nothing and queries return
 * fixed defaults: null, 0, -1 for brightness, false, or PlayerState.Idle. The core reference is
 * the only state this class holds.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.vodplayer.core.VodPlayerCore;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Adds no behaviour of its own; each result comes straight from the core, or from a default when
 * the core is gone.
 */
public class AliyunVodPlayer implements IAliyunVodPlayer {
    /**
     * Set once in the constructor and cleared only by release(); nothing sets it again, so a
     * released wrapper cannot be revived and a new instance is needed.
     */
    private VodPlayerCore player;
    /**
     * The core is built eagerly here, so listeners and settings can be applied before any
     * prepareAsync call.
     */
    public AliyunVodPlayer(Context context) {
        player = new VodPlayerCore(context);
    }

    /**
     * Static, so callers can read the version string declared on the interface without creating a
     * player.
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void changeQuality(String definition) {
        if (player != null) {
            player.changeQuality(definition);
        }
    }

    @Override
    public void changeQuality(String definition, AliyunPlayAuth authInfo) {
        if (player != null) {
            player.changeQuality(definition, authInfo);
        }
    }

    @Override
    public void disableNativeLog() {
        if (player != null) {
            player.disableNativeLog();
        }
    }

    @Override
    public void enableNativeLog() {
        if (player != null) {
            player.enableNativeLog();
        }
    }

    @Override
    public Map<String, String> getAllDebugInfo() {
        if (player != null) {
            return player.getAllDebugInfo();
        }
        // Callers get null once the player has been released, so the map must be null-checked.
        return null;
    }

    @Override
    public int getBufferingPosition() {
        if (player != null) {
            return player.getBufferingPosition();
        }
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        // Once released this returns 0, which looks the same as a position at the start of the
        // media.
        return 0;
    }

    @Override
    public String getCurrentQuality() {
        if (player != null) {
            return player.getCurrentQuality();
        }
        return null;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        
        return 0;
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        
        if (player != null) {
            return player.getMediaInfo();
        }
        
        return null;
    }

    @Override
    public PlayerState getPlayerState() {
        if (player != null) {
            return player.getPlayerState();
        }
        // With no core this reports Idle, not Released, even right after release().
        return PlayerState.Idle;
    }

    @Override
    public int getScreenBrightness() {
        if (player != null) {
            return player.getScreenBrightness();
        }
        // The no-core default here is -1, unlike the 0 that the other int getters return.
        return -1;
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVolume() {
        if (player != null) {
            return player.getVolume();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void prepareAsync(AliyunLocalSource source) {
        if (player != null) {
            player.prepareAsync(source);
        }
    }

    @Override
    public void prepareAsync(AliyunPlayAuth authInfo) {
        if (player != null) {
            player.prepareAsync(authInfo);
        }
    }

    @Override
    public void prepareAsync(AliyunVidSource source) {
        if (player != null) {
            player.prepareAsync(source);
        }
    }

    @Override
    public void release() {
        // Releases the core before dropping the reference, so native resources are freed by the
        // core rather than left to garbage collection.
        if (player != null) {
            player.release();
        }
        // Clearing the field makes a second release() harmless and routes every later call to its
        // default branch.
        player = null;
    }

    @Override
    public void replay() {
        if (player != null) {
            player.replay();
        }
    }

    @Override
    public void reset() {

        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            // Resume has no core method of its own; it calls the same core start() as start()
            // does.
            player.start();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (player != null) {
            // The int argument is passed through as is; no range check happens in this class.
            player.seekTo(msec);
        }
    }

    @Override
    public void setAutoPlay(boolean auto) {
        if (player != null) {
            player.setAutoPlay(auto);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (player != null) {
            player.setDisplay(sh);
        }
    }

    @Override
    public void setMaxBufferDuration(int maxDuration) {
        if (player != null) {
            player.setMaxBufferDuration(maxDuration);
        }
    }

    @Override
    public void setMuteMode(boolean mute) {
        if (player != null) {
            player.setMuteMode(mute);
        }
    }

    @Override
    public void setNetworkTimeout(int timeout) {
        if (player != null) {
            player.setNetworkTimeout(timeout);
        }
    }

    @Override
    public void setOnAutoPlayListener(OnAutoPlayListener listener) {
        if (player != null) {
            player.setOnAutoPlayListener(listener);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (player != null) {
            player.setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnChangeQualityListener(OnChangeQualityListener listener) {
        if (player != null) {
            player.setOnChangeQualityListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnFirstFrameStartListener(OnFirstFrameStartListener listener) {
        if (player != null) {
            player.setOnFirstFrameStartListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(listener);
        }
    }

    @Override
    public void setOnLoadingListener(OnLoadingListener listener) {
        if (player != null) {
            player.setOnLoadingListener(listener);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        if (player != null) {
            player.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnRePlayListener(OnRePlayListener listener) {
        if (player != null) {
            player.setOnRePlayListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnStoppedListner(OnStoppedListener listener) {
        if (player != null) {
            // The method name keeps the interface's spelling so that it overrides it.
            player.setOnStoppedListner(listener);
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (player != null) {
            player.setOnVideoSizeChangedListener(listener);
        }
    }

    @Override
    public void setPlayingCache(boolean enable, String path, int second, long size) {
        if (player != null) {
            // The arguments are passed in order: enable flag, directory path, duration in seconds
            // and size limit, matching the interface's dir, maxDuration and maxSize.
            player.setPlayingCache(enable, path, second, size);
        }
    }

    @Override
    public void setScreenBrightness(int value) {
        if (player != null) {
            player.setScreenBrightness(value);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setThreadExecutorService(ExecutorService executorService) {
        if (player != null) {
            player.setThreadExecutorService(executorService);
        }
    }

    @Override
    public void setVideoScalingMode(VideoScalingMode mode) {
        if (player != null) {
            player.setVideoScalingMode(mode);
        }
    }

    @Override
    public void setVolume(int volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            // start() and resume() reach the same core call, so the two are interchangeable
            // through this wrapper.
            player.start();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void surfaceChanged() {
        if (player != null) {
            // Only forwards the notice to the core; it carries no dimensions, so the core must
            // work out the new surface size itself.
            player.surfaceChanged();
        }
    }
}
