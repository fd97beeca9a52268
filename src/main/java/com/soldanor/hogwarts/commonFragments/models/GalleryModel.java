package com.soldanor.hogwarts.commonFragments.models;

/**
 * A gallery image or audio file. url is the server path as received; viewUrl is the full address
 * the fragment builds from it for loading.
 */
public class GalleryModel {
    private String id;
    private String name;
    private String url;
    private String viewUrl;

    public GalleryModel(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }
}
