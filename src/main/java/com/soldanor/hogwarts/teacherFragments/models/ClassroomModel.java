package com.soldanor.hogwarts.teacherFragments.models;

/**
 * A classroom: one subject taught in one class. name is "class/subject", the text the
 * classroom search matches. cardBg is a drawable or colour resource id for the card.
 */
public class ClassroomModel {

    public String id, classId, className, subjectId, subjectName, name;
    public int studentCount, cardBg;
    public boolean isFav;

    public ClassroomModel(String id, String classId, String className, String subjectId, String subjectName){
        this.id = id;
        this.classId = classId;
        this.className = className;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.name = className + "/" + subjectName;
    }

    public ClassroomModel(String id, String className, String subjectName){
        this(id, null, className, null, subjectName);
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setCardBg(int cardBg) {
        this.cardBg = cardBg;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }
}
