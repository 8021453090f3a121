package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of auth: the logged-in manager and the permission names granted to it.
 */
public class AuthModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("client")
    @Expose
    private Client client;
    /**
     * Null, not an empty list, when the reply has no permissions field. Check it before looking up
     * a name.
     */
    @SerializedName("permissions")
    @Expose
    private List<String> permissions;

    public Long getStatus() {
        return status;
    }

    public Client getClient() {
        return client;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
