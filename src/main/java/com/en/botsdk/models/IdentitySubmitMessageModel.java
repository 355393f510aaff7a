/*
 * Same envelope shape as the skip model, but carrying a ClientResponseSubmitModel body for a
 * submitted identity, alongside an integer ack and bot key, user id and key strings.
 */
package com.en.botsdk.models;

import com.en.botsdk.ui.models.ClientResponseSubmitModel;

public class IdentitySubmitMessageModel {
    /**
     * Left at zero unless setAck is called, since no constructor sets it.
     */
    private int ack;
    private ClientResponseSubmitModel message;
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

    public ClientResponseSubmitModel getMessage() {
        return message;
    }

    public void setMessage(ClientResponseSubmitModel message) {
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
