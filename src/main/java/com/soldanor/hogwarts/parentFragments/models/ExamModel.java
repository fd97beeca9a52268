package com.soldanor.hogwarts.parentFragments.models;

import java.util.Date;

/**
 * An exam assigned to the child. isAttended is false only while the exam is "not attended", and
 * only then can it be started.
 */
public class ExamModel {
    private String id;
    private String title;
    private Date assignDate;
    private boolean isAttended;
    private String qpId;

    public ExamModel(String id, String title, Date assignDate, boolean isAttended, String qpId) {
        this.id = id;
        this.title = title;
        this.assignDate = assignDate;
        this.isAttended = isAttended;
        this.qpId = qpId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getAssignDate() {
        return assignDate;
    }

    public boolean isAttended() {
        return isAttended;
    }

    public String getQpId() {
        return qpId;
    }
}
