package com.soldanor.hogwarts.teacherFragments.models;

import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.Date;

/**
 * A remark in the teacher's FPI report. proifleImg is Constant.DEFAULT_PROFILE when the author
 * has no picture, and defProfileImg is shown instead. newDisputeReason holds the text typed to
 * dispute the remark until it is sent.
 */
public class FpiModel {

    public String fpiId, id, remark, addedBy, disputeReason, proifleImg, gender;
    public Date addedDate;
    public Boolean isDispute;
    public int stars, defProfileImg;
    public String newDisputeReason = "";

    public FpiModel(String fpiId, String id, String remark, Date addedDate, String addedBy, Boolean isDispute,
                    String disputeReason, int stars, String proifleImg, String gender){
        this.fpiId = fpiId;
        this.id = id;
        this.remark = remark;
        this.addedDate = addedDate;
        this.addedBy = addedBy;
        this.isDispute = isDispute;
        this.disputeReason = disputeReason;
        this.stars = stars;
        this.proifleImg = proifleImg;
        this.gender = gender;
        defProfileImg = UtilFunctions.getDefProfilePic(gender);
    }

    public String getNewDisputeReason() {
        return newDisputeReason;
    }

    public void setNewDisputeReason(String newDisputeReason) {
        this.newDisputeReason = newDisputeReason;
    }
}
