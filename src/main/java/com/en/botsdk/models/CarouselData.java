/*
 * Wraps a carousel's style settings and its cards, filled by Gson from carousel_style_config and
 * carousel_cards and passed between Android components as a Parcelable. The style config goes
 * through the Parcel as a Parcelable and the cards as a serialized list, in that order on both
 * write and read.
 */
package com.en.botsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CarouselData implements Parcelable {

    public static final Creator<CarouselData> CREATOR = new Creator<CarouselData>() {
        @Override
        public CarouselData createFromParcel(Parcel in) {
            return new CarouselData(in);
        }

        @Override
        public CarouselData[] newArray(int size) {
            return new CarouselData[size];
        }
    };

    @SerializedName("carousel_style_config")
    @Expose
    private CarousalStyleConfigModel carouselStyleConfig;
    @SerializedName("carousel_cards")
    @Expose
    private List<CarousalCardModel> carouselCards = null;

    public CarouselData() {
    }

    protected CarouselData(Parcel in) {
        carouselStyleConfig = in.readParcelable(CarousalStyleConfigModel.class.getClassLoader());
        // A fresh list is made because readList adds into an existing list, so an unparceled
        // instance never holds a null card list.
        carouselCards = new ArrayList<>();
        // The card class loader resolves the serialized card entries.
        in.readList(carouselCards, CarousalCardModel.class.getClassLoader());
    }

    public CarousalStyleConfigModel getCarouselStyleConfig() {
        return carouselStyleConfig;
    }

    public void setCarouselStyleConfig(CarousalStyleConfigModel carouselStyleConfig) {
        this.carouselStyleConfig = carouselStyleConfig;
    }

    /**
     * Returns the held list itself; an instance built by Gson may hold null here.
     */
    public List<CarousalCardModel> getCarouselCards() {
        return carouselCards;
    }

    public void setCarouselCards(List<CarousalCardModel> carouselCards) {
        this.carouselCards = carouselCards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(carouselStyleConfig, flags);
        dest.writeList(carouselCards);
    }
}
