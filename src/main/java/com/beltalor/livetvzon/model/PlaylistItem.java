package com.beltalor.livetvzon.model;

public class PlaylistItem {

    private String title;

    // An http(s) URL or a content:// URI of a picked file.
    private String url;

    public PlaylistItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }
}
