package com.soldanor.hogwarts.parentFragments.models;

import java.util.Date;

/**
 * A leave, applied for or on record. status is "created" until it is "approved" or "rejected";
 * docUrl is the uploaded document's server path when isDoc is set.
 */
public class LeaveModel {
    public String id;
    public String reason;
    public Date fromDate;
    public Date toDate;
    public int days;
    public boolean isDoc;
    public String docUrl;
    public String status;

    public LeaveModel(String id, String reason, Date fromDate, Date toDate, int days, boolean isDoc, String docUrl, String status) {
        this.id = id;
        this.reason = reason;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.days = days;
        this.isDoc = isDoc;
        this.docUrl = docUrl;
        this.status = status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDoc(boolean doc) {
        isDoc = doc;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }
}
