/*
 * Models one profile's speed settings read from JSON: id, name, downrate, uprate and
 * bandwidth_multiplier. Three more fields have no annotations and are filled in through setters.
 */
package com.braledor.sas4_manager.Models.SpeedMonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfilesSpeedData {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("downrate")
    @Expose
    private Long downrate;
    @SerializedName("uprate")
    @Expose
    private Long uprate;
    @SerializedName("bandwidth_multiplier")
    @Expose
    private Long bandwidthMultiplier;
    private double multiplayer_down;
    private double getMultiplayer_up;
    /**
     * Gson builds the object through the implicit no-argument constructor, so progressLimit starts
     * at 500 unless JSON or a setter replaces it.
     */
    private int progressLimit = 500;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDownrate() {
        return downrate;
    }

    public void setDownrate(Long downrate) {
        this.downrate = downrate;
    }

    public Long getUprate() {
        return uprate;
    }

    public void setUprate(Long uprate) {
        this.uprate = uprate;
    }

    public Long getBandwidthMultiplier() {
        return bandwidthMultiplier;
    }

    public void setBandwidthMultiplier(Long bandwidthMultiplier) {
        this.bandwidthMultiplier = bandwidthMultiplier;
    }

    public double getMultiplayer_down() {
        return multiplayer_down;
    }

    public void setMultiplayer_down(double multiplayer_down) {
        this.multiplayer_down = multiplayer_down;
    }

    public double getGetMultiplayer_up() {
        return getMultiplayer_up;
    }

    public void setMultiplayer_up(double getMultiplayer_up) {
        this.getMultiplayer_up = getMultiplayer_up;
    }

    public int getProgressLimit() {
        return progressLimit;
    }

    public void setProgressLimit(int progressLimit) {
        this.progressLimit = progressLimit;
    }

    /**
     * Both setMultiplayer_up and this method write the same getMultiplayer_up field, and
     * getGetMultiplayer_up reads it back.
     */
    public void setGetMultiplayer_up(double getMultiplayer_up) {
        this.getMultiplayer_up = getMultiplayer_up;
    }
}
