/*
 * Plain holder for one scheduled video class: its room, a day kept as a Date, and start and end
 * times kept as separate strings.
 */
package com.soldanor.hogwarts.commonFragments.models;

import java.util.Date;

public class MyVideoClassModel {
    public String id;
    public String title;
    public String roomId;
    public Date date;
    public String startTime;
    public String endTime;

    public MyVideoClassModel(String id, String title, String roomId, Date date, String startTime, String endTime) {
        this.id = id;
        this.title = title;
        this.roomId = roomId;
        this.date = date;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
