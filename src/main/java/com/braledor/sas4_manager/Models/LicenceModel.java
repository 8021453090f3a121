package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of resources/login: the server's licence id.
 */
public class LicenceModel {

    /**
     * Null if the reply has no data object, so getLid needs a guard.
     */
    @SerializedName("data")
    @Expose
    private LicenceData data;

    public LicenceData getData() {
        return data;
    }
}
