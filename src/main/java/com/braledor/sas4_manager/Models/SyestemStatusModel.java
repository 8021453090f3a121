/*
 * Gson reads the numeric status and the nested data object into a SystemStatusData. Either one
 * stays null when its key is missing from the reply.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of systemService/status: the running flag of each service.
 */
public class SyestemStatusModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private SystemStatusData data;

    public Long getStatus() {
        return status;
    }

    public SystemStatusData getData() {
        return data;
    }
}
