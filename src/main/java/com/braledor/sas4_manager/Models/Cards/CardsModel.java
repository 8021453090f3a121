/*
 * Gson target for one page of cards: the cards themselves plus the paging numbers total, per_page
 * and current_page.
 */
package com.braledor.sas4_manager.Models.Cards;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of index/card/{series}.
 */
public class CardsModel {

    @SerializedName("data")
    @Expose
    private List<CardsData> data;
    @SerializedName("total")
    @Expose
    private Long total;
    /**
     * With total it gives the page count rounded up: 25 cards at 10 per page make 3 pages.
     */
    @SerializedName("per_page")
    @Expose
    private Long perPage;
    @SerializedName("current_page")
    @Expose
    private Long currentPage;

    public List<CardsData> getData() {
        return data;
    }

    public Long getTotal() {
        return total;
    }

    public Long getPerPage() {
        return perPage;
    }

    public Long getCurrentPage() {
        return currentPage;
    }
}
