/*
 * Holds one card as Gson reads it from the server, with each field kept as the text or nested
 * object the JSON gives; nothing is parsed or checked here.
 */
package com.braledor.sas4_manager.Models.Cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One card: a refill card has a pin and no username; a prepaid-user card has username and password and no pin. used_at and user_details stay null while unused.
 */
public class CardsData {

    @SerializedName("serialnumber")
    @Expose
    private String serialnumber;
    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("used_at")
    @Expose
    private String usedAt;
    @SerializedName("user_details")
    @Expose
    private UserDetails userDetails;
    @SerializedName("series")
    @Expose
    private String series;
    /**
     * value and expiration stay as the server's strings, so any arithmetic or date handling has to
     * parse them first.
     */
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("expiration")
    @Expose
    private String expiration;

    /**
     * Only getters exist, so a card is read-only once Gson has filled it.
     */
    public String getSerialnumber() {
        return serialnumber;
    }

    public String getPin() {
        return pin;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public String getSeries() {
        return series;
    }

    public String getValue() {
        return value;
    }

    public String getExpiration() {
        return expiration;
    }
}
