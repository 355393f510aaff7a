/*
 * Carries two carousel lists, one of CarousalCardModel cards and one of CarouselDataModel entries
 * kept under the oldCarousels name, and moves them between Android components as a Parcelable.
 * Both lists are written as carousels then oldCarousels and read back in that order, so the two
 * methods must stay in step.
 */
package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.en.botsdk.models.CarousalCardModel;
import com.en.botsdk.models.CarouselDataModel;

import java.util.ArrayList;
import java.util.List;

public class CarouselMessage implements Parcelable {
    private List<CarousalCardModel> carousels;
    private List<CarouselDataModel> oldCarousels;

    public List<CarousalCardModel> getCarousels() {
        return carousels;
    }

    public void setCarousels(List<CarousalCardModel> carousels) {
        this.carousels = carousels;
    }

    public List<CarouselDataModel> getOldCarousels() {
        return oldCarousels;
    }

    public void setOldCarousels(List<CarouselDataModel> oldCarousels) {
        this.oldCarousels = oldCarousels;
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public CarouselMessage() {
    }

    protected CarouselMessage(Parcel in)
    {
        // Each list is allocated before readList because readList adds into a list it is given.
        // Reading oldCarousels before carousels would swap the contents of the two lists.
        carousels = new ArrayList<CarousalCardModel>();
        in.readList(carousels,CarousalCardModel.class.getClassLoader());

        oldCarousels = new ArrayList<CarouselDataModel>();
        in.readList(oldCarousels,CarouselDataModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(carousels);
        dest.writeList(oldCarousels);
    }

    public static final Creator<CarouselMessage> CREATOR = new Creator<CarouselMessage>() {
        @Override
        public CarouselMessage createFromParcel(Parcel in) {
            return new CarouselMessage(in);
        }

        @Override
        public CarouselMessage[] newArray(int size) {
            return new CarouselMessage[size];
        }
    };
}
