package com.soldanor.hogwarts.commonFragments.models;

import java.util.Date;

/**
 * One chat message. myId is the signed-in user, so a message is outgoing when senderId equals it.
 * The names are set only when the server sends them.
 */
public class MessageModel {
    public String senderId;
    public String receiverId;
    public String message;
    public Date createdDate;
    public String myId;
    public String senderName;
    public String receiverName;

    public MessageModel(String senderId, String receiverId, String message, Date createdDate, String myId) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.createdDate = createdDate;
        this.myId = myId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }
}
