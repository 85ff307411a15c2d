/*
 * Comment record whose private fields are read-only through getters, plus the public type and
 * tempcontent fields for local rows. Java serialization of a Comment also serializes its nested
 * User, which is Serializable.
 */
package com.torritor.umi.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private int id;
    private String content;
    private long creationTime;
    private boolean burnable;
    private User user;
    /**
     * A boxed Long, so it can be null, and unboxing it without a check would throw.
     */
    private Long userId;
    private String username;
    private String nickname;
    private String avatarUrl;
    /** 0 = a real comment; other values are local placeholder rows showing tempcontent. */
    public int type;
    public String tempcontent;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isBurnable() {
        return burnable;
    }

    public User getUser() {
        return user;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
