package com.braledor.sas4_manager.Models.LicenceCheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of license: the server's licence, with its end date in data.exp.
 */
public class LicenceCheckModel {

    /**
     * Boxed: null when absent, so compare through equals rather than by unboxing.
     */
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private Data data;

    public Long getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }
}
