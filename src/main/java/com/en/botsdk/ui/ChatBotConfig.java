/*
 * Holds one shared chat bot configuration: host keys and the activity, the user id, URLs, fonts
 * and branding values that the chat screens read. The full init stores the arguments, opens the
 * user id preferences and settles the user id. Branding comes from up to three sources. Most
 * getters check the fetched branding model first, then a successful put response (status code
 * 1000), then values cached by restoreBranding, then a fixed default. saveBranding writes the
 * resolved values back to preferences so that a later restoreBranding can act as the fallback
 * before any model is set.
 */
package com.en.botsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.en.botsdk.Constants.LanguageAlignment;
import com.en.botsdk.R;
import com.en.botsdk.utils.UiUtils;
import com.en.botsdk.models.CallToActionsItem;
import com.en.botsdk.models.GetBackgroundOption;
import com.en.botsdk.models.WebMenu;
import com.en.botsdk.webservice.model.GetBrandingResponseModel;
import com.en.botsdk.webservice.model.PutBrandingResponseModel;
import com.google.gson.Gson;

import java.util.List;

public class ChatBotConfig {

    /**
     * Created on the first getInstance call, so every caller shares the fields below.
     */
    private static ChatBotConfig instance;
    /**
     * Stays true until init finds a user id already in memory or in preferences; clearCache sets
     * it back to true.
     */
    private boolean newUser = true;


    private String botKey;
    /**
     * Defaults to an empty string rather than null, so getExtraData returns "" until setExtraData
     * is called.
     */
    private String extraData = "";
    private String baseUrl;
    private String uploadUrl = "https://upload.botsdk.example/v1.0/customer/attachment";
    private String botName;
    /**
     * Bot name read from preferences by restoreBranding; getBotName uses it only after the init
     * name and the branding model.
     */
    private String storedBotName;
    private String userId;
    private String brandingKey;
    private int historyLimit;
    private boolean enableLocalHistory = true;
    private boolean autoOpen = true;
    private boolean voiceEnabled;
    private SharedPreferences userPrefs;
    /**
     * Branding fetched from the server; when set, it takes precedence over the put response and
     * the cached branded values.
     */
    private GetBrandingResponseModel brandingModel;
    /**
     * Only used when its status code is 1000; otherwise the getters skip it.
     */
    private PutBrandingResponseModel putBrandingModel;
    private Activity hostActivity;
    /**
     * Set only by the full init, which copies the activity into it; launchBot and
     * getInputSuggestionText depend on it.
     */
    private Context context;
    /**
     * These branded and cached fields stay null or false until restoreBranding fills them from
     * preferences.
     */
    private String brandedPlatform = null;
    private String brandedThemeColor=null;
    private String brandedIconUrl = null;
    private String brandedWebsiteUrl = null;
    private boolean brandedAvatarEnabled;
    private boolean refreshChat;
    private int themeId;
    private LanguageAlignment languageAlignment;
    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;
    private String chatSelectorColor = null;
    private Object dataAttributes;
    private boolean blockInputWithOptions;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ChatBotConfig getInstance() {
        if (instance == null) {
            instance = new ChatBotConfig();
        }
        return instance;
    }

    /**
     * The full init runs this first, because it sets context and the lines that follow open
     * preferences through context. The base URL is always resolved from "p", which no case
     * matches, so it gets the default host.
     */
    private void applyConfig(ChatBotConfig chatBotConfig, String botName, String botKey, boolean
            enableLocalHistory, String brandingId, int themeId, Activity
                                     activity) {
        chatBotConfig.botKey = botKey;
        chatBotConfig.botName = botName;
        chatBotConfig.hostActivity = activity;
        chatBotConfig.context=activity;
        chatBotConfig.baseUrl = resolveBaseUrl("p");
        chatBotConfig.enableLocalHistory = enableLocalHistory;
        chatBotConfig.brandingKey = brandingId;
        chatBotConfig.themeId = themeId;
    }

    /**
     * Maps a short environment code to a base URL. Any code not listed, including null-free
     * unknown values, falls through to the default host.
     */
    private String resolveBaseUrl(String env) {
        String resolvedBaseUrl;
        switch (env) {
            case "l":
                resolvedBaseUrl = "http://localhost:5010";
                break;
            case "qa":
                resolvedBaseUrl = "https://qa.blueharbor.example";
                break;
            case "d":
                resolvedBaseUrl = "https://dev.blueharbor.example";
                break;
            case "fd":
                resolvedBaseUrl = "https://devbot.redfield.example";
                break;
            case "fp":
                resolvedBaseUrl = "https://bot.redfield.example";
                break;
            default:
                resolvedBaseUrl = "https://app.blueharbor.example";
                break;
        }
        return resolvedBaseUrl;
    }

    private void setLanguageAlignment(LanguageAlignment languageAlignment) {
        this.languageAlignment = languageAlignment;
    }

    private void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    private void setHistoryLimit(int historyLimit) {
        this.historyLimit = historyLimit;
    }

    private String getBrandingKey() {
         return brandingKey;
    }

    /**
     * True only when a put response exists, has a status with code 1000, and carries a non-empty
     * theme color value; any other case gives false.
     */
    private boolean hasThemeColor(){
        if (putBrandingModel != null && putBrandingModel.getStatus() != null && putBrandingModel.getStatus().getCode() == 1000) {
            if(!TextUtils.isEmpty(putBrandingModel.getResponseObject().getThemeColor().getValue()))
                return true;
            else
                return false;
        } else {
          return false;
        }
    }

    /**
     * Same test as hasThemeColor but for the icon URL, and it also checks that the icon URL object
     * itself is non-null before reading its value.
     */
    private boolean hasIconUrl(){
        return putBrandingModel != null && putBrandingModel.getStatus() != null && putBrandingModel.getStatus().getCode() == 1000
                && putBrandingModel.getResponseObject().getIconUrl() != null
                && !TextUtils.isEmpty(putBrandingModel.getResponseObject().getIconUrl().getValue());
    }

    private boolean hasWebsiteUrl(){
        if (putBrandingModel != null && putBrandingModel.getStatus() != null && putBrandingModel.getStatus().getCode() == 1000) {
            if(!TextUtils.isEmpty(putBrandingModel.getResponseObject().getWebsiteUrl().getValue()))
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Order matters. applyConfig sets context, then userPrefs is opened, and only after that can
     * getUserId and saveUserId read and write the stored id.
     */
    public void init(String botKey,
                     String botName,
                     boolean enableLocalHistory,
                     String brandingId,
                     Activity activity,
                     String userId,
                     int historyLimit,
                     boolean launchImmediately,
                     LanguageAlignment languageAlignment,
                     Typeface primaryTypeface,
                     Typeface secondaryTypeface,
                     int themeId) {

        applyConfig(this, botName, botKey, enableLocalHistory, brandingId, themeId, activity);


        userPrefs = context.getSharedPreferences("user_id", Context.MODE_PRIVATE);

        // getUserId checks memory first and then preferences, so null here means no id was ever
        // saved, or it was cleared.
        if (getUserId() == null) {

            String uu_id;
            //If no user id is given by the host app, one is generated.
            if (userId == null) {
                // For example, botKey "abc" with no host id gives "abc_" followed by a generated
                // id, and with host id "42" it gives "abc_42".
                uu_id = botKey + "_" + UiUtils.generateId();

            } else {
                uu_id = botKey + "_" + userId;
            }

            saveUserId(uu_id);

        } else {
            // A stored id that starts with "user_" is kept as is. Any other stored id is replaced
            // by botKey_userId, but only when the host passed a userId.
            if(!getUserId().startsWith("user_")){
                if(userId != null)
                saveUserId(botKey + "_" + userId);
            }
            newUser = false;
        }

        //set language alignment
        setLanguageAlignment(languageAlignment);
        //set voice enabled/disabled
        setVoiceEnabled(launchImmediately);

        setHistoryLimit(historyLimit);

        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
    }



    /**
     * Writes to the shared singleton, so getDataAttributes sees the value when it is called on
     * that same instance.
     */
    public void setDataAttributes(Object dataAttributes) {
        instance.dataAttributes=dataAttributes;
    }

    public Object getDataAttributes() {
        return dataAttributes;
    }

    /**
     * Does nothing when either hostActivity or context is null. For example, if only the lighter
     * init has run and no full init came before it, context is null and no screen opens.
     */
    public void launchBot(){

        if(hostActivity != null && context !=null){
            Intent expandBotIntent = new Intent(context, ChatActivity.class);
            hostActivity.startActivity(expandBotIntent);
        }

    }
    /**
     * Same checks as launchBot(); the chat screen's result comes back to the host activity under
     * this requestCode.
     */
    public void launchBot(int requestCode){

        if(hostActivity != null && context !=null){
            Intent expandBotIntent = new Intent(context, ChatActivity.class);
            hostActivity.startActivityForResult(expandBotIntent,requestCode);
        }

    }

    /**
     * Lighter overload. It does not set context or resolve a base URL, and it fixes the history
     * limit at 50.
     */
    public void init(String botKey,
                     String botName,
                     boolean enableLocalHistory,
                     String brandingId,
                     Activity activity,
                     String userId) {

        this.botKey = botKey;
        this.botName = botName;
        this.hostActivity = activity;

        // The id is saved exactly as given, with no botKey prefix. A null or empty id is only kept
        // in memory and is not written to preferences.
        instance.enableLocalHistory = enableLocalHistory;
        instance.brandingKey = brandingId;
        // saveUserId writes to userPrefs, so it is opened here too.
        instance.userPrefs = activity.getSharedPreferences("user_id", Context.MODE_PRIVATE);
        instance.saveUserId(userId);
        instance.setHistoryLimit(50);


    }


    /**
     * Fills the fallback fields that the getters use while no branding model or put response is
     * set. BOT_NAME, REFRESH_CHAT and CHAT_SELECTOR_COLOR are not among the keys saveBranding
     * writes.
     */
    public void restoreBranding(Context context){
        SharedPreferences prefs = context.getSharedPreferences("BRANDING_ELEMENT_PREF", Context.MODE_PRIVATE);
        if(prefs != null){
            storedBotName = prefs.getString("BOT_NAME", null);
            brandedPlatform = prefs.getString("BRANDED_PLATFORM_NAME", null);
            brandedThemeColor = prefs.getString("BRANDED_THEME_COLOR", null);
            brandedAvatarEnabled = prefs.getBoolean("BRANDED_AVATAR_ENABLED", false);
            brandedIconUrl = prefs.getString("BRANDED_ICON_URL", null);
            brandedWebsiteUrl = prefs.getString("BRANDING_WEBSITE_URL", null);
            refreshChat = prefs.getBoolean("REFRESH_CHAT",false);
            blockInputWithOptions = prefs.getBoolean("BLOCK_INPUT_WITH_OPTIONS",false);
            chatSelectorColor = prefs.getString("CHAT_SELECTOR_COLOR",null);
        }
    }
    /**
     * Each value goes through its getter, so the live models win over cached values. With no
     * models set, it writes back the cached values or the defaults. apply writes to disk
     * asynchronously.
     */
    public void saveBranding(Context context){
        SharedPreferences prefs = context.getSharedPreferences("BRANDING_ELEMENT_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BRANDED_PLATFORM_NAME", getPlatformName());
        editor.putString("BRANDED_THEME_COLOR", getThemeColor());
        editor.putBoolean("BRANDED_AVATAR_ENABLED", isBrandedAvatarEnabled());
        editor.putString("BRANDED_ICON_URL", getIconUrl());
        editor.putBoolean("REMOVE_BRNADING_LABEL",isRemoveBranding());
        editor.putString("BRANDING_WEBSITE_URL",getWebsiteUrl());
        editor.putBoolean("BLOCK_INPUT_WITH_OPTIONS",isBlockInputWithOptions());
        editor.apply();
    }

    /**
     * The font name is lowercased, so "Arial" becomes "arial". It falls back to "helvetica" when
     * there is no model or the font is empty.
     */
    public String getThemeFont() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getTheme_font())) ?
                brandingModel.getTheme_font().toLowerCase() : "helvetica";
    }

    public String getFontWeight() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getFont_weight())) ?
                brandingModel.getFont_weight() : "regular";
    }

    /**
     * Uses the model's selector color first, then the cached chat selector color. An empty or
     * missing value gives null.
     */
    public String getButtonSelectorColor() {
        if (brandingModel != null && !TextUtils.isEmpty(brandingModel.getButton_selector_color())) {
            return brandingModel.getButton_selector_color();
        } else
            return !TextUtils.isEmpty(chatSelectorColor) ? chatSelectorColor :null;
    }

    /**
     * Parses the model's web menu JSON into a WebMenu with Gson. Any parse exception is logged and
     * gives null, and so do a missing model and an empty menu.
     */
    public List<CallToActionsItem> getCallToActions() {
        List <CallToActionsItem> value=null;
        if(brandingModel != null && !TextUtils.isEmpty(brandingModel.getWeb_menu())){
            try {
                WebMenu obj = new Gson().fromJson(brandingModel.getWeb_menu(), WebMenu.class);
                value = obj.getCallToActions();
            }
            catch (Exception e){
                Log.e("ContentValues", "Parsing exception in getWebsiteMenu " + e.getMessage());
            }

        }
        return value;
    }

    public String getHeaderColor() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getHeader_color())) ?
                brandingModel.getHeader_color() : null;
    }

    public LanguageAlignment getLanguageAlignment() {
        return languageAlignment;
    }

    /**
     * Always returns a non-null option. A URL is set only for "IMAGE" with a non-empty wallpaper
     * URL. A gradient is set only for "GRADIENT" when all three stop colors are non-empty. For
     * example, a missing mid color leaves the option empty. Any other value also leaves it empty.
     */
    public GetBackgroundOption getBackgroundOption() {
        GetBackgroundOption backgroundOption = new GetBackgroundOption();
        if (brandingModel != null && !TextUtils.isEmpty(brandingModel.getBackground_option())) {
            switch (brandingModel.getBackground_option()) {
                case "IMAGE": {
                    if (brandingModel != null && !TextUtils.isEmpty(brandingModel.getWallpaper_image_url()))
                        backgroundOption.setUrl(brandingModel.getWallpaper_image_url());
                    break;
                }
                case "GRADIENT": {
                    if (!TextUtils.isEmpty(brandingModel.getTop_stop_color()) &&
                            !TextUtils.isEmpty(brandingModel.getMid_stop_color()) &&
                            !TextUtils.isEmpty(brandingModel.getBottom_stop_color())) {

                        backgroundOption.setGradient(UiUtils.createGradientDrawable(brandingModel.getTop_stop_color(),
                                brandingModel.getMid_stop_color(),
                                brandingModel.getBottom_stop_color()));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return backgroundOption;
    }

    /**
     * Parses the string with Float.valueOf, so "0.8" gives 0.8f, and a non-numeric string throws
     * NumberFormatException. With no value it gives 0.50f.
     */
    public float getBackgroundTransparency() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getBackground_transparency())) ?
                Float.valueOf(brandingModel.getBackground_transparency()) : 0.50f;
    }

    public String getHeaderTextColor() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getHeader_text_color())) ?
                brandingModel.getHeader_text_color() : null;
    }

    public String getHeaderDescription() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getHeader_description())) ?
                brandingModel.getHeader_description() : null;
    }

    public String getHeaderAlignment() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getHeader_alignment())) ?
                brandingModel.getHeader_alignment().toLowerCase() : null;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    /**
     * While a model is set, its flag is used even when it is false; the cached preference is read
     * only when there is no model.
     */
    public boolean isBlockInputWithOptions(){
        if(brandingModel!=null){
            return brandingModel.isBlock_send_message_with_options();
        }else{

            return blockInputWithOptions;
        }
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public String getBotKey() {
        return botKey;
    }



    public boolean isNewUser() {
        return newUser;
    }

    public boolean isLocalHistoryEnabled() {
        return enableLocalHistory;
    }

    public void setLocalHistoryEnabled(boolean enableLocalHistory) {
        this.enableLocalHistory = enableLocalHistory;
    }

    /**
     * Returns null when nothing is in memory and userPrefs has not been opened yet.
     */
    public String getUserId() {
        if (userId != null) return userId;
        return userPrefs != null ? userPrefs.getString("userId",null):null;
    }

    /**
     * The in-memory id is replaced even by null. A non-empty id also needs userPrefs to be opened
     * first, because it is written there.
     */
    public void saveUserId(String userId) {
        this.userId = userId;
        if(userId != null && !userId.equals("")){
            SharedPreferences.Editor editor = userPrefs.edit();
            editor.putString("userId", userId);
            editor.apply();
        }
    }


    public int getHistoryLimit() {
        return historyLimit;
    }


    /**
     * Precedence: the name passed to init, then the model's bot name, then the stored name, then
     * the fixed default.
     */
    public String getBotName() {
        if(!TextUtils.isEmpty(botName))
            return botName;
        if(brandingModel!= null && !TextUtils.isEmpty(brandingModel.getBot_name()))
            return brandingModel.getBot_name();
        if(!TextUtils.isEmpty(storedBotName))
            return storedBotName;
        return "Blueharbor Bot";
    }


    /**
     * An empty or null base URL gives the same host as resolveBaseUrl's default case.
     */
    public String getBaseUrl() {
        return (TextUtils.isEmpty(baseUrl)) ? "https://app.blueharbor.example" : baseUrl;
    }

    /**
     * Points the socket and both branding URLs at another server; call it after init, which
     * resets the base URL.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * For example, botKey "abc" gives the base URL followed by "/web/webchat_parameters/abc".
     */
    public String getWebchatParametersUrl() {
        return getBaseUrl() + "/web/webchat_parameters/" + botKey;
    }

    /**
     * Returns null while there is no branding key; otherwise the key is placed between
     * "/branding/key/" and "/element" under the base URL.
     */
    public String getBrandingElementUrl() {
        if (TextUtils.isEmpty(getBrandingKey())) {
            return null;
        }
        return String.format("%s/api/natasha/v1.0/branding/key/%s/element", getBaseUrl(), getBrandingKey());
    }

    public void setBrandingModel(GetBrandingResponseModel brandingModel) {
        this.brandingModel = brandingModel;
    }

    public void setPutBrandingModel(PutBrandingResponseModel putBrandingModel) {
        this.putBrandingModel = putBrandingModel;
    }

    /**
     * Precedence: the fetched model, then a successful put response, then the cached branded
     * color, otherwise null.
     */
    public String getThemeColor() {
        if(brandingModel != null && !TextUtils.isEmpty(brandingModel.getTheme_color())){
           return brandingModel.getTheme_color() ;
        }
        else
            if(hasThemeColor()) return putBrandingModel.getResponseObject().getThemeColor().getValue();
            else
            return !TextUtils.isEmpty(brandedThemeColor) ? brandedThemeColor:null;
    }

    public String getBotAvatarImageUrl() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getBot_avatar_image_url())) ?
                brandingModel.getBot_avatar_image_url() : null;
    }


    /**
     * Falls back to the cached branded theme color without checking whether it is empty, so it can
     * return null or "".
     */
    public String getChatBubbleColor() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getChat_bubble_color())) ?
                brandingModel.getChat_bubble_color() : brandedThemeColor;
    }

    public String getChatBubbleTextColor() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getChat_bubble_text_color())) ?
                brandingModel.getChat_bubble_text_color() : "#ffffff";  // The default color code white.

    }

    public String getTextAreaColor() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getText_area_color())) ?
                brandingModel.getText_area_color() : null;

    }

    public String getDefaultBackgroundColor() {
        return "#F6F6F6";
    }


    /**
     * Same precedence as getThemeColor, but the last fallback is a fixed site URL instead of null.
     */
    public String getWebsiteUrl() {
        if(brandingModel != null && !TextUtils.isEmpty(brandingModel.getWebsite_url())){
            return brandingModel.getWebsite_url();
        }else
        if(hasWebsiteUrl()) return putBrandingModel.getResponseObject().getWebsiteUrl().getValue();
        else
        return !TextUtils.isEmpty(brandedWebsiteUrl) ? brandedWebsiteUrl:"http://blueharbor.example";
    }
    public String getIconUrl() {
        if(brandingModel != null && !TextUtils.isEmpty(brandingModel.getIcon_url())){
            return brandingModel.getIcon_url();
        }else
        if(hasIconUrl()) return putBrandingModel.getResponseObject().getIconUrl().getValue();
        else
            return !TextUtils.isEmpty(brandedIconUrl) ? brandedIconUrl:null;
    }

    public String getChatHeaderIconUrl() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getChat_header_icon_url())) ?
                brandingModel.getChat_header_icon_url() : null;

    }


    public int getThemeId() {
        return themeId;
    }

    /**
     * Without model text, this reads a string resource through context, so it needs the full init
     * to have set context.
     */
    public String getInputSuggestionText() {
        return (brandingModel != null && !TextUtils.isEmpty(brandingModel.getInput_area_suggestion_text())) ?
                brandingModel.getInput_area_suggestion_text() :
                context.getResources().getString(R.string.enter_message);
    }

    /**
     * False whenever no branding model is set.
     */
    boolean checkVoiceEnabled() {
        return brandingModel != null && brandingModel.isVoiceEnabled();
    }

    public boolean isBrandedAvatarEnabled() {
        if(brandingModel != null ) return brandingModel.isWeb_avatar_enabled();
        else
        return brandedAvatarEnabled;
    }

    /**
     * Defaults to true with no model, so saveBranding stores true for the removal label in that
     * case.
     */
    public boolean isRemoveBranding() {
        if(brandingModel != null) return brandingModel.isRemove_branding();
        else
            return true;
    }

    public boolean isRefreshChat() {
        if (brandingModel != null) return brandingModel.isRefresh_chat();
        else
        return refreshChat;
    }
    /**
     * A put response with code 1000 gives its platform name. A put response with any other code,
     * or with no status, gives the fixed default. With no put response, the cached platform name
     * is used if it is non-empty, and otherwise the default.
     */
    public String getPlatformName(){
        if(putBrandingModel != null) {
            if (putBrandingModel.getStatus() != null && putBrandingModel.getStatus().getCode() == 1000) {
                return putBrandingModel.getResponseObject().getPlatformName().getValue();
            }
        }else
            return !TextUtils.isEmpty(brandedPlatform) ? brandedPlatform:"Blueharbor";
        return "Blueharbor";
    }


    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String data) {
        extraData = data;
    }

    /**
     * commit is synchronous, so the clears are on disk before this returns. userPrefs is left
     * pointing at the user id file. The id held in memory goes too, so the next init makes a new
     * one for a new user.
     */
    @SuppressLint("ApplySharedPref")
    public void clearCache(Context context){
        // A null context skips everything, so the in-memory id and the newUser flag stay as they
        // were.
        if(context != null) {
            userId = null;
            newUser = true;
            userPrefs = context.getSharedPreferences("user_id", Context.MODE_PRIVATE);
            userPrefs.edit().clear().commit();
            userPrefs = context.getSharedPreferences("ChatHistory", Context.MODE_PRIVATE);
            userPrefs.edit().clear().commit();
            userPrefs = context.getSharedPreferences("BRANDING_ELEMENT_PREF", Context.MODE_PRIVATE);
            userPrefs.edit().clear().commit();
            userPrefs = context.getSharedPreferences("user_id", Context.MODE_PRIVATE);
        }

    }


    public Context getContext(){
        return context;
    }

}
