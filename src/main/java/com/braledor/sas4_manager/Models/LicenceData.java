/*
 * Gson reads the lid key into a boxed Long, which stays null when the reply omits it.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The data part of resources/login.
 */
public class LicenceData {

    @SerializedName("lid")
    @Expose
    private Long lid;

    public Long getLid() {
        return lid;
    }
}
