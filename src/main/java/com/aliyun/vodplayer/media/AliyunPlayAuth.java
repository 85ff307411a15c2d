/*
 * Carries a play-auth string together with the video id, quality, format, size and encryption
 * flag, assembled by the nested builder. The builder's build() copies its values into a new
 * instance. After building, only the title and the encryption flag can change. getTitle falls back
 * to PlayAuthUtil.getDefaultTitle when no title is set.
 */
package com.aliyun.vodplayer.media;

import android.text.TextUtils;

import com.aliyun.vodplayer.core.request.auth.util.PlayAuthUtil;

public class AliyunPlayAuth {
    private String format = null;
    private boolean forceQuality = false;
    private String playAuth = null;
    private int size = 0;
    private String quality = null;
    private String title = null;
    /**
     * Held as an int, not a boolean; it starts at the builder's value, which defaults to 0.
     */
    private int isEncripted;
    private String videoId = null;

    /**
     * Title is copied from the builder; setTitle can still change it later.
     */
    private AliyunPlayAuth(AliyunPlayAuthBuilder builder) {
        this.videoId = builder.vid;
        this.quality = builder.quality;
        this.playAuth = builder.playAuth;
        this.forceQuality = builder.forceQuality;
        this.format = builder.format;
        this.title = builder.title;
        this.size = builder.size;
        this.isEncripted = builder.isEncripted;
    }

    public String getFormat() {
        return format;
    }

    public int getIsEncripted() {
        return isEncripted;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public String getQuality() {
        return quality;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        // Null and empty both count as unset. The default title is worked out again on each call
        // and never stored, so a later setTitle with a non-empty value takes over.
        if (TextUtils.isEmpty(title)) {
            // 如果没有设置，返回默认的标题
            return PlayAuthUtil.getDefaultTitle(this);
        } else {
            return title;
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isForceQuality() {
        return forceQuality;
    }

    public void setIsEncripted(int isEncripted) {
        this.isEncripted = isEncripted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Starting values are null for the strings, 0 for size and isEncripted, and false for
     * forceQuality; each setter overwrites the earlier value.
     */
    public static class AliyunPlayAuthBuilder {
        private String format = null;
        private String playAuth = null;
        private int size = 0;
        private String quality = null;
        private String vid = null;
        private boolean forceQuality = false;
        private int isEncripted = 0;
        private String title = null;

        public AliyunPlayAuth build() {
            // Each call returns a separate instance built from the builder's current values, so
            // build() may be called more than once.
            return new AliyunPlayAuth(this);
        }

        public int getIsEncripted() {
            return isEncripted;
        }

        public String getTitle() {
            return title;
        }

        public void setForceQuality(boolean forceQuality) {
            this.forceQuality = forceQuality;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setIsEncripted(int isEncripted) {
            this.isEncripted = isEncripted;
        }

        public void setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }

}
