/*
 * Holds one child's sign-up entry together with one error message per input. SignupActivity
 * creates an instance for each child row and reads the package-private fields directly when it
 * validates and builds the request. It writes error strings into the err fields and then asks the
 * list adapter to refresh. A new entry starts as a new admission with no gender, birth date, blood
 * group or class chosen.
 */
package com.soldanor.hogwarts.signup;

import com.soldanor.hogwarts.commonFragments.models.BasicModel;

import java.util.Date;

public class ChildDetailsModel
{
    /**
     * status decides which fields are required: ALREADYSTUDENT needs admissionNo and classId, and
     * NEWADMISSION needs admitClass. The activity sends these values as "alreadyStudent" and
     * "newAdmission".
     */
    public enum status{ALREADYSTUDENT, NEWADMISSION}
    /**
     * FEMALE is sent as "female" and any other value as "male". A null genderVal fails validation.
     */
    public enum gender{MALE, FEMALE}

    /**
     * Each err field holds the message for one input. Validation fills them with text, or with the
     * literal "classIderr" for the pickers, and a server reply can overwrite errAdminNo.
     */
    String id,
            name,
            admissionNo,
            admitClass,
            errName,
            errGender,
            errDob,
            errBloodGrp,
            errAdminNo,
            errClassId,
            errAdmitClass;

    /**
     * Null until a date is picked. Validation rejects a null dob, and the Date object itself goes
     * into the payload.
     */
    Date dob;
    /**
     * bloodGroup and classId start null until the row is shown. Validation takes a null bloodGroup
     * as unselected; classId's id is read directly, and is needed only for ALREADYSTUDENT.
     */
    BasicModel bloodGroup, classId;
    status statusVal;
    gender genderVal;

    public String getErrName() {
        return errName;
    }

    public void setErrName(String errName) {
        this.errName = errName;
    }

    public String getErrGender() {
        return errGender;
    }

    public void setErrGender(String errGender) {
        this.errGender = errGender;
    }

    public String getErrDob() {
        return errDob;
    }

    public void setErrDob(String errDob) {
        this.errDob = errDob;
    }

    public String getErrBloodGrp() {
        return errBloodGrp;
    }

    public void setErrBloodGrp(String errBloodGrp) {
        this.errBloodGrp = errBloodGrp;
    }

    public String getErrAdminNo() {
        return errAdminNo;
    }

    public void setErrAdminNo(String errAdminNo) {
        this.errAdminNo = errAdminNo;
    }

    public String getErrClassId() {
        return errClassId;
    }

    public void setErrClassId(String errClassId) {
        this.errClassId = errClassId;
    }

    public String getErrAdmitClass() {
        return errAdmitClass;
    }

    public void setErrAdmitClass(String errAdmitClass) {
        this.errAdmitClass = errAdmitClass;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public BasicModel getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(BasicModel bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public String getAdmissionNo() {
        return admissionNo;
    }

    public void setAdmissionNo(String admissionNo) {
        this.admissionNo = admissionNo;
    }

    public BasicModel getClassId() {
        return classId;
    }

    public void setClassId(BasicModel classId) {
        this.classId = classId;
    }

    public String getAdmitClass() {
        return admitClass;
    }

    public void setAdmitClass(String admitClass) {
        this.admitClass = admitClass;
    }

    public status getStatusVal() {
        return statusVal;
    }

    public void setStatusVal(status statusVal) {
        this.statusVal = statusVal;
    }

    public gender getGenderVal() {
        return genderVal;
    }

    public void setGenderVal(gender genderVal) {
        this.genderVal = genderVal;
    }

    /**
     * count is the number of rows already present, so the first row, built with count 0, gets
     * "STUDENT INFORMATION - 1". This id is a generated heading and is not put into the sign-up
     * request.
     */
    public ChildDetailsModel(int count) {
        super();
        this.id = "STUDENT INFORMATION - "+String.valueOf((count+1));
        // Defaulting to NEWADMISSION means a fresh row requires admitClass, not admissionNo or
        // classId.
        this.statusVal = status.NEWADMISSION;
    }
}
