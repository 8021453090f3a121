package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of widgetData/internal/{name}: the figure as text.
 */
public class DashboardModel {

    /**
     * Text even when the figure is numeric, so it can be shown without parsing.
     */
    @SerializedName("data")
    @Expose
    private String data;

    public String getData() {
        return data;
    }
}
