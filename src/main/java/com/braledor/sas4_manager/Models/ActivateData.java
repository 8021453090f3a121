/*
 * Holds the fields of one JSON object under the keys named in each @SerializedName, so Gson can
 * fill an instance by reflection and write it back under the same snake_case keys. No field has a
 * default value, so any key missing from the JSON leaves its field null. Because the Long and
 * Double fields are boxed, they stay null in that case rather than becoming zero. The getters and
 * setters only read and assign their fields, with no checks or conversion, and Gson reads and
 * writes the fields directly rather than calling them.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivateData {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("profile_name")
    @Expose
    private String profileName;
    @SerializedName("profile_id")
    @Expose
    private Long profileId;
    /**
     * Balances, prices, VAT and amounts are kept as the JSON text; nothing here parses them, so
     * callers that need arithmetic must convert them, and a JSON number such as 12.5 arrives as
     * the string "12.5".
     */
    @SerializedName("manager_balance")
    @Expose
    private String managerBalance;
    @SerializedName("user_balance")
    @Expose
    private String userBalance;
    @SerializedName("user_expiration")
    @Expose
    private String userExpiration;
    @SerializedName("unit_price")
    @Expose
    private String unitPrice;
    @SerializedName("profile_duration")
    @Expose
    private String profileDuration;
    @SerializedName("profile_traffic")
    @Expose
    private String profileTraffic;
    @SerializedName("profile_dl_traffic")
    @Expose
    private String profileDlTraffic;
    @SerializedName("profile_ul_traffic")
    @Expose
    private String profileUlTraffic;
    @SerializedName("profile_description")
    @Expose
    private String profileDescription;
    @SerializedName("vat")
    @Expose
    private String vat;
    /**
     * Long fields take JSON integers; a value with a fraction, such as 1.5, makes Gson fail the
     * whole parse, while a quoted integer such as "3" is still accepted.
     */
    @SerializedName("units")
    @Expose
    private Long units;
    @SerializedName("required_amount")
    @Expose
    private String requiredAmount;
    /**
     * n_required_amount is the only Double, sitting beside the String required_amount; each is
     * filled from its own key, and nothing here keeps the two in agreement or derives one from the
     * other.
     */
    @SerializedName("n_required_amount")
    @Expose
    private Double nRequiredAmount;
    @SerializedName("reward_points")
    @Expose
    private Long rewardPoints;
    @SerializedName("required_points")
    @Expose
    private Long requiredPoints;
    @SerializedName("reward_points_balance")
    @Expose
    private Long rewardPointsBalance;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public String getManagerBalance() {
        return managerBalance;
    }

    public void setManagerBalance(String managerBalance) {
        this.managerBalance = managerBalance;
    }

    public String getUserBalance() {
        return userBalance;
    }

    public void setUserBalance(String userBalance) {
        this.userBalance = userBalance;
    }

    public String getUserExpiration() {
        return userExpiration;
    }

    public void setUserExpiration(String userExpiration) {
        this.userExpiration = userExpiration;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getProfileDuration() {
        return profileDuration;
    }

    public void setProfileDuration(String profileDuration) {
        this.profileDuration = profileDuration;
    }

    public String getProfileTraffic() {
        return profileTraffic;
    }

    public void setProfileTraffic(String profileTraffic) {
        this.profileTraffic = profileTraffic;
    }

    public String getProfileDlTraffic() {
        return profileDlTraffic;
    }

    public void setProfileDlTraffic(String profileDlTraffic) {
        this.profileDlTraffic = profileDlTraffic;
    }

    public String getProfileUlTraffic() {
        return profileUlTraffic;
    }

    public void setProfileUlTraffic(String profileUlTraffic) {
        this.profileUlTraffic = profileUlTraffic;
    }

    public String getProfileDescription() {
        return profileDescription;
    }

    public void setProfileDescription(String profileDescription) {
        this.profileDescription = profileDescription;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public Long getUnits() {
        return units;
    }

    public void setUnits(Long units) {
        this.units = units;
    }

    public String getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(String requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public Double getNRequiredAmount() {
        return nRequiredAmount;
    }

    public void setNRequiredAmount(Double nRequiredAmount) {
        this.nRequiredAmount = nRequiredAmount;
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

    public Long getRewardPointsBalance() {
        return rewardPointsBalance;
    }

    public void setRewardPointsBalance(Long rewardPointsBalance) {
        this.rewardPointsBalance = rewardPointsBalance;
    }

}
