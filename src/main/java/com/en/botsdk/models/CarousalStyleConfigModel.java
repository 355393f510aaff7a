/*
 * Moves a carousel's style between components as a Parcelable. The Parcel constructor reads
 * layout, width, alignment and type in exactly the order writeToParcel writes them, and CREATOR
 * joins the two when Android rebuilds the object.
 */
package com.en.botsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a carousel is shown: layout "show_one" or "continuous_scroll", card width in dp, text
 * alignment and card type ("seamless" drops the borders).
 */
public class CarousalStyleConfigModel implements Parcelable {
    public static final Creator<CarousalStyleConfigModel> CREATOR = new Creator<CarousalStyleConfigModel>() {
        @Override
        public CarousalStyleConfigModel createFromParcel(Parcel in) {
            return new CarousalStyleConfigModel(in);
        }

        @Override
        public CarousalStyleConfigModel[] newArray(int size) {
            return new CarousalStyleConfigModel[size];
        }
    };
    private String layout;
    private int width;
    private String alignment;
    private String type;

    /**
     * The read order must match writeToParcel; if two readString calls are swapped, alignment
     * lands in layout with no error, and moving readInt shifts every later field.
     */
    protected CarousalStyleConfigModel(Parcel in) {
        layout = in.readString();
        width = in.readInt();
        alignment = in.readString();
        type = in.readString();
    }

    public String getLayout() {
        return layout;
    }

    public int getWidth() {
        return width;
    }

    public String getAlignment() {
        return alignment;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width travels as a plain int, so a width that was never set arrives as 0.
        dest.writeString(layout);
        dest.writeInt(width);
        dest.writeString(alignment);
        dest.writeString(type);
    }
}
