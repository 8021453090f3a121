/*
 * Gson fills these fields from the manager object nested in the auth reply. Each getter returns
 * its field as parsed, and any key the reply leaves out gives null.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The manager part of the auth reply.
 */
public class Client {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("firstname")
    @Expose
    private String firstname;
    @SerializedName("lastname")
    @Expose
    private String lastname;
    /**
     * Balance is kept as the text the server sent, so any arithmetic needs a parse first.
     */
    @SerializedName("balance")
    @Expose
    private String balance;
    /**
     * The annotation links the JSON key reward_points to this camel-case field, so renaming the
     * field does not break parsing.
     */
    @SerializedName("reward_points")
    @Expose
    private Long rewardPoints;

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getBalance() {
        return balance;
    }

    public Long getRewardPoints() {
        return rewardPoints;
    }
}
