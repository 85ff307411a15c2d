package com.torritor.umi.model;

import java.util.List;

/**
 * Reply of /playInfo: the play URLs of a video.
 */
public class GetPlayInfoResponse {
    private List<PlayInfo> playInfoList;

    public List<PlayInfo> getPlayInfoList() {
        return playInfoList;
    }

    public static class PlayInfo {
        private String playURL;

        public String getPlayURL() {
            return playURL;
        }
    }
}
