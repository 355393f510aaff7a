/*
 * Represents one chat entry: a sender, a creation time, a message type string, and the text as
 * either a plain String or a SpannableString. It also has optional payload slots for options,
 * carousel, autocomplete, identity server, web view and image models. Each slot is set and read on
 * its own through its accessors. Nothing in this class checks that the type string matches the
 * slot that is filled, so code that builds and renders messages must keep them consistent.
 */
package com.en.botsdk.ui.models;

import android.text.SpannableString;

import com.en.botsdk.models.BotResponseMessageModel;
import com.en.botsdk.models.BotResponseOptionsModel;
import com.en.botsdk.models.CarouselData;

/**
 * User message data model
 */
public class UserMessage {

    private User mSender;
    private long mDate;
    private String mMessageType;
    private String mMessage;
    /**
     * Marked transient, so Java serialization and Gson's default settings skip it. A message
     * carrying only styled text loses that text when serialized that way.
     */
    private transient SpannableString mSpannableString;
    private ImageMessage mImageMessage;
    /**
     * Options and carousels each exist in two forms: the parcelable UI models here and the botsdk
     * models below, with no link kept between them.
     */
    private OptionsMessage mOptionsMsg;
    private CarouselMessage mCarouselMessage;
    private BotResponseMessageModel botResponseMessageModel;
    private BotResponseOptionsModel botResponseOptionsModel;
    private BotResponseAutoComplete botResponseAutoComplete;
    private IdentityServerMessage identityServerMessage;
    private CarouselData carouselData;
    private BotResponseWebView botResponseWebView;

    /**
     * No args constructor for use in serialization
     *
     */
    public UserMessage() {
    }

    /**
     * Sets only the plain text, leaving the spannable text null; readers should check whichever
     * form the message was built with.
     */
    public UserMessage(User mSender, long mDate, String mMessage, String mMessageType) {
        this.mSender = mSender;
        this.mDate = mDate;
        this.mMessage = mMessage;
        this.mMessageType = mMessageType;
    }

    /**
     * Stores the styled text in place of the plain one, so getMessage returns null for a message
     * built here unless setMessage is called later.
     */
    public UserMessage(User mSender, long mDate, SpannableString mMessage, String mMessageType){
        this.mSender = mSender;
        this.mDate = mDate;
        this.mSpannableString = mMessage;
        this.mMessageType = mMessageType;
    }

    public void setBotResponseMessageModel(BotResponseMessageModel model) {
        this.botResponseMessageModel = model;
    }

    public BotResponseMessageModel getBotResponseMessageModel() {
        return this.botResponseMessageModel;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public SpannableString getSpannableString() {
        return mSpannableString;
    }

    public void setSpannableString(SpannableString mSpannableString) {
        this.mSpannableString = mSpannableString;
    }

    /**
     * Returns the date passed to the constructor or to setDate; the no-args constructor leaves it
     * at zero.
     */
    public long getCreatedAt() {
        return mDate;
    }

    public User getSender() {
        return mSender;
    }

    public void setSender(User mSender) {
        this.mSender = mSender;
    }

    public String getMessageType() {
        return mMessageType;
    }

    public void setMessageType(String mMessageType) {
        this.mMessageType = mMessageType;
    }


    public ImageMessage getImageMessage() {
        return mImageMessage;
    }

    public void setImageMessage(ImageMessage mImageMessage) {
        this.mImageMessage = mImageMessage;
    }

    /**
     * This is the only setter for the time; getCreatedAt reads this value back.
     */
    public void setDate(long mDate) {
        this.mDate = mDate;
    }

    public OptionsMessage getOptionsMsg() {
        return mOptionsMsg;
    }

    public void setOptionsMsg(OptionsMessage mOptionsMsg) {
        this.mOptionsMsg = mOptionsMsg;
    }

    public CarouselMessage getCarouselMessage() {
        return mCarouselMessage;
    }

    public void setCarouselMessage(CarouselMessage mCarouselMessage) {
        this.mCarouselMessage = mCarouselMessage;
    }

    public BotResponseOptionsModel getBotResponseOptionsModel() {
        return botResponseOptionsModel;
    }

    public void setBotResponseOptionsModel(BotResponseOptionsModel botResponseOptionsModel) {
        this.botResponseOptionsModel = botResponseOptionsModel;
    }

    public BotResponseAutoComplete getBotResponseAutoComplete() {
        return botResponseAutoComplete;
    }

    public void setBotResponseAutoComplete(BotResponseAutoComplete botResponseAutoComplete) {
        this.botResponseAutoComplete = botResponseAutoComplete;
    }

    public IdentityServerMessage getIdentityServerMessage() {
        return identityServerMessage;
    }

    public void setIdentityServerMessage(IdentityServerMessage identityServerMessage) {
        this.identityServerMessage = identityServerMessage;
    }

    public CarouselData getCarouselData() {
        return carouselData;
    }

    public void setCarouselData(CarouselData carouselData) {
        this.carouselData = carouselData;
    }

    public BotResponseWebView getBotResponseWebView() {
        return botResponseWebView;
    }

    public void setBotResponseWebView(BotResponseWebView botResponseWebView) {
        this.botResponseWebView = botResponseWebView;
    }
}
