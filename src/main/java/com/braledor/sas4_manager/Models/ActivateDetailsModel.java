package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/activationData and user/extend: a status code and the activation details.
 */
public class ActivateDetailsModel {

    /**
     * A boxed Long, so a reply without status leaves it null rather than 0.
     */
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private ActivateData data;

    public Long getStatus() {
        return status;
    }

    public ActivateData getData() {
        return data;
    }
}
