/*
 * Mutable description of a video's id, title, duration, status, post URL and the file size for
 * each quality. The quality map is filled through addQuality and read back through getQualities
 * and getSize.
 */
package com.aliyun.vodplayer.media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliyunMediaInfo {
    private String videoId = "";
    private String title = "";
    private Map<String, Long> qualities = new HashMap<String, Long>();
    private int duration = 0;
    private String status = "";
    private String postUrl = "";

    public void addQuality(String quality, long size) {
        // Adding a quality that is already present replaces its earlier size.
        qualities.put(quality, size);
    }

    public int getDuration() {
        return duration;
    }

    public String getPostUrl() {
        return postUrl;
    }

    /**
     * 获取清晰度列表
     *
     * @return 清晰度集合
     */
    public List<String> getQualities() {
        // Returns a new list, so changing it leaves the map untouched; its order follows the
        // HashMap, not the order of insertion.
        List<String> qualityList = new ArrayList<String>();
        qualityList.addAll(qualities.keySet());
        return qualityList;
    }

    /**
     * 获取清晰度对应的文件大小
     *
     * @param quality 某个清晰度
     * @return 该清晰度对应的文件大小
     */
    public long getSize(String quality) {
        // A quality that was never added gives null from the map, and unboxing that null to long
        // throws NullPointerException.
        return qualities.get(quality);
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
