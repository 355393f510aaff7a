/*
 * Holds a stored file's name, url and mime type, read from JSON. Only mime_type needs a Gson name
 * mapping.
 */
package com.en.botsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The uploaded file as the server stored it.
 */
public class ResponseObject {
    private String name;
    private String url;
    @SerializedName("mime_type")
    private String mimeType;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }
}
