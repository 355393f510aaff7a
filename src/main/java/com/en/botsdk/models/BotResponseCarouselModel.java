package com.en.botsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A carousel message in the current format: data is an object with the cards and their style.
 */
public class BotResponseCarouselModel {
    @SerializedName("data")
    private CarouselData carouselData;

    public CarouselData getCarouselData() {
        return carouselData;
    }

    public void setCarouselData(CarouselData carouselData) {
        this.carouselData = carouselData;
    }
}
