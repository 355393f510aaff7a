package com.en.botsdk.ui.models;

/**
 * The media URL of an image, audio or video message.
 */
public class ImageMessage {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
