package com.soldanor.hogwarts.commonFragments.models;

import java.util.Date;

/**
 * A chapter, or a classwork or lecture-note entry on the home screen: id, title and created date.
 */
public class ChapterModel {
    public String id;
    public String title;
    public Date date;

    public ChapterModel(String id, String title, Date date) {
        this.id = id;
        this.title = title;
        this.date = date;
    }
}
