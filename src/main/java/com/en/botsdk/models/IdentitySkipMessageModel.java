/*
 * Message envelope for skipping the identity step: an integer ack, a ClientResponseSkipIdentity
 * body, and bot key, user id and key strings, each with a getter and setter.
 */
package com.en.botsdk.models;

import com.en.botsdk.ui.models.ClientResponseSkipIdentity;

public class IdentitySkipMessageModel {
    /**
     * ack is an int here, whereas MessageAckModel and BotResponseModel hold it as a String.
     */
    private int ack;
    private ClientResponseSkipIdentity message;
    private String bot_key;
    private String user_id;
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }

    public ClientResponseSkipIdentity getMessage() {
        return message;
    }

    public void setMessage(ClientResponseSkipIdentity message) {
        this.message = message;
    }

    public String getBot_key() {
        return bot_key;
    }

    public void setBot_key(String bot_key) {
        this.bot_key = bot_key;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
