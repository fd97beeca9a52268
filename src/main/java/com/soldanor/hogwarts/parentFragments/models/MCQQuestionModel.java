/*
 * Holds a multiple-choice question and its option list. The constructor stores the list it is
 * given, and getOptions returns that same list, so marking an option through it changes this
 * question directly. The choice is kept in two places: each option has its own flag, and the
 * question has a separate flag set through setChecked, so callers keep the two in step themselves.
 */
package com.soldanor.hogwarts.parentFragments.models;

import java.util.ArrayList;

/**
 * A multiple-choice question. The chosen option is the one whose isChecked is set; the question's
 * own checked flag tells that an option was picked.
 */
public class MCQQuestionModel {
    private String questionId;
    private int questionNumber;
    private String question;
    private ArrayList<Options> options;
    private boolean isChecked;
    private int mark;
    private int timeElapsed;

    public MCQQuestionModel(String questionId, int questionNumber, String question, ArrayList<Options> options) {
        this.questionId = questionId;
        this.questionNumber = questionNumber;
        this.question = question;
        this.options = options;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<Options> getOptions() {
        return options;
    }

    public int getMark() {
        return mark;
    }

    public int getTimeElapsed() {
        return timeElapsed;
    }

    /**
     * Changes only the question-level flag; no option is touched, and an option checked earlier
     * stays checked.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * One choice of a question; isChecked starts false, the Java default, until setChecked is
     * called.
     */
    public static class Options {
        private String caption;
        private String value;
        private boolean isCorrect;
        private boolean isChecked;

        public Options(String caption, String value, boolean isCorrect) {
            this.caption = caption;
            this.value = value;
            this.isCorrect = isCorrect;
        }

        public String getValue() {
            return value;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
