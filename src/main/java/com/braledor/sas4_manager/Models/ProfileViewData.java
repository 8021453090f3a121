/*
 * Gson fills these fields from the data object of the overview reply and maps snake-case keys such
 * as profile_name and remaining_rxtx onto camel-case fields. Dates and money stay as the server's
 * text. Status and the remaining-traffic counts use boxed types, so any of them can be null.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A subscriber's overview. Remaining traffic is in bytes; status is true while not expired.
 */
public class ProfileViewData {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("expiration")
    @Expose
    private String expiration;
    /**
     * This is a Boolean, not a boolean, so an absent status parses to null. Unboxing that null in
     * a condition throws a NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("profile_name")
    @Expose
    private String profileName;
    @SerializedName("last_online")
    @Expose
    private String lastOnline;
    /**
     * A Long holds counts beyond the int range. For example, 5 GiB is 5368709120 bytes, more than
     * Integer.MAX_VALUE of 2147483647.
     */
    @SerializedName("remaining_rx")
    @Expose
    private Long remainingRx;
    @SerializedName("remaining_tx")
    @Expose
    private Long remainingTx;
    /**
     * The combined figure is read from its own key, remaining_rxtx, rather than being summed here
     * from the rx and tx values.
     */
    @SerializedName("remaining_rxtx")
    @Expose
    private Long remainingRxtx;

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPhone() {
        return phone;
    }

    public String getBalance() {
        return balance;
    }

    public String getExpiration() {
        return expiration;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    public Long getRemainingRx() {
        return remainingRx;
    }

    public Long getRemainingTx() {
        return remainingTx;
    }

    public Long getRemainingRxtx() {
        return remainingRxtx;
    }
}
