package com.en.botsdk.ui.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.en.botsdk.ui.ChatBotConfig;

/**
 * Chat participant with a nickname and a profile image URL
 */
public class User implements Parcelable
{
    private String nickname;
    private String profileUrl;

    /**
     * The profile URL is taken from ChatBotConfig only when a config instance exists and the user
     * icon is enabled; otherwise it stays null.
     */
    public User(String nickname)
    {
        this.nickname = nickname;
        ChatBotConfig chatBotConfig = ChatBotConfig.getInstance();
        if(chatBotConfig != null && chatBotConfig.isBrandedAvatarEnabled()){
            this.profileUrl = chatBotConfig.getIconUrl();
        }
    }

    /**
     * Reads nickname then profileUrl, matching writeToParcel.
     */
    private User(Parcel in)
    {
        nickname = in.readString();
        profileUrl = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public String getProfileUrl() {
        // Fills a null or empty URL lazily from the config, as the constructor does only while the
        // icon is enabled.
        if(TextUtils.isEmpty(this.profileUrl)){
            if(ChatBotConfig.getInstance() != null && ChatBotConfig.getInstance().isBrandedAvatarEnabled()){
                this.profileUrl = ChatBotConfig.getInstance().getIconUrl();
            }
        }
        return profileUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must stay in step with the Parcel constructor.
        dest.writeString(nickname);
        dest.writeString(profileUrl);
    }

}
