/*
 * Parcels an options message as the question string followed by its options. Each option is
 * written with writeTypedList and rebuilt through OptionsEntity.CREATOR, so that class decides the
 * field order inside each entry.
 */
package com.en.botsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The data of an options message: the question and its options.
 */
public class OptionsDataModel implements Parcelable {
    public static final Creator<OptionsDataModel> CREATOR = new Creator<OptionsDataModel>() {
        @Override
        public OptionsDataModel createFromParcel(Parcel in) {
            return new OptionsDataModel(in);
        }

        @Override
        public OptionsDataModel[] newArray(int size) {
            return new OptionsDataModel[size];
        }
    };
    private String message;
    private List<OptionsEntity> options;

    protected OptionsDataModel(Parcel in) {
        message = in.readString();
        // Must follow the message string, as in writeToParcel. createTypedArrayList returns null
        // where a null list was written and an empty list where an empty one was.
        options = in.createTypedArrayList(OptionsEntity.CREATOR);
    }

    public String getMessage() {
        return message;
    }

    public List<OptionsEntity> getOptions() {
        return options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeTypedList(options);
    }
}
