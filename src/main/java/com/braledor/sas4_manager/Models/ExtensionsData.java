/*
 * Each element of the extensions reply's data array becomes one instance. The id is a boxed Long
 * and is null when its key is missing.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One allowed extension: id and name.
 */
public class ExtensionsData {

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
