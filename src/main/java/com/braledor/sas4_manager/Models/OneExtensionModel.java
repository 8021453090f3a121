/*
 * Wraps the reply's data object as a OneExtensionData; getData yields null if the reply has none.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of profile/{id}.
 */
public class OneExtensionModel {

    @SerializedName("data")
    @Expose
    private OneExtensionData data;

    public OneExtensionData getData() {
        return data;
    }
}
