/*
 * A value object for one child, with identity given by its id alone, and Gson helpers that turn a
 * single child or a list of children into JSON text and back. The JSON form is how a child is
 * stored and passed around, for example in shared preferences, and it is read back as a
 * ChildModel.
 */
package com.soldanor.hogwarts.parentDashboard;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.ArrayList;

public class ChildModel {

    public String id;
    public String name;
    public String className;
    public String schoolId;
    public String profileImage;
    public String classId;
    public int stars;
    public String signupStatus;
    public String admissionStatus;
    public boolean isSignup;
    public boolean isNewAdmission;
    public int defProfileImg;
    public boolean isRTE;

    public boolean isRTE() {
        return isRTE;
    }

    public void setRTE(boolean RTE) {
        isRTE = RTE;
    }

    /**
     * The gender argument is not kept as a field. It is used once, to pick the placeholder image
     * resource stored in defProfileImg.
     */
    public ChildModel(String name, String className, String id,String schoolId,String profileImage,String classId,int stars,String signupStatus,String admissionStatus,boolean isSignup,boolean isNewAdmission,String gender,boolean isRTE) {
        this.name = name;
        this.className = className;
        this.id = id;
        this.schoolId = schoolId;
        this.profileImage = profileImage;
        this.classId = classId;
        this.stars = stars;
        this.signupStatus = signupStatus;
        this.admissionStatus = admissionStatus;
        this.isSignup = isSignup;
        this.isNewAdmission = isNewAdmission;
        this.defProfileImg = UtilFunctions.getDefProfilePic(gender);
        this.isRTE = isRTE;
    }
    @Override
    public boolean equals(Object o) {
        // Two children are equal when their ids match, even if every other field differs. The id
        // must be non-null for equals and hashCode to work.
        return o instanceof ChildModel && id.equals(((ChildModel) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Gson writes every field, including the derived defProfileImg, so a round trip through create
     * keeps that value.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }

    /**
     * Gson fills the fields straight from the JSON rather than running the constructor. A null
     * string gives a null model.
     */
    public static ChildModel create(String s) {
        return new Gson().fromJson(s, ChildModel.class);
    }

    public static String serializeArray(ArrayList<ChildModel> childList) {
        return new Gson().toJson(childList);
    }
    public static ArrayList<ChildModel> deSerializeArray(String list) {
        // The anonymous TypeToken keeps the element type, so Gson builds ChildModel objects and
        // not generic maps.
        return new Gson()
                .fromJson(list, new TypeToken<ArrayList<ChildModel>>() {}.getType());
    }
}
