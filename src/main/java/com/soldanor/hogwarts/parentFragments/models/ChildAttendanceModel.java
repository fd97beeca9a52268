package com.soldanor.hogwarts.parentFragments.models;

import com.soldanor.hogwarts.R;

/**
 * One subject's attendance for a day. bgColor and color are colour resource ids: bgColor tints
 * the row, color the status label, chosen from the status ("present", "absent" or "leave").
 */
public class ChildAttendanceModel {
    public String id;
    public String subjectId;
    public String subjectName;
    public String status;
    public String formattedStatus;
    public int color;
    public int bgColor;

    public ChildAttendanceModel(String id, String subjectId, String subjectName, String status, int bgColor) {
        this.id = id;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.status = status;
        this.bgColor = bgColor;
        switch (status) {
            case "present":
                formattedStatus = "Present";
                color = R.color.success;
                break;
            case "absent":
                formattedStatus = "Absent";
                color = R.color.error;
                break;
            case "leave":
                formattedStatus = "Leave";
                color = R.color.info;
                break;
            default:
                // Any other status is shown as sent, on the warning colour.
                formattedStatus = status;
                color = R.color.warn;
        }
    }
}
