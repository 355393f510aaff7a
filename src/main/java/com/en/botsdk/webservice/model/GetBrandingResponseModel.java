/*
 * Holds a set of appearance and behavior settings that Gson fills from a JSON object. Almost every
 * field takes the JSON key of the same snake_case name, because no rename is declared for it.
 * Callers read the settings through getters, and the only mutator is setVoiceEnabled, so after
 * parsing the voice flag is the one value code can change in place. Keys absent from the JSON
 * leave String and Object fields null and boolean fields false. toString lists every field with
 * its value.
 */
package com.en.botsdk.webservice.model;

import com.google.gson.annotations.SerializedName;

public class GetBrandingResponseModel {
    /**
     * Like every other String field here, this stays null when its key is missing or set to JSON
     * null, so each String getter can return null.
     */
    private String website_url;
    /**
     * Boolean fields read false when their key is absent, and a caller cannot tell that apart from
     * an explicit false.
     */
    private boolean web_avatar_enabled;
    private String icon_url;
    private boolean refresh_chat;
    private String theme_color;
    /**
     * Declared as Object so any JSON shape is accepted: Gson turns a string into String, a number
     * into Double and an object into a map, so readers must check the type before casting.
     */
    private Object chat_widget_position;
    private boolean is_crm_update;
    private boolean remove_branding;
    private String text_area_color;
    private String wallpaper_image_url;
    private String bot_bubble_color;
    private String chat_bubble_color;
    private String bot_avatar_image_url;
    private String bot_name;
    private String web_menu;
    private boolean block_send_message_with_options;
    private String button_selector_color;
    private String theme_font;
    private String font_weight;
    private String chat_bubble_text_color;
    private String header_color;
    private String header_alignment;
    private String header_text_color;
    private String header_description;
    private String background_option;
    private String mid_stop_color;
    private String top_stop_color;
    private String bottom_stop_color;
    private String background_transparency;
    private String chat_header_icon_url;
    private String input_area_suggestion_text;

    /**
     * The JSON key voice_input_enabled is bound to a field with a different name here, so renaming
     * the field is harmless only while this annotation stays.
     */
    @SerializedName("voice_input_enabled")
    private boolean isVoiceEnabled;

    public String getWebsite_url() {
        return website_url;
    }

    public boolean isBlock_send_message_with_options() {
        return block_send_message_with_options;
    }

    public boolean isWeb_avatar_enabled() {
        return web_avatar_enabled;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public boolean isRefresh_chat() {
        return refresh_chat;
    }

    public String getTheme_color() {
        return theme_color;
    }

    public boolean isRemove_branding() {
        return remove_branding;
    }

    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    /**
     * The only setter in the class, letting code override the parsed voice flag after the object
     * has been built.
     */
    public void setVoiceEnabled(boolean voiceEnabled) {
        isVoiceEnabled = voiceEnabled;
    }

    /**
     * Returns the raw untyped value, so a JSON 10 comes back as the Double 10.0 rather than an
     * Integer.
     */
    public Object getChat_widget_position() {
        return chat_widget_position;
    }

    /**
     * Boolean getters join the is prefix to the raw field name, which doubles it here because the
     * field already starts with is_.
     */
    public boolean isIs_crm_update() {
        return is_crm_update;
    }

    public String getText_area_color() {
        return text_area_color;
    }

    public String getWallpaper_image_url() {
        return wallpaper_image_url;
    }

    public String getBot_bubble_color() {
        return bot_bubble_color;
    }

    public String getChat_bubble_color() {
        return chat_bubble_color;
    }

    public String getChat_bubble_text_color() {
        return chat_bubble_text_color;
    }

    public String getBot_avatar_image_url() {
        return bot_avatar_image_url;
    }

    public String getBot_name() {
        return bot_name;
    }

    public String getWeb_menu() {
        return web_menu;
    }

    public String getButton_selector_color() {
        return button_selector_color;
    }

    public String getTheme_font() {
        return theme_font;
    }

    public String getFont_weight() {
        return font_weight;
    }

    public String getHeader_color() {
        return header_color;
    }

    public String getHeader_alignment() {
        return header_alignment;
    }

    public String getHeader_text_color() {
        return header_text_color;
    }

    public String getHeader_description() {
        return header_description;
    }

    public String getBackground_option() {
        return background_option;
    }

    public String getMid_stop_color() {
        return mid_stop_color;
    }

    public String getTop_stop_color() {
        return top_stop_color;
    }

    public String getBottom_stop_color() {
        return bottom_stop_color;
    }

    public String getBackground_transparency() {
        return background_transparency;
    }

    public String getChat_header_icon_url() {
        return chat_header_icon_url;
    }

    public String getInput_area_suggestion_text() {
        return input_area_suggestion_text;
    }

    @Override
    public String toString() {
        // Wraps String fields in single quotes but prints booleans and the Object field bare, so a
        // null string shows as 'null' and a null position as null.
        return "GetBrandingResponseModel{" +
                "website_url='" + website_url + '\'' +
                ", web_avatar_enabled=" + web_avatar_enabled +
                ", icon_url='" + icon_url + '\'' +
                ", refresh_chat=" + refresh_chat +
                ", theme_color='" + theme_color + '\'' +
                ", chat_widget_position=" + chat_widget_position +
                ", is_crm_update=" + is_crm_update +
                ", remove_branding=" + remove_branding +
                ", text_area_color='" + text_area_color + '\'' +
                ", wallpaper_image_url='" + wallpaper_image_url + '\'' +
                ", bot_bubble_color='" + bot_bubble_color + '\'' +
                ", chat_bubble_color='" + chat_bubble_color + '\'' +
                ", bot_avatar_image_url='" + bot_avatar_image_url + '\'' +
                ", bot_name='" + bot_name + '\'' +
                ", web_menu='" + web_menu + '\'' +
                ", block_send_message_with_options=" + block_send_message_with_options +
                ", button_selector_color='" + button_selector_color + '\'' +
                ", theme_font='" + theme_font + '\'' +
                ", font_weight='" + font_weight + '\'' +
                ", chat_bubble_text_color='" + chat_bubble_text_color + '\'' +
                ", header_color='" + header_color + '\'' +
                ", header_alignment='" + header_alignment + '\'' +
                ", header_text_color='" + header_text_color + '\'' +
                ", header_description='" + header_description + '\'' +
                ", background_option='" + background_option + '\'' +
                ", mid_stop_color='" + mid_stop_color + '\'' +
                ", top_stop_color='" + top_stop_color + '\'' +
                ", bottom_stop_color='" + bottom_stop_color + '\'' +
                ", background_transparency='" + background_transparency + '\'' +
                ", chat_header_icon_url='" + chat_header_icon_url + '\'' +
                ", input_area_suggestion_text='" + input_area_suggestion_text + '\'' +
                ", isVoiceEnabled=" + isVoiceEnabled +
                '}';
    }
}
