/*
 * Gson turns each profile object of the list reply into one instance. Both fields are reference
 * types, so missing keys give null.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One profile of list/profile/{id}: id and name.
 */
public class ListProfiles {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
