package com.torritor.umi.model;

/**
 * JSON body of a new comment: {"content":"..."}.
 */
public class CommentContentBody {
    private String content;

    public CommentContentBody(String content) {
        this.content = content;
    }
}
