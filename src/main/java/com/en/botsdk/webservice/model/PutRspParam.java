/*
 * Holds one parsed setting entry, of which only the value string is readable.
 */
package com.en.botsdk.webservice.model;

public class PutRspParam {
    private long customerId;
    private String element;
    private String value;
    private String createdBy;

    public String getValue() {
        return value;
    }
}
