/*
 * Wraps a response that lists available profiles: Gson fills status, a key literally named "0",
 * and a data array parsed into a List of ListProfiles.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UsersAvailableProfilesModel {
    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("0")
    @Expose
    private Long _0;
    /**
     * Stays null, not empty, when the response has no data key, so callers must null-check it
     * before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<ListProfiles> data = null;

    public Long get0() {
        return _0;
    }

    public void set0(Long _0) {
        this._0 = _0;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public List<ListProfiles> getData() {
        return data;
    }

    public void setData(List<ListProfiles> data) {
        this.data = data;
    }
}
