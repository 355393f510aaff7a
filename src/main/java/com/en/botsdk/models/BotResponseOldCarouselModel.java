package com.en.botsdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A carousel message in the old format: data is the list of cards itself.
 */
public class BotResponseOldCarouselModel {
    @SerializedName("data")
    private List<CarousalCardModel> carouselDataModel;

    public List<CarousalCardModel> getCarouselDataModel() {
        return carouselDataModel;
    }
}
