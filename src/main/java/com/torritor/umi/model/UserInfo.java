/*
 * Wrapper that carries only the User under its data field, read through getData.
 */
package com.torritor.umi.model;

/**
 * Reply of /chats/userInfo.
 */
public class UserInfo {
    private User data;

    public User getData() {
        return data;
    }
}
