package com.en.botsdk.models;

import java.io.Serializable;

/**
 * A button of a carousel card: postback (payload), web_url (url) or phone_number (payload).
 */
public class CarouselButton implements Serializable {
    private String type;
    private String title;
    private String url;
    private String payload;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPayload() {
        return payload;
    }
}
