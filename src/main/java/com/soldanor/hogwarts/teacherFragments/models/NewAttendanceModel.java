/*
 * Holds one student's attendance row: identity, leave details, avatar path and three attendance
 * flags that the attendance adapter edits in place.
 */
package com.soldanor.hogwarts.teacherFragments.models;

import com.soldanor.hogwarts.parentFragments.models.LeaveModel;
import com.soldanor.hogwarts.utils.UtilFunctions;

public class NewAttendanceModel {

    public String id, name, gender, admissionNumber, status, profileImg;
    public LeaveModel leave;
    public int defProfileImg;

    public boolean isPresent, isAbsent, isLeave;

    public NewAttendanceModel(String id, String name, String gender, String admissionNumber, String status, LeaveModel leave, boolean isLeave, boolean isPresent, String profileImg){

        this.id = id;
        this.name = name;
        this.gender = gender;
        this.admissionNumber = admissionNumber;
        this.isLeave = isLeave;
        this.isPresent = isPresent;
        // Absent starts as the inverse of present, so it is not a separate argument. For example,
        // isPresent false with isLeave true gives isAbsent true as well.
        this.isAbsent = !isPresent;
        this.status = status;
        this.leave = leave;
        this.profileImg = profileImg;

        // Computed once from gender as the fallback avatar, used when profileImg is the
        // default-profile sentinel.
        defProfileImg = UtilFunctions.getDefProfilePic(gender);
    }
}
