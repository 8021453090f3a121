/*
 * Holds one card record as Gson parses it from JSON. Each annotated field is filled from the key
 * named in its @SerializedName, and the nested owner_details and profile_details objects become
 * OwnerDetails and ProfileDetails instances. The getters and setters only read and write those
 * fields, with no checks or conversion. Gson sets fields by reflection, so the setters serve code
 * that builds or edits a record by hand.
 */
package com.braledor.sas4_manager.Models.Cards;

import com.braledor.sas4_manager.Models.ProfileDetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Datum {

    @SerializedName("series")
    @Expose
    private String series;
    /**
     * Numeric keys use boxed Long, so a key that is absent or sent as null leaves the field null,
     * and unboxing it into a long throws NullPointerException.
     */
    @SerializedName("type")
    @Expose
    private Long type;
    @SerializedName("owner")
    @Expose
    private Long owner;
    /**
     * value, expiration, used and series_date are kept as the raw JSON strings, so any number or
     * date in them must be parsed by the caller.
     */
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("expiration")
    @Expose
    private String expiration;
    @SerializedName("qty")
    @Expose
    private Long qty;
    @SerializedName("used")
    @Expose
    private String used;
    @SerializedName("profile_id")
    @Expose
    private Long profileId;
    @SerializedName("series_date")
    @Expose
    private String seriesDate;
    @SerializedName("suspended")
    @Expose
    private Long suspended;
    /**
     * A nested JSON object under owner_details is parsed into OwnerDetails, and a missing key
     * leaves this field null, so callers must check it before reading from it.
     */
    @SerializedName("owner_details")
    @Expose
    private OwnerDetails ownerDetails;
    /**
     * The profile_details key and the ProfileDetails type are shared with UserData, so a change to
     * ProfileDetails affects how both records parse.
     */
    @Expose
    @SerializedName("profile_details")
    private ProfileDetails profileDetails;



    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getOwner() {
        return owner;
    }

    public void setOwner(Long owner) {
        this.owner = owner;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public Long getQty() {
        return qty;
    }

    public void setQty(Long qty) {
        this.qty = qty;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public String getSeriesDate() {
        return seriesDate;
    }

    public void setSeriesDate(String seriesDate) {
        this.seriesDate = seriesDate;
    }

    public Long getSuspended() {
        return suspended;
    }

    public void setSuspended(Long suspended) {
        this.suspended = suspended;
    }

    public OwnerDetails getOwnerDetails() {
        return ownerDetails;
    }

    public void setOwnerDetails(OwnerDetails ownerDetails) {
        this.ownerDetails = ownerDetails;
    }

    public ProfileDetails getProfileDetails() {
        return profileDetails;
    }

    public void setProfileDetails(ProfileDetails profileDetails) {
        this.profileDetails = profileDetails;
    }
}
