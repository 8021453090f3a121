/*
 * Gson-mapped response holding a number under the JSON key "0" and a list of CardsManagersData
 * under "data"; @Expose lets Gson include them when it is set to require that.
 */
package com.braledor.sas4_manager.Activities.Cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardsManagersModel {
    @SerializedName("0")
    @Expose
    private Long zero;
    @SerializedName("data")
    @Expose
    private List<CardsManagersData> data = null;

    public Long get0() {
        return zero;
    }

    public void set0(Long zero) {
        this.zero = zero;
    }

    public List<CardsManagersData> getData() {
        return data;
    }

    public void setData(List<CardsManagersData> data) {
        this.data = data;
    }
}
