/*
 * Gson maps the paging keys per_page, current_page and last_page onto camel-case fields. They sit
 * beside the status, this page's list of UserData and the total count, and every getter returns
 * its field as parsed.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of index/user.
 */
public class UsersListModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private List<UserData> data;
    /**
     * The paging figures are boxed Longs, so a reply without them leaves null instead of 0, and
     * arithmetic on them must check for null first.
     */
    @SerializedName("total")
    @Expose
    private Long total;
    @SerializedName("per_page")
    @Expose
    private Long perPage;
    @SerializedName("current_page")
    @Expose
    private Long currentPage;
    @SerializedName("last_page")
    @Expose
    private Long lastPage;

    public Long getStatus() {
        return status;
    }

    public List<UserData> getData() {
        return data;
    }

    public Long getTotal() {
        return total;
    }

    public Long getPerPage() {
        return perPage;
    }

    public Long getCurrentPage() {
        return currentPage;
    }

    public Long getLastPage() {
        return lastPage;
    }
}
