/*
 * Payload built from a ChatBotConfig, copying only its bot key and user id.
 */
package com.en.botsdk.models;

import com.en.botsdk.ui.ChatBotConfig;

public class AskUserIdResponse{

    private String user_id;
    private String bot_key;

    public AskUserIdResponse(ChatBotConfig config) {
        this.bot_key = config.getBotKey();
        this.user_id = config.getUserId();
    }
}
