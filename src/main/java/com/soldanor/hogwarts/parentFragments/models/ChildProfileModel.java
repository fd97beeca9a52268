package com.soldanor.hogwarts.parentFragments.models;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A tile of the parent's category grid: its label, the page key it opens and its drawable.
 */
public class ChildProfileModel {
    public String name;
    public String id;
    public int icon;

    public ChildProfileModel(String name, String id, int icon) {
        this.name = name;
        this.id = id;
        this.icon = icon;
    }

    /**
     * Sorts the list in place by label, ignoring case, and returns it.
     */
    public static ArrayList<ChildProfileModel> sortByName(ArrayList<ChildProfileModel> list) {
        Collections.sort(list, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }
}
