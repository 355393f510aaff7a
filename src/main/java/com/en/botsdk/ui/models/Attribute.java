/*
 * Describes one identity field. It is filled from JSON through the Gson names attribute_id,
 * display_name and attribute_type, and passed between components as a Parcelable. CREATOR builds
 * it with the default constructor and sets the three fields in the order writeToParcel writes
 * them.
 */
package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One identity field: the id its value is sent under, the name shown as its hint, and its type
 * (text, email, number or mobile).
 */
public class Attribute implements Parcelable {
    public static final Creator<Attribute> CREATOR = new Creator<Attribute>() {
        @Override
        public Attribute createFromParcel(Parcel in) {
            // Id, display name, type: this order must stay in step with writeToParcel, or the hint
            // text would land in the id with no error.
            Attribute attribute = new Attribute();
            attribute.attributeId = in.readString();
            attribute.displayName = in.readString();
            attribute.attributeType = in.readString();
            return attribute;
        }

        @Override
        public Attribute[] newArray(int size) {
            return new Attribute[size];
        }
    };
    @SerializedName("attribute_id")
    private String attributeId;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("attribute_type")
    private String attributeType;

    public String getAttributeId() {
        return attributeId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAttributeType() {
        return attributeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attributeId);
        dest.writeString(displayName);
        dest.writeString(attributeType);
    }
}
