/*
 * Holds one announcement with its replies, plus the unsent text of its reply box.
 */
package com.soldanor.hogwarts.commonFragments.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * One broadcast message with its replies. newReply holds the text typed in the row's reply box
 * until it is sent.
 */
public class AnnoncementModel {
    public String id;
    public String message;
    public Date sendDate;
    public String sendBy;
    public boolean isReply;
    public ArrayList<Reply> replies;
    /**
     * Starts as "" so a fresh row reads back an empty reply box rather than null; setNewReply
     * stores whatever it gets, null included.
     */
    private String newReply = "";

    public AnnoncementModel(String id, String message, Date sendDate, String sendBy, boolean isReply, ArrayList<Reply> replies) {
        this.id = id;
        this.message = message;
        this.sendDate = sendDate;
        this.sendBy = sendBy;
        this.isReply = isReply;
        // The list is kept as passed, not copied, so later changes the caller makes to it show
        // here too.
        this.replies = replies;
    }

    public String getNewReply() {
        return newReply;
    }

    public void setNewReply(String newReply) {
        this.newReply = newReply;
    }

    public static class Reply {
        public String id;
        public String message;
        public Date sendDate;

        public Reply(String id, String message, Date sendDate) {
            this.id = id;
            this.message = message;
            this.sendDate = sendDate;
        }
    }
}
