package com.braledor.sas4_manager.Activities.Cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One manager of index/manager who may own a series.
 */
public class CardsManagersData {

    /**
     * Gson fills these from the "id" and "username" keys; a key missing from the JSON leaves its
     * field null.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("username")
    @Expose
    private String username;

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
