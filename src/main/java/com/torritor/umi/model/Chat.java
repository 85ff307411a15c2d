/*
 * Mutable data holder for one row of the private-chat or comment-notice list. Callers fill it
 * through the setters and adapters read it back through the getters; no method validates or
 * derives anything.
 */
package com.torritor.umi.model;

/**
 * Row of the private-chat list and of the comment-notice list. targetId is the chat peer, or the
 * topic id of a comment notice.
 */
public class Chat {
    private long id;
    private int type;
    /**
     * A String, so a chat peer id and a comment-notice topic id share one field; compare them as
     * strings, not as numbers.
     */
    private String targetId;
    private String userId;
    private String name;
    private String avatar;
    private String content;
    private String image;
    /**
     * Stored as text rather than as a timestamp, so nothing here can sort or compare rows by time.
     */
    private String time;
    private boolean read;
    private User fromUser;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }
}
