package com.braledor.sas4_manager.Models.Cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The manager who owns a card series.
 */
public class OwnerDetails {

    /**
     * Only the username is mapped; Gson skips any other fields of the owner object.
     */
    @SerializedName("username")
    @Expose
    private String username;

    public String getUsername() {
        return username;
    }
}
