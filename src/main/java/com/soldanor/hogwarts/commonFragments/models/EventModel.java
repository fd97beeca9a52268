package com.soldanor.hogwarts.commonFragments.models;

import java.util.Calendar;

/**
 * A school calendar event on one day; holidays are skipped when leave days are counted.
 */
public class EventModel {
    public String title;
    public Calendar date;
    public boolean isHoliday;

    public EventModel(String title, Calendar date, boolean isHoliday) {
        this.title = title;
        this.date = date;
        this.isHoliday = isHoliday;
    }
}
