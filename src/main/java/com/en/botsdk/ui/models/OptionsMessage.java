/*
 * Pairs a message string with a list of option models and passes them between Android components
 * as a Parcelable. The private constructor reads message then options, the same order
 * writeToParcel writes them.
 */
package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OptionsMessage implements Parcelable {

    /**
     * No args constructor for use in serialization
     */
    public OptionsMessage() {
    }

    private OptionsMessage(Parcel in)
    {
        message = in.readString();
        // readList fills the list it is given, so the list is allocated first; the option class
        // loader rebuilds each entry.
        options = new ArrayList<OptionUIModel>();
        in.readList(options,OptionUIModel.class.getClassLoader());
    }

    /**
     * Declared after the Parcel constructor, but field order has no effect on the parcel layout,
     * which only the read and write calls set.
     */
    private String message;
    private List<OptionUIModel> options;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<OptionUIModel> getOptions() {
        return options;
    }

    public void setOptions(List<OptionUIModel> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(message);
        dest.writeList(options);
    }

    public static final Creator<OptionsMessage> CREATOR = new Creator<OptionsMessage>() {
        @Override
        public OptionsMessage createFromParcel(Parcel in) {
            return new OptionsMessage(in);
        }

        @Override
        public OptionsMessage[] newArray(int size) {
            return new OptionsMessage[size];
        }
    };
}
