package com.torritor.umi.model;

/**
 * Album photo: content is its OSS object key; path the local file of a photo being added.
 */
public class UserPhoto {
    private long id;
    private String content;
    private String path;

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
