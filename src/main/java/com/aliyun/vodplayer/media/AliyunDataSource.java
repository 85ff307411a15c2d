/*
 * Carries the identifiers, credentials and playback options for one video, assembled through the
 * nested builder. Callers create the builder with a Context, fill it through its setters and call
 * build(). build() first fills in a missing access key id from the application's manifest
 * meta-data, then copies the builder's values into a new data source. Once built, only the title
 * can still be changed.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AliyunDataSource {
    private String accessKeyId = null;
    private String accessKeySecret = null;
    private String videoId = null;
    private String playKey = null;
    private String quality;
    private boolean forceQuality = false;
    private String format;
    private String title = null;
    private int size = 0;

    /**
     * Protected, so instances come from the builder's build() or from subclasses; quality always
     * comes from the builder, where it defaults to "OD" unless setQuality changes it.
     */
    protected AliyunDataSource(AliyunDataSourceBuilder builder) {
        this.accessKeyId = builder.accessKeyId;
        this.accessKeySecret = builder.accessKeySecret;
        this.videoId = builder.videoId;
        this.quality = builder.quality;
        this.playKey = builder.playKey;
        this.forceQuality = builder.forceQuality;
        this.format = builder.format;
        this.title = builder.title;
        this.size = builder.size;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getFormat() {
        return format;
    }

    public String getPlayKey() {
        return playKey;
    }

    public String getQuality() {
        return quality;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isForceQuality() {
        return forceQuality;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class AliyunDataSourceBuilder {

        /**
         * Meta-data key that build() reads from the application's manifest when no access key id
         * was set on the builder.
         */
        public static final String ACCESS_KEY_ID = "aliyun_access_key_id";
        private Context context;
        private String accessKeyId = null;
        private String accessKeySecret = null;
        private String videoId = null;
        private String quality = "OD";
        private String playKey = null;
        private int size = 0;
        private String title = null;
        private boolean forceQuality = false;
        private String format;

        public AliyunDataSourceBuilder(Context context) {
            // Keeps only the application context; a null context fails here with
            // NullPointerException.
            this.context = context.getApplicationContext();
        }

        public AliyunDataSource build() {
            // Null and empty string both count as missing. A manifest value found here is stored
            // in the builder, so later build() calls skip the lookup.
            if (TextUtils.isEmpty(accessKeyId)) {
                // Fall back to the access key id declared in the application's manifest meta-data
                try {
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    // getString returns null when the key is absent; if the manifest has no
                    // meta-data at all, metaData is null and the resulting exception is caught
                    // below.
                    accessKeyId = appInfo.metaData.getString(ACCESS_KEY_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any lookup failure leaves the key null instead of aborting, so a data source
                    // is still built.
                    accessKeyId = null;
                }
            }
            return new AliyunDataSource(this);
        }

        public String getTitle() {
            return title;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public void setForceQuality(boolean forceQuality) {
            this.forceQuality = forceQuality;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setPlayKey(String playKey) {
            this.playKey = playKey;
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

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }
}
