package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Generic operation reply: status, message, optional error and optional data text (the download token of series/prepareDownload).
 */
public class ChargeModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error")
    @Expose
    private String error;
    /**
     * Plain text, not an object; for series/prepareDownload it carries the download token,
     * otherwise it may be null.
     */
    @SerializedName("data")
    @Expose
    private String data;

    public Long getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String geterror() {
        return error;
    }

    public String getData() {
        return data;
    }
}
