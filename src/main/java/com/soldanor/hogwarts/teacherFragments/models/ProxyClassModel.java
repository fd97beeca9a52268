package com.soldanor.hogwarts.teacherFragments.models;

import java.util.Date;

/**
 * A period the teacher takes for another teacher, on date. cardBg is a drawable resource id.
 */
public class ProxyClassModel {

    public String id, className, periodName;
    public Date date;
    public int cardBg;

    public ProxyClassModel(String id, String className, String periodName, Date date, int cardBg){
        this.id = id;
        this.className = className;
        this.periodName = periodName;
        this.date = date;
        this.cardBg = cardBg;
    }
}
