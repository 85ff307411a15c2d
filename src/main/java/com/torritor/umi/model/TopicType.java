/*
 * Post-type value with two shared constants; getType maps a numeric code back to one of them.
 */
package com.torritor.umi.model;

import java.io.Serializable;

/**
 * Post type: code 1 = image, 2 = video. JSON: {"code":1}.
 */
public class TopicType implements Serializable {
    public static final TopicType image = new TopicType(1);
    public static final TopicType video = new TopicType(2);

    private Integer code;

    private TopicType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    public static TopicType getType(Integer code) {
        // Any code other than 1, null included, yields video: getType(1) is image, while
        // getType(3) and getType(null) are video.
        return image.code.equals(code) ? image : video;
    }
}
