/*
 * Read-only notice record. The nested MessageType wraps the numeric code that separates notice
 * kinds, and extra carries loosely typed additional fields as a map. The getters expose every
 * field, and no setters exist.
 */
package com.torritor.umi.model;

import java.util.Map;

/**
 * Notice: messageType code 1 = follow, 2 = comment, 4 = like, 6 = marked; linkId is the topic id.
 * The key-100 summary rows carry unreadNum and receiveAtMsg.
 */
public class Message {
    private long id;
    private MessageType messageType;
    private User fromUser;
    private long linkId;
    private String content;
    /**
     * Values are typed as Object, so readers must check and cast each entry before use.
     */
    private Map<String, Object> extra;
    private boolean read;
    /**
     * Kept as preformatted text, not as a number, so it is only for display.
     */
    private String interval;
    private boolean receiveAtMsg;
    private int unreadNum;

    public long getId() {
        return id;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public User getFromUser() {
        return fromUser;
    }

    public long getLinkId() {
        return linkId;
    }

    public String getContent() {
        return content;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public boolean isRead() {
        return read;
    }

    public String getInterval() {
        return interval;
    }

    public boolean isReceiveAtMsg() {
        return receiveAtMsg;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public static class MessageType {
        /**
         * A boxed Integer: test it with equals or null-check it before unboxing, because ==
         * compares references outside the small-integer cache.
         */
        private Integer code;

        public Integer getCode() {
            return code;
        }
    }
}
