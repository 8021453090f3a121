/*
 * Gson maps each snake-case key of the code server's reply onto a camel-case field and keeps every
 * value as text. The getters hand the values back unchanged, with null for any key the reply
 * omits.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the code server for a customer code. The status arrives as text ("200", "-1").
 */
public class CodeDataModel {

    /**
     * Because status is text, it must be compared as a string, as in "200".equals(getStatus()). A
     * numeric check needs parsing first, and a missing key leaves null.
     */
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("logo")
    @Expose
    private String logo;
    /**
     * The SerializedName strings profile_status, user_package, ip_in, ip_out, pound_ar and
     * pound_en tie the keys to their fields. Renaming a Java field leaves parsing intact, but
     * changing an annotation string does not.
     */
    @SerializedName("profile_status")
    @Expose
    private String profileStatus;
    @SerializedName("licence")
    @Expose
    private String licence;
    @SerializedName("user_package")
    @Expose
    private String userPackage;
    @SerializedName("ip_in")
    @Expose
    private String ipIn;
    @SerializedName("ip_out")
    @Expose
    private String ipOut;
    @SerializedName("pound_ar")
    @Expose
    private String poundAr;
    @SerializedName("pound_en")
    @Expose
    private String poundEn;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getLogo() {
        return logo;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public String getLicence() {
        return licence;
    }

    public String getUserPackage() {
        return userPackage;
    }

    public String getIpIn() {
        return ipIn;
    }

    public String getIpOut() {
        return ipOut;
    }

    public String getPoundAr() {
        return poundAr;
    }

    public String getPoundEn() {
        return poundEn;
    }
}
