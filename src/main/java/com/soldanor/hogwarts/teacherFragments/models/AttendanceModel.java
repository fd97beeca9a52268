package com.soldanor.hogwarts.teacherFragments.models;

import android.graphics.Color;

/**
 * A student's mark in an attendance report. color is an ARGB value, not a resource id, for the
 * status text: green for present, red for absent, blue for leave.
 */
public class AttendanceModel {

    public String id, name, admissionNo, status, formattedStatus;
    public boolean isPresent;
    public int color;

    public AttendanceModel(String id, String name, String admissionNo, boolean isPresent, String status){
        this.id = id;
        this.name = name;
        this.admissionNo = admissionNo;
        this.isPresent = isPresent;
        this.status = status;
        switch (status) {
            case "present":
                formattedStatus = "Present";
                color = Color.rgb(46, 125, 50);
                break;
            case "absent":
                formattedStatus = "Absent";
                color = Color.rgb(198, 40, 40);
                break;
            case "leave":
                formattedStatus = "Leave";
                color = Color.rgb(21, 101, 192);
                break;
            default:
                // Any other status is shown as sent, in grey.
                formattedStatus = status;
                color = Color.DKGRAY;
        }
    }
}
