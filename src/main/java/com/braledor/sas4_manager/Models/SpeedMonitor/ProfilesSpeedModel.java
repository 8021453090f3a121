/*
 * Gson parses the status code and the data array, one ProfilesSpeedData per profile. The getters
 * return the parsed list itself, or null if the reply lacks it.
 */
package com.braledor.sas4_manager.Models.SpeedMonitor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GET bandwidthController: every profile with its scaled rates.
 */
public class ProfilesSpeedModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("data")
    @Expose
    private List<ProfilesSpeedData> data;

    public Long getStatus() {
        return status;
    }

    public List<ProfilesSpeedData> getData() {
        return data;
    }
}
