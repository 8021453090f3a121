/*
 * Gson maps the three reply keys onto these fields and the getters return them unchanged. Any key
 * absent from the reply leaves its field null.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/changeProfile: status 200 on success, otherwise message and/or error.
 */
public class ChangeProfileModel {

    /**
     * Status is a boxed Long, so a reply without it yields null rather than 0 and must be
     * null-checked before unboxing.
     */
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error")
    @Expose
    private String error;

    public Long getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
