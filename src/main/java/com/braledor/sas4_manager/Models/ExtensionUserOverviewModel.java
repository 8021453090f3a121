/*
 * Gson parses the reply's data object into an ExtensionUserOverviewData. getData returns null when
 * the reply has no data key.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of user/extensionData/{id}.
 */
public class ExtensionUserOverviewModel {

    @SerializedName("data")
    @Expose
    private ExtensionUserOverviewData data;

    public ExtensionUserOverviewData getData() {
        return data;
    }
}
