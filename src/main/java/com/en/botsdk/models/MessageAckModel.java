/*
 * Acknowledgement record pairing an ack string with the bot reference number, user id and bot key,
 * all settable.
 */
package com.en.botsdk.models;

public class MessageAckModel {
    private String ack;
    /**
     * bot_ref is an int and reads as zero until set.
     */
    private int bot_ref;
    private String user_id;
    private String bot_key;

    public String getAck() {
        return ack;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public int getBot_ref() {
        return bot_ref;
    }

    public void setBot_ref(int bot_ref) {
        this.bot_ref = bot_ref;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getBot_key() {
        return bot_key;
    }

    public void setBot_key(String bot_key) {
        this.bot_key = bot_key;
    }
}
