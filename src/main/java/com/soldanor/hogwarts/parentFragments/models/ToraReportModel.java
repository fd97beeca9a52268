package com.soldanor.hogwarts.parentFragments.models;

/**
 * A report that may have to be bought before it opens: when isPayable, it opens only once status
 * is "paid".
 */
public class ToraReportModel {
    private String id;
    private String title;
    private String url;
    private boolean isPayable;
    private double amount;
    private String status;

    public ToraReportModel(String id, String title, String url, boolean isPayable, double amount, String status) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.isPayable = isPayable;
        this.amount = amount;
        this.status = status;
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

    public boolean isPayable() {
        return isPayable;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
