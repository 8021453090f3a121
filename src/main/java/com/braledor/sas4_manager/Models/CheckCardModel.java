package com.braledor.sas4_manager.Models;

import com.braledor.sas4_manager.Models.Cards.CardsData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of cards/search: the card found, or a status other than 200 with a message.
 */
public class CheckCardModel {

    @SerializedName("status")
    @Expose
    private Long status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Absent when no card matches. The message then holds the server's key, such as
     * rsp_card_not_found, which is shown unchanged.
     */
    @SerializedName("data")
    @Expose
    private CardsData data;

    public Long getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CardsData getData() {
        return data;
    }
}
