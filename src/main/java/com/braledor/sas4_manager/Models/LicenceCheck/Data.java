/*
 * Carries the data object of a licence check response as parsed by Gson, with every key kept as a
 * String and each field exposed through a plain getter and setter.
 */
package com.braledor.sas4_manager.Models.LicenceCheck;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * Every field is a String, so numeric or date-like content in these keys arrives unparsed, and
     * a key missing from the JSON leaves its field null rather than empty.
     */
    @SerializedName("exp")
    @Expose
    private String exp;
    @SerializedName("ftrs")
    @Expose
    private String ftrs;
    @SerializedName("hash")
    @Expose
    private String hash;
    @SerializedName("hwid")
    @Expose
    private String hwid;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("ms")
    @Expose
    private String ms;
    @SerializedName("mu")
    @Expose
    private String mu;
    @SerializedName("pid")
    @Expose
    private String pid;
    @SerializedName("st")
    @Expose
    private String st;

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getFtrs() {
        return ftrs;
    }

    public void setFtrs(String ftrs) {
        this.ftrs = ftrs;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHwid() {
        return hwid;
    }

    public void setHwid(String hwid) {
        this.hwid = hwid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public String getMu() {
        return mu;
    }

    public void setMu(String mu) {
        this.mu = mu;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

}
