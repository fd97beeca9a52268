/*
 * Holds one classroom student's id, name, gender, admission number and a boolean status, all
 * public and set by the constructor.
 */
package com.soldanor.hogwarts.teacherFragments.models;

public class ClassroomStudentModel {

    public String id, name, gender, admissionNo;
    public boolean status;

    public ClassroomStudentModel(String id, String name, String gender, String admissionNo, boolean status){
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.admissionNo = admissionNo;
        this.status = status;
    }
}
