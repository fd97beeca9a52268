/*
 * Represents one piece of chapter content that can be tagged to a student, with that student's
 * rating, review and approval, and converts it to and from JSON with Gson, which maps each public
 * field by name, including the nested student object.
 */
package com.soldanor.hogwarts.commonFragments.models;

import com.google.gson.Gson;

public class ChapterContentModel {
    public String id;
    public String chapterId;
    public String classroomId;
    public String title;
    public String docUrl;
    public String type;
    public boolean isTagged;
    public TaggedStudent student;

    public ChapterContentModel(String id, String chapterId, String classroomId, String title, String docUrl, String type,
                                boolean isTagged, TaggedStudent student) {
        this.id = id;
        this.chapterId = chapterId;
        this.classroomId = classroomId;
        this.title = title;
        this.docUrl = docUrl;
        this.type = type;
        this.isTagged = isTagged;
        this.student = student;
    }

    /**
     * A new Gson is built on each call, and Gson's default settings leave fields that are null,
     * such as the student of an untagged item, out of the JSON.
     */
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ChapterContentModel create(String response) {
        Gson gson = new Gson();
        return gson.fromJson(response, ChapterContentModel.class);
    }

    public static class TaggedStudent {
        public String id;
        public String name;
        public float rating;
        public String review;
        public boolean isApproved;

        /**
         * Starting values for a newly tagged student: no rating, an empty review, and not yet
         * approved.
         */
        public TaggedStudent(String id, String name) {
            this.id = id;
            this.name = name;
            this.rating = 0;
            this.review = "";
            this.isApproved = false;
        }

        public TaggedStudent(String id, String name, float rating, String review, boolean isApproved) {
            this.id = id;
            this.name = name;
            this.rating = rating;
            this.review = review;
            this.isApproved = isApproved;
        }
    }
}
