/*
 * A Gson-mapped holder with one Boolean field for each of twelve JSON keys, and a plain getter and
 * setter per field. The keys are listed explicitly with @SerializedName, so a key the JSON adds
 * that has no field here is ignored when parsed, and a listed key that is absent leaves its field
 * null. No method combines the flags, so any overall check has to read each getter itself.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SystemStatusData {

    /**
     * Boxed Boolean, so three outcomes are possible: true, false, or null when the key is absent
     * or JSON null; treat null apart from false.
     */
    @SerializedName("freeradius")
    @Expose
    private Boolean freeradius;
    @SerializedName("sas_poller")
    @Expose
    private Boolean sasPoller;
    @SerializedName("sas_systemmanager")
    @Expose
    private Boolean sasSystemmanager;
    @SerializedName("sas_trafficaccounting")
    @Expose
    private Boolean sasTrafficaccounting;
    @SerializedName("sas_track")
    @Expose
    private Boolean sasTrack;
    @SerializedName("sas_policymanager")
    @Expose
    private Boolean sasPolicymanager;
    @SerializedName("sas_cardsgenerator")
    @Expose
    private Boolean sasCardsgenerator;
    @SerializedName("sas_updatemanager")
    @Expose
    private Boolean sasUpdatemanager;
    @SerializedName("sas_mailpoller")
    @Expose
    private Boolean sasMailpoller;
    @SerializedName("sas_crontab")
    @Expose
    private Boolean sasCrontab;
    @SerializedName("sas_dispoller")
    @Expose
    private Boolean sasDispoller;
    @SerializedName("sas_sms")
    @Expose
    private Boolean sasSms;

    /**
     * This getter and the ones after it return the stored Boolean as is; a test such as
     * Boolean.TRUE.equals(getFreeradius()) gives false for null without unboxing.
     */
    public Boolean getFreeradius() {
        return freeradius;
    }

    public void setFreeradius(Boolean freeradius) {
        this.freeradius = freeradius;
    }

    public Boolean getSasPoller() {
        return sasPoller;
    }

    public void setSasPoller(Boolean sasPoller) {
        this.sasPoller = sasPoller;
    }

    public Boolean getSasSystemmanager() {
        return sasSystemmanager;
    }

    public void setSasSystemmanager(Boolean sasSystemmanager) {
        this.sasSystemmanager = sasSystemmanager;
    }

    public Boolean getSasTrafficaccounting() {
        return sasTrafficaccounting;
    }

    public void setSasTrafficaccounting(Boolean sasTrafficaccounting) {
        this.sasTrafficaccounting = sasTrafficaccounting;
    }

    public Boolean getSasTrack() {
        return sasTrack;
    }

    public void setSasTrack(Boolean sasTrack) {
        this.sasTrack = sasTrack;
    }

    public Boolean getSasPolicymanager() {
        return sasPolicymanager;
    }

    public void setSasPolicymanager(Boolean sasPolicymanager) {
        this.sasPolicymanager = sasPolicymanager;
    }

    public Boolean getSasCardsgenerator() {
        return sasCardsgenerator;
    }

    public void setSasCardsgenerator(Boolean sasCardsgenerator) {
        this.sasCardsgenerator = sasCardsgenerator;
    }

    public Boolean getSasUpdatemanager() {
        return sasUpdatemanager;
    }

    public void setSasUpdatemanager(Boolean sasUpdatemanager) {
        this.sasUpdatemanager = sasUpdatemanager;
    }

    public Boolean getSasMailpoller() {
        return sasMailpoller;
    }

    public void setSasMailpoller(Boolean sasMailpoller) {
        this.sasMailpoller = sasMailpoller;
    }

    public Boolean getSasCrontab() {
        return sasCrontab;
    }

    public void setSasCrontab(Boolean sasCrontab) {
        this.sasCrontab = sasCrontab;
    }

    public Boolean getSasDispoller() {
        return sasDispoller;
    }

    public void setSasDispoller(Boolean sasDispoller) {
        this.sasDispoller = sasDispoller;
    }

    public Boolean getSasSms() {
        return sasSms;
    }

    /**
     * Accepts null as well as true or false, and the setters write only to this instance.
     */
    public void setSasSms(Boolean sasSms) {
        this.sasSms = sasSms;
    }

}
