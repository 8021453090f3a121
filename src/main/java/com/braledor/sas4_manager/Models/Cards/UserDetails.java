/*
 * Gson fills the username field from the JSON key of that name, and callers only read it.
 */
package com.braledor.sas4_manager.Models.Cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The subscriber who used a card.
 */
public class UserDetails {

    @SerializedName("username")
    @Expose
    private String username;

    public String getUsername() {
        return username;
    }
}
