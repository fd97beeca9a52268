package com.soldanor.hogwarts.commonFragments.models;

import com.soldanor.hogwarts.utils.Constant;
import com.soldanor.hogwarts.utils.UtilFunctions;

/**
 * A chat contact or group row. A user without an uploaded picture keeps Constant.DEFAULT_PROFILE
 * and shows defaultProfilePic, chosen from the gender ("group" for class groups).
 */
public class ChatUserModel {
    public String id;
    public String name;
    public String msgCount;
    public String gender;
    public String profilePic;
    public int defaultProfilePic;
    public String groupId;
    public String type;

    public ChatUserModel(String id, String name, String msgCount, String gender) {
        this.id = id;
        this.name = name;
        this.msgCount = msgCount;
        this.gender = gender;
        this.profilePic = Constant.DEFAULT_PROFILE;
        this.defaultProfilePic = UtilFunctions.getDefProfilePic(gender);
        this.groupId = "";
        this.type = "single";
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
