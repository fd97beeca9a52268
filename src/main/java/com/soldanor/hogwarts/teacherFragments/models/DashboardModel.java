package com.soldanor.hogwarts.teacherFragments.models;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A tile of the teacher's home grid: the page it opens, its label, its drawable and its colour as
 * "#rrggbb".
 */
public class DashboardModel {

    public String page_id, text, color;
    public int icon;

    public DashboardModel(String page_id, String text, int icon, String color){
        this.page_id = page_id;
        this.text = text;
        this.icon = icon;
        this.color = color;
    }

    /**
     * Sorts the list in place by label, ignoring case, and returns it.
     */
    public static ArrayList<DashboardModel> sortByName(ArrayList<DashboardModel> list) {
        Collections.sort(list, (a, b) -> a.text.compareToIgnoreCase(b.text));
        return list;
    }
}
