/*
 * Holds four Boolean values that Gson reads from the JSON keys status, traffic, expiration and
 * uptime, with plain getters and setters and no logic.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Status {

    /**
     * Boxed Boolean, so an absent key leaves null, and using it in an if-test throws
     * NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("traffic")
    @Expose
    private Boolean traffic;
    @SerializedName("expiration")
    @Expose
    private Boolean expiration;
    @SerializedName("uptime")
    @Expose
    private Boolean uptime;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Boolean getTraffic() {
        return traffic;
    }

    public void setTraffic(Boolean traffic) {
        this.traffic = traffic;
    }

    public Boolean getExpiration() {
        return expiration;
    }

    public void setExpiration(Boolean expiration) {
        this.expiration = expiration;
    }

    public Boolean getUptime() {
        return uptime;
    }

    public void setUptime(Boolean uptime) {
        this.uptime = uptime;
    }
}
