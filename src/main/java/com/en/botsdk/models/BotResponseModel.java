/*
 * Holds one bot reply: acknowledgement, user id, bot reference number, next node key, the message
 * body and bot key, exposed through getters and a few setters.
 */
package com.en.botsdk.models;

public class BotResponseModel{

    private String ack;
    private String user_id;
    /**
     * bot_ref and next_node_key have getters but no setters, so only whatever fills the fields
     * directly can set them.
     */
    private int bot_ref;
    private String next_node_key;
    private BotResponseMessageModel message;
    private String bot_key;

    public BotResponseMessageModel getMessage() {
        return message;
    }

    public String getAck() {
        return ack;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getBot_ref() {
        return bot_ref;
    }

    public String getNext_node_key(){ return next_node_key;}

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setMessage(BotResponseMessageModel message) {
        this.message = message;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public String getBot_key() {
        return bot_key;
    }

    public void setBot_key(String bot_key) {
        this.bot_key = bot_key;
    }
}
