/*
 * Parcels one option as three strings in a fixed order: text, type, then payload. The Parcel
 * constructor and writeToParcel must keep that order, and OptionsDataModel uses CREATOR to rebuild
 * each entry of its list.
 */
package com.en.botsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of an options message: its text, and the type and payload sent back when chosen.
 */
public class OptionsEntity implements Parcelable {
    public static final Creator<OptionsEntity> CREATOR = new Creator<OptionsEntity>() {
        @Override
        public OptionsEntity createFromParcel(Parcel in) {
            return new OptionsEntity(in);
        }

        @Override
        public OptionsEntity[] newArray(int size) {
            return new OptionsEntity[size];
        }
    };
    private String text;
    private String type;
    private String payload;

    /**
     * Reads in write order. Any of the three may be null, since writeString and readString pass
     * null through.
     */
    protected OptionsEntity(Parcel in) {
        text = in.readString();
        type = in.readString();
        payload = in.readString();
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(type);
        dest.writeString(payload);
    }
}
