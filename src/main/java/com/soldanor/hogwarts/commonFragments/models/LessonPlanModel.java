package com.soldanor.hogwarts.commonFragments.models;

import java.util.Date;

/**
 * A lesson plan. completedDate is null until the plan is completed; pdfUrl is empty when hasPdf
 * is false. isParent hides the complete button.
 */
public class LessonPlanModel {
    public String id;
    public String title;
    public Date createdDate;
    public String className;
    public String subjectName;
    public Date completedDate;
    public String status;
    public String description;
    public boolean hasPdf;
    public String pdfUrl;
    public boolean isParent;

    public LessonPlanModel(String id, String title, Date createdDate, String className, String subjectName, Date completedDate,
                           String status, String description, boolean hasPdf, String pdfUrl, boolean isParent) {
        this.id = id;
        this.title = title;
        this.createdDate = createdDate;
        this.className = className;
        this.subjectName = subjectName;
        this.completedDate = completedDate;
        this.status = status;
        this.description = description;
        this.hasPdf = hasPdf;
        this.pdfUrl = pdfUrl;
        this.isParent = isParent;
    }
}
