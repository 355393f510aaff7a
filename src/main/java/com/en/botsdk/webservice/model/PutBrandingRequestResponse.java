/*
 * Maps four uppercase JSON keys onto PutRspParam objects, one per branding setting, and exposes
 * each of them through a getter.
 */
package com.en.botsdk.webservice.model;

import com.google.gson.annotations.SerializedName;

public class PutBrandingRequestResponse {
    /**
     * Each of these keys holds a JSON object, not a scalar, and a key missing from the response
     * leaves its getter returning null.
     */
    @SerializedName("ENGATI_WEBCHAT_THEME_COLOR")
    private PutRspParam themeColor;

    @SerializedName("ENGATI_ICON_URL")
    private PutRspParam iconUrl;

    @SerializedName("ENGATI_WEBSITE_URL")
    private PutRspParam websiteUrl;

    @SerializedName("ENGATI_PLATFORM_NAME")
    private PutRspParam platformName;

    public PutRspParam getThemeColor() {
        return themeColor;
    }

    public PutRspParam getIconUrl() {
        return iconUrl;
    }

    public PutRspParam getWebsiteUrl() {
        return websiteUrl;
    }

    public PutRspParam getPlatformName() {
        return platformName;
    }

    @Override
    public String toString() {
        // PutRspParam declares no toString, so each nested object prints in Object's default form.
        return "PutBrandingRequestResponse{" +
                "themeColor=" + themeColor +
                ", iconUrl=" + iconUrl +
                ", websiteUrl=" + websiteUrl +
                ", platformName=" + platformName +
                '}';
    }
}
