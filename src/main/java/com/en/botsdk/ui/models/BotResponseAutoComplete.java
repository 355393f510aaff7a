/*
 * Wraps an autocomplete bot response: its AutoComplete payload under "data" plus the "ack" and
 * "type" strings, read from JSON through the Gson annotations and passed between components as a
 * Parcelable. The parcel layout is data, then ack, then type. writeToParcel writes it in that
 * order and the private constructor reads it back in that same order, so changing one side alone
 * shifts every later read.
 */
package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BotResponseAutoComplete implements Parcelable {

    @SerializedName("data")
    @Expose
    private AutoComplete data;
    @SerializedName("ack")
    @Expose
    private String ack;
    @SerializedName("type")
    @Expose
    private String type;

    public BotResponseAutoComplete() {
        super();
    }

    private BotResponseAutoComplete(Parcel in) {
        super();
        // The AutoComplete class loader is needed to locate its CREATOR when the nested payload is
        // read back.
        data = in.readParcelable(AutoComplete.class.getClassLoader());
        ack = in.readString();
        type = in.readString();
    }

    public AutoComplete getData() {
        return data;
    }

    public void setData(AutoComplete data) {
        this.data = data;
    }

    public String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(data,flags);
        dest.writeString(ack);
        dest.writeString(type);
    }

    public static final Creator<BotResponseAutoComplete> CREATOR = new Creator<BotResponseAutoComplete>() {
        @Override
        public BotResponseAutoComplete createFromParcel(Parcel in) {
            return new BotResponseAutoComplete(in);
        }

        @Override
        public BotResponseAutoComplete[] newArray(int size) {
            return new BotResponseAutoComplete[size];
        }
    };

}
