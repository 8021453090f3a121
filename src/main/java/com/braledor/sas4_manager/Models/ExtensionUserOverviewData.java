/*
 * Receives one JSON object through Gson, each field bound to the key in its @SerializedName, with
 * plain getters and setters that assign and return values without checks or conversion. Keys
 * absent from the JSON leave their fields null. Several keys match ActivateData's, but
 * reward_points_balance is a String here and a Long there, so copying between the two needs a
 * conversion.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExtensionUserOverviewData {

    /**
     * The remaining_* traffic amounts are kept as JSON text, not numbers, so whatever form the
     * JSON gives them is passed through unchanged.
     */
    @SerializedName("remaining_rxtx")
    @Expose
    private String remainingRxtx;
    @SerializedName("remaining_rx")
    @Expose
    private String remainingRx;
    @SerializedName("remaining_tx")
    @Expose
    private String remainingTx;
    /**
     * Declared as Object, so Gson picks the Java type from the JSON token: a number becomes
     * Double, a string String, an object a map, an array a list, and null stays null.
     */
    @SerializedName("remaining_uptime")
    @Expose
    private Object remainingUptime;
    @SerializedName("expiration")
    @Expose
    private String expiration;
    @SerializedName("profile_name")
    @Expose
    private String profileName;
    @SerializedName("profile_id")
    @Expose
    private Long profileId;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("balance")
    @Expose
    private String balance;
    /**
     * Unlike reward_points and required_points, which are Long, this balance is a String, so a
     * numeric JSON value is stored as its text; 40 becomes "40".
     */
    @SerializedName("reward_points_balance")
    @Expose
    private String rewardPointsBalance;
    @SerializedName("reward_points")
    @Expose
    private Long rewardPoints;
    @SerializedName("required_points")
    @Expose
    private Long requiredPoints;

    public String getRemainingRxtx() {
        return remainingRxtx;
    }

    public void setRemainingRxtx(String remainingrxtx) {
        this.remainingRxtx = remainingrxtx;
    }

    public String getRemainingRx() {
        return remainingRx;
    }

    public void setRemainingRx(String rxRemainingBytes) {
        this.remainingRx = rxRemainingBytes;
    }

    public String getRemainingTx() {
        return remainingTx;
    }

    public void setRemainingTx(String txRemainingBytes) {
        this.remainingTx = txRemainingBytes;
    }

    /**
     * Returns whatever runtime type Gson produced, so callers must check it before casting; a JSON
     * integer such as 3600 comes back as the Double 3600.0.
     */
    public Object getRemainingUptime() {
        return remainingUptime;
    }

    public void setRemainingUptime(Object remainingUptime) {
        this.remainingUptime = remainingUptime;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRewardPointsBalance() {
        return rewardPointsBalance;
    }

    public void setRewardPointsBalance(String rewardPointsBalance) {
        this.rewardPointsBalance = rewardPointsBalance;
    }

    public Long getRewardPoints() {
        return rewardPoints;
    }

    public void setRewardPoints(Long rewardPoints) {
        this.rewardPoints = rewardPoints;
    }

    public Long getRequiredPoints() {
        return requiredPoints;
    }

    public void setRequiredPoints(Long requiredPoints) {
        this.requiredPoints = requiredPoints;
    }

}
