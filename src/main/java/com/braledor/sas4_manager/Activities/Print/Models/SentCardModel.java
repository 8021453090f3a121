package com.braledor.sas4_manager.Activities.Print.Models;

/**
 * One card sent to a user: stored under cards_inbox with the receiver's key, the sending time
 * and the sender's username, and either the PIN or the username and password.
 */
public class SentCardModel {
    private String key;
    private String date;
    private String sender;
    private String pin;
    private String username;
    private String password;

    /**
     * Only key, date and sender are set here. The pin, or the username and password, are set
     * afterwards and stay null until then.
     */
    public SentCardModel(String key, String date, String sender) {
        this.key = key;
        this.date = date;
        this.sender = sender;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Null for a username-and-password card, going by the either/or rule in the class comment.
     */
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
