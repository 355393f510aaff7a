/*
 * An option in the form the screen uses. Its setters let the fields be filled one at a time, and
 * it is parcelled as three strings. CREATOR rebuilds it with the default constructor and reads
 * text, type and payload in writeToParcel's order.
 */
package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An option as shown to the user: its text, and the type and payload sent when it is chosen.
 */
public class OptionUIModel implements Parcelable {
    public static final Creator<OptionUIModel> CREATOR = new Creator<OptionUIModel>() {
        @Override
        public OptionUIModel createFromParcel(Parcel in) {
            // Sets the fields directly rather than through the setters. Each field comes back null
            // if null was written.
            OptionUIModel model = new OptionUIModel();
            model.text = in.readString();
            model.type = in.readString();
            model.payload = in.readString();
            return model;
        }

        @Override
        public OptionUIModel[] newArray(int size) {
            return new OptionUIModel[size];
        }
    };
    private String text;
    private String type;
    private String payload;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with CREATOR, so a new field must be appended at the same
        // place in both.
        dest.writeString(text);
        dest.writeString(type);
        dest.writeString(payload);
    }
}
