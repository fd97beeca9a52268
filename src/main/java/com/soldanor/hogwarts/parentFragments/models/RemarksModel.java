package com.soldanor.hogwarts.parentFragments.models;

import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.Date;

/**
 * A teacher's remark on the child. profileImg is Constant.DEFAULT_PROFILE when the teacher has no
 * picture; defProfileImg is then shown, chosen once from the gender.
 */
public class RemarksModel {
    public String id;
    public String remark;
    public String addedBy;
    public Date addedDate;
    public String addedName;
    public int stars;
    public String profileImg;
    public String gender;
    public int defProfileImg;

    public RemarksModel(String id, String remark, String addedBy, Date addedDate, String addedName, int stars, String profileImg, String gender) {
        this.id = id;
        this.remark = remark;
        this.addedBy = addedBy;
        this.addedDate = addedDate;
        this.addedName = addedName;
        this.stars = stars;
        this.profileImg = profileImg;
        this.gender = gender;
        this.defProfileImg = UtilFunctions.getDefProfilePic(gender);
    }
}
