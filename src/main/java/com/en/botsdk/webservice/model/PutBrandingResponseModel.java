package com.en.botsdk.webservice.model;

/**
 * Answer of the branding element PUT; the values are usable only when the status code is 1000.
 */
public class PutBrandingResponseModel {
    private Status status;
    private PutBrandingRequestResponse responseObject;

    public Status getStatus() {
        return status;
    }

    public PutBrandingRequestResponse getResponseObject() {
        return responseObject;
    }

    public static class Status {
        private int code;

        public int getCode() {
            return code;
        }
    }
}
