package com.en.botsdk.models;

/**
 * Answer of the upload endpoint; responseObject is null when the upload failed.
 */
public class FileUploadResponse {
    private ResponseObject responseObject;

    public ResponseObject getResponseObject() {
        return responseObject;
    }
}
