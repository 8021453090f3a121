package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The profile named inside a subscriber or a card series.
 */
public class ProfileDetails {

    /**
     * Only the name is mapped; Gson skips other fields of the profile object.
     */
    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }
}
