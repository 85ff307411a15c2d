// Stand-in for the Aliyun recorder SDK's AliyunSnapVideoParam (com.aliyun.struct.snap): without a camera only the shortest length is used.
package com.aliyun.struct.snap;

import com.aliyun.struct.common.ScaleMode;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;

public class AliyunSnapVideoParam {
    private int minDuration = 3000;

    /** Length in ms of a recording that is just long enough. */
    public int getMinDuration() {
        return minDuration;
    }

    public static class Builder {
        private final AliyunSnapVideoParam param = new AliyunSnapVideoParam();

        public Builder setMinDuration(int ms) { param.minDuration = ms; return this; }
        // Camera, picture and editing settings: the stand-in screen has no camera to apply them to.
        public Builder setResulutionMode(int mode) { return this; }
        public Builder setRatioMode(int mode) { return this; }
        public Builder setRecordMode(int mode) { return this; }
        public Builder setBeautyLevel(int level) { return this; }
        public Builder setBeautyStatus(boolean on) { return this; }
        public Builder setCameraType(CameraType type) { return this; }
        public Builder setFlashType(FlashType type) { return this; }
        public Builder setNeedClip(boolean needClip) { return this; }
        public Builder setMaxDuration(int ms) { return this; }
        public Builder setMinVideoDuration(int ms) { return this; }
        public Builder setMaxVideoDuration(int ms) { return this; }
        public Builder setMinCropDuration(int ms) { return this; }
        public Builder setCropMode(ScaleMode mode) { return this; }
        public Builder setVideQuality(VideoQuality quality) { return this; }
        public Builder setGop(int gop) { return this; }

        public AliyunSnapVideoParam build() {
            return param;
        }
    }
}
