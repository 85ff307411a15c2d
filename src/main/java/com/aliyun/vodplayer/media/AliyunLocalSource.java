/*
 * Describes a local file path or network address to play, together with a title and cover path.
 * Values are set on the nested builder, and build() copies them into an instance that has no
 * setters.
 */
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    private String title; // 标题

    private String source; // 本地文件路径，或者网络地址

    private String coverPath;

    /**
     * Private, so the builder's build() is the only way to create one; any field not set on the
     * builder stays null.
     */
    private AliyunLocalSource(AliyunLocalSourceBuilder builder) {
        this.source = builder.source;
        this.coverPath = builder.coverPath;
        this.title = builder.title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public static class AliyunLocalSourceBuilder {
        private String title; // 标题

        private String source; // 本地文件路径，或者网络地址

        private String coverPath;

        public AliyunLocalSource build() {
            return new AliyunLocalSource(this);
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        /**
         * 设置本地地址或网络地址
         */
        public void setSource(String sourcePath) {
            this.source = sourcePath;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
