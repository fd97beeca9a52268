package com.soldanor.hogwarts.parentFragments.models;

/**
 * An academic report; url is the PDF's path on the file server.
 */
public class PdfReportModel {
    private String id;
    private String title;
    private String url;

    public PdfReportModel(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
