package com.en.botsdk.ui.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Action model data
 */
public class Action {

    /**
     * Serialized under the JSON key "skip_login"; when the key is absent Gson leaves the primitive
     * default, so login is not skipped.
     */
    @SerializedName("skip_login")
    @Expose
    private boolean skipLogin;

    /**
     * No args constructor for use in serialization
     */
    public Action() {
    }

    /**
     * Lets callers build an action without going through Gson.
     */
    public Action(boolean skipLogin) {
        this.skipLogin = skipLogin;
    }

    public boolean isSkipLogin()
    {
        return skipLogin;
    }

    /**
     * Skip login model property
     * @param skipLogin
     */
    public void setSkipLogin(boolean skipLogin) {
        this.skipLogin = skipLogin;
    }

}
