/*
 * Describes the input options attached to a bot reply: a type, nested option data, autofill and
 * search flags, and an input-type flag. It is parcelable so it can travel between Android
 * components, and the constructor taking a Parcel must read the fields in the same order that
 * writeToParcel writes them.
 */
package com.en.botsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BotResponseOptionsModel implements Parcelable {
    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<BotResponseOptionsModel> CREATOR = new Creator<BotResponseOptionsModel>() {
        @Override
        public BotResponseOptionsModel createFromParcel(Parcel in) {
            return new BotResponseOptionsModel(in);
        }

        @Override
        public BotResponseOptionsModel[] newArray(int size) {
            return new BotResponseOptionsModel[size];
        }
    };
    /**
     * type and data carry no Gson annotation, so Gson matches them by field name.
     */
    private String type;
    private OptionsDataModel data;
    @SerializedName("enable_autofill")
    @Expose
    private boolean autoFill;
    @SerializedName("enable_search")
    @Expose
    private boolean search;
    @SerializedName("rcv_inp_type_flag")
    private String inputType;

    public BotResponseOptionsModel() {
    }

    protected BotResponseOptionsModel(Parcel in) {
        type = in.readString();
        data = in.readParcelable(OptionsDataModel.class.getClassLoader());
        // Each boolean travels as one byte, 1 or 0, so any nonzero byte reads back as true.
        autoFill = in.readByte() != 0;
        search = in.readByte() != 0;
        inputType = in.readString();
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public OptionsDataModel getData() {
        return data;
    }

    public void setData(OptionsDataModel data) {
        this.data = data;
    }

    public boolean isAutoFill() {
        return autoFill;
    }

    public void setAutoFill(boolean autoFill) {
        this.autoFill = autoFill;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    @Override
    public int describeContents() {
        // Zero, as no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // data may be null; writeParcelable records a null and readParcelable then returns null
        // for it.
        dest.writeParcelable(data, flags);
        dest.writeByte((byte) (autoFill ? 1 : 0));
        dest.writeByte((byte) (search ? 1 : 0));
        dest.writeString(inputType);
    }
}
