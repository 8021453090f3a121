/*
 * Holds one user record parsed by Gson from JSON. Each snake_case key, such as last_online or
 * simultaneous_sessions, maps onto a camelCase field, and the nested status and profile_details
 * objects become Status and ProfileDetails instances. Keys whose shape is left open are typed
 * Object, and every accessor just reads or writes a field with no validation. The
 * daily_traffic_details field is declared after the accessors, which does not change how Gson maps
 * it.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData {

    /**
     * Numeric keys are boxed Long, so an absent or null key stays null, and unboxing such a field
     * throws NullPointerException.
     */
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
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("profile_id")
    @Expose
    private Long profileId;
    /**
     * balance and expiration are kept as the JSON strings, so arithmetic or date comparison needs
     * parsing by the caller.
     */
    @SerializedName("balance")
    @Expose
    private String balance;
    @SerializedName("expiration")
    @Expose
    private String expiration;
    @SerializedName("last_online")
    @Expose
    private String lastOnline;
    @SerializedName("parent_id")
    @Expose
    private Long parentId;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * For Object-typed fields, Gson picks the Java type from the JSON value: an object becomes a
     * map, an array a list, a number a Double and a string a String. Callers must check the
     * runtime type before casting.
     */
    @SerializedName("static_ip")
    @Expose
    private Object staticIp;
    @SerializedName("enabled")
    @Expose
    private Long enabled;
    @SerializedName("company")
    @Expose
    private Object company;
    @SerializedName("notes")
    @Expose
    private Object notes;
    @SerializedName("simultaneous_sessions")
    @Expose
    private Long simultaneousSessions;
    @SerializedName("address")
    @Expose
    private Object address;
    @SerializedName("n_row")
    @Expose
    private Long nRow;
    /**
     * status is a nested JSON object parsed into Status, separate from the numeric enabled and
     * online_status keys, and a missing key leaves it null.
     */
    @SerializedName("status")
    @Expose
    private Status status;
    @SerializedName("online_status")
    @Expose
    private Long onlineStatus;
    @SerializedName("parent_username")
    @Expose
    private String parentUsername;
    /**
     * The same profile_details key and ProfileDetails type appear in the card Datum class, so a
     * change to ProfileDetails affects both parsers.
     */
    @SerializedName("profile_details")
    @Expose
    private ProfileDetails profileDetails;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getProfileId() {
        return profileId;
    }

    /**
     * Writes profileId. This is the name callers must use, since the class has no method called
     * setProfileId.
     */
    public void seProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(String lastOnline) {
        this.lastOnline = lastOnline;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Object getStaticIp() {
        return staticIp;
    }

    public void setStaticIp(Object staticIp) {
        this.staticIp = staticIp;
    }

    public Long getEnabled() {
        return enabled;
    }

    public void setEnabled(Long enabled) {
        this.enabled = enabled;
    }

    public Object getCompany() {
        return company;
    }

    public void setCompany(Object company) {
        this.company = company;
    }

    public Object getNotes() {
        return notes;
    }

    public void setNotes(Object notes) {
        this.notes = notes;
    }

    public Long getSimultaneousSessions() {
        return simultaneousSessions;
    }

    public void setSimultaneousSessions(Long simultaneousSessions) {
        this.simultaneousSessions = simultaneousSessions;
    }

    public Object getAddress() {
        return address;
    }

    public void setAddress(Object address) {
        this.address = address;
    }

    public Long getNRow() {
        return nRow;
    }

    public void setNRow(Long nRow) {
        this.nRow = nRow;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Long getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Long onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getParentUsername() {
        return parentUsername;
    }

    public void setParentUsername(String parentUsername) {
        this.parentUsername = parentUsername;
    }

    public ProfileDetails getProfileDetails() {
        return profileDetails;
    }

    public void setProfileDetails(ProfileDetails profileDetails) {
        this.profileDetails = profileDetails;
    }

    /**
     * Returns whatever Gson built for daily_traffic_details under the same Object rules as
     * staticIp, and null when the key is absent.
     */
    public Object getDailyTrafficDetails() {
        return dailyTrafficDetails;
    }

    public void setDailyTrafficDetails(Object dailyTrafficDetails) {
        this.dailyTrafficDetails = dailyTrafficDetails;
    }

    @SerializedName("daily_traffic_details")
    @Expose
    private Object dailyTrafficDetails;

}
