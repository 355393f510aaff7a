/*
 * Maps the data object of a bot response from JSON field by field through Gson annotations. It
 * covers a user id and attribute list, login screen text and flags, error messages, and a key with
 * an autocomplete option list. Beyond getters and setters, its only logic is getErrorMessage,
 * which picks one of the two error strings.
 */
package com.en.botsdk.ui.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data payload of a bot response
 */
public class Data {

    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("attributes")
    @Expose
    private ArrayList<Attribute> attributes = null;
    @SerializedName("base_url")
    @Expose
    private String baseUrl;
    @SerializedName("identification_type")
    @Expose
    private String identificationType;
    /**
     * When a JSON boolean is absent, skipLogin and loginSuccess stay false, since the no-args
     * constructor sets nothing.
     */
    @SerializedName("skip_login")
    @Expose
    private boolean skipLogin;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("login_success")
    @Expose
    private boolean loginSuccess;
    @SerializedName("invalid_param_msg")
    @Expose
    private String invalidParamMessage;
    @SerializedName("login_failed_msg")
    @Expose
    private String loginFailedMessage;
    @SerializedName("key")
    @Expose
    private String key;
    /**
     * Read from the JSON key "value". The field name differs from the key, so renaming the field
     * keeps the mapping, but editing the annotation changes it.
     */
    @SerializedName("value")
    @Expose
    private List<OptionUIModel> autoCompleteList;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<OptionUIModel> getAutoCompleteList(){
        return autoCompleteList;
    }
    public void setAutoCompleteList(List<OptionUIModel> autoCompleteList){
        this.autoCompleteList = autoCompleteList;
    }

    public String getLoginFailedMessage() {
        return loginFailedMessage;
    }

    public void setLoginFailedMessage(String loginFailedMessage) {
        this.loginFailedMessage = loginFailedMessage;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess){
        this.loginSuccess = loginSuccess;
    }

    public String getInvalidParamMessage() {
        return invalidParamMessage;
    }

    public void setInvalidParamMessage(String invalidParamMessage) {
        this.invalidParamMessage = invalidParamMessage;
    }

    /**
     * The invalid-parameter message takes priority. With both set, say invalidParamMessage "bad
     * id" and loginFailedMessage "denied", the result is "bad id". With only loginFailedMessage
     * set it is "denied". With neither set it returns null, so callers must handle a null result.
     */
    public String getErrorMessage(){
        String errorMessage = null;
        if(this.getInvalidParamMessage()!= null){
            errorMessage = this.getInvalidParamMessage();
        }else if(this.getLoginFailedMessage() != null){
            errorMessage = this.getLoginFailedMessage();
        }
        return errorMessage;
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public Data() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself, not a copy; it is null when the response carried no
     * attributes.
     */
    public ArrayList<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<Attribute> attributes) {
        this.attributes = attributes;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getIdentificationType() {
        return identificationType;
    }

    public void setIdentificationType(String identificationType) {
        this.identificationType = identificationType;
    }

    public boolean isSkipLogin() {
        return skipLogin;
    }

    public void setSkipLogin(boolean skipLogin) {
        this.skipLogin = skipLogin;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
