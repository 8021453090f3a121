package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of login: the token sent later as "Bearer <token>".
 */
public class LoginModel {

    @SerializedName("status")
    @Expose
    private Long status;
    /**
     * Stored without the Bearer prefix, which is added only when a request is built.
     */
    @SerializedName("token")
    @Expose
    private String token;

    public Long getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }
}
