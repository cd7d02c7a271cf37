package com.welritor.vr.mediacommon.bean;

/**
 * A source to play, as the JSON that Player.setDataSource takes: {@code uri}, {@code path} and
 * {@code isLive}.
 */
public class VideoInfo {
    private String uri;
    private String path;
    private boolean isLive;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isLive() {
        return isLive;
    }
}
