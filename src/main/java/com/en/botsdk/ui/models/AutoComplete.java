/*
 * Holds the list of options parsed from the JSON key "options" and carries it between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * same single list in the same order.
 */
package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class to hold value from bot response
 * Key : options --> value : [option]
 */
public class AutoComplete implements Parcelable {

    @SerializedName("options")
    @Expose
    private ArrayList<OptionUIModel> options = null;

    public AutoComplete()
    {
        super();
    }

    private AutoComplete(Parcel in)
    {
        super();
        // readList fills an existing list rather than returning one, so a fresh list is allocated
        // before reading. The option type's class loader lets its entries be rebuilt.
        options = new ArrayList<OptionUIModel>();
        in.readList(options,OptionUIModel.class.getClassLoader());
    }

    public ArrayList<OptionUIModel> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OptionUIModel> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(options);
    }

    public static final Creator<AutoComplete> CREATOR = new Creator<AutoComplete>() {
        @Override
        public AutoComplete createFromParcel(Parcel in) {
            return new AutoComplete(in);
        }

        @Override
        public AutoComplete[] newArray(int size) {
            return new AutoComplete[size];
        }
    };
}
