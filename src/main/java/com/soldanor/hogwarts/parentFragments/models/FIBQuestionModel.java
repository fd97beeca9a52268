package com.soldanor.hogwarts.parentFragments.models;

import java.util.ArrayList;

/**
 * A fill-in-the-blanks question. correctAnswers hold the answers the server sent; studentAnswers
 * start empty, one per blank, and are sent back as they are when the question is submitted.
 */
public class FIBQuestionModel {
    private String questionId;
    private int questionNumber;
    private String question;
    private ArrayList<Answers> correctAnswers;
    private ArrayList<Answers> studentAnswers;
    private int mark;

    public FIBQuestionModel(String questionId, int questionNumber, String question, ArrayList<Answers> correctAnswers,
                            ArrayList<Answers> studentAnswers) {
        this.questionId = questionId;
        this.questionNumber = questionNumber;
        this.question = question;
        this.correctAnswers = correctAnswers;
        this.studentAnswers = studentAnswers;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<Answers> getStudentAnswers() {
        return studentAnswers;
    }

    public int getMark() {
        return mark;
    }

    /**
     * One blank's answer. Gson sends the fields by name, so an answer goes out with the same
     * desc and index keys as the server's answer entries.
     */
    public static class Answers {
        private String desc;
        private int index;

        public Answers(String desc, int index) {
            this.desc = desc;
            this.index = index;
        }

        public String getDescription() {
            return desc;
        }

        public void setDescription(String desc) {
            this.desc = desc;
        }
    }
}
