/*
 * Hands a chat-closing button's exit URL back to the host as a Parcelable. exitUrl is the only
 * field written and read, so the parcel holds one string.
 */
package com.en.botsdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Handed back to the host under "RESULT_DATA" when a carousel button closes the chat.
 */
public class ChatResult implements Parcelable {
    public static final Creator<ChatResult> CREATOR = new Creator<ChatResult>() {
        @Override
        public ChatResult createFromParcel(Parcel in) {
            // There is no Parcel constructor, so CREATOR builds the object with the default
            // constructor and sets the field directly. A null exitUrl comes back as null.
            ChatResult result = new ChatResult();
            result.exitUrl = in.readString();
            return result;
        }

        @Override
        public ChatResult[] newArray(int size) {
            return new ChatResult[size];
        }
    };
    private String exitUrl;

    public String getExitUrl() {
        return exitUrl;
    }

    public void setExitUrl(String exitUrl) {
        this.exitUrl = exitUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exitUrl);
    }
}
