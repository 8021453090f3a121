/*
 * Gson builds the data list from the reply's JSON array, one ExtensionsData per element. A missing
 * key leaves the list null.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of allowedExtensions/{profileId}.
 */
public class ExtensionsModel {

    @SerializedName("data")
    @Expose
    private List<ExtensionsData> data;

    public List<ExtensionsData> getData() {
        return data;
    }
}
