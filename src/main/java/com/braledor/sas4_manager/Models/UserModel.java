/*
 * Gson parses the status code and the data object into a UserData. The getters return them as
 * parsed, with null for missing keys.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/{id}.
 */
public class UserModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private UserData data;

    public Long getStatus() {
        return status;
    }

    public UserData getData() {
        return data;
    }
}
