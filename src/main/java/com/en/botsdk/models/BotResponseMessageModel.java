package com.en.botsdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * The message of a bot_response. data stays a generic Object (a map or a list after parsing), so
 * UiUtils.modelToObject can turn the whole message into the typed model its type names.
 */
public class BotResponseMessageModel {
    private String type;
    private String text;
    private Object data;
    @SerializedName("enable_autofill")
    private boolean autoFill;
    @SerializedName("enable_search")
    private boolean search;
    @SerializedName("rcv_inp_type_flag")
    private String inputType;
    @SerializedName("transaction_id")
    private String transactionId;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Object getData() {
        return data;
    }

    public String getInputType() {
        return inputType;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
