/*
 * Bundles a topic being composed with its photo adapter, video path, send flag, edit value and
 * vPath. It is a plain holder with no logic of its own.
 */
package com.torritor.umi.model;

import com.torritor.umi.adapter.PhotosAddAdapter;

public class TopicEvent {

    private Topic newTopic;
    /**
     * Holds a direct reference to a PhotosAddAdapter, which keeps that adapter reachable for as
     * long as this event is referenced.
     */
    private PhotosAddAdapter photosAddAdapter;
    private String videoPath;
    private boolean isSend;
    private String  edit;
    private String  vPath;

    public TopicEvent() {
    }

    /**
     * Arguments map in order onto the fields, and the boolean send parameter is stored in isSend.
     */
    public TopicEvent(Topic newTopic, PhotosAddAdapter photosAddAdapter, String videoPath, boolean send, String edit, String vPath) {
        this.newTopic = newTopic;
        this.photosAddAdapter = photosAddAdapter;
        this.videoPath = videoPath;
        isSend = send;
        this.edit = edit;
        this.vPath = vPath;
    }

    public Topic getNewTopic() {
        return newTopic;
    }

    public void setNewTopic(Topic newTopic) {
        this.newTopic = newTopic;
    }

    public PhotosAddAdapter getPhotosAddAdapter() {
        return photosAddAdapter;
    }

    public void setPhotosAddAdapter(PhotosAddAdapter photosAddAdapter) {
        this.photosAddAdapter = photosAddAdapter;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    /**
     * The getter and setter keep the field's spelling, so vPath is exposed as getvPath and
     * setvPath.
     */
    public String getvPath() {
        return vPath;
    }

    public void setvPath(String vPath) {
        this.vPath = vPath;
    }
}
