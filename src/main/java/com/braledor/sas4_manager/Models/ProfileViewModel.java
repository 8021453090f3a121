/*
 * Holds the data object of the overview reply as a ProfileViewData, or null when that key is
 * absent.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/overview/{id}.
 */
public class ProfileViewModel {

    @SerializedName("data")
    @Expose
    private ProfileViewData data;

    public ProfileViewData getData() {
        return data;
    }
}
