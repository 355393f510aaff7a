/*
 * Welcome request payload whose every field is copied from a ChatBotConfig in the constructor.
 */
package com.en.botsdk.models;

import com.en.botsdk.ui.ChatBotConfig;

public class WelcomeUserIdResponse{

    private boolean launch_flow;
    private boolean welcome_msg_flag = true;
    private String user_id;
    private String bot_key;
    private boolean first_time = true;
    private String key;
    private Object attributes = null;

    public WelcomeUserIdResponse(ChatBotConfig config) {
        this.launch_flow = config.isAutoOpen();
        this.bot_key = config.getBotKey();
        this.first_time = config.isNewUser();
        this.user_id = config.getUserId();
        // The welcome message flag follows the local history setting, and the true initializers
        // above are always overwritten here.
        this.welcome_msg_flag = config.isLocalHistoryEnabled();
        this.key = config.getExtraData();
        this.attributes = config.getDataAttributes();
    }
}
