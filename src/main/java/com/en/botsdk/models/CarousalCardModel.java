/*
 * Gson model of one carousel card: image URL and aspect ratio, top and bottom gradient colors,
 * title, subtitle, text, a default action and a list of buttons. Each field maps to a snake_case
 * JSON key through @SerializedName, and plain getters and setters expose them.
 */
package com.en.botsdk.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one card; Serializable, as its buttons are, so CarouselData can write the cards
 * to a Parcel with writeList.
 */
public class CarousalCardModel implements Serializable {

    /**
     * Because the card is written with Java serialization, every field type must itself be
     * Serializable; adding a field whose type is not Serializable would make the write fail.
     */
    @SerializedName("image_aspect_ratio")
    @Expose
    private String imageAspectRatio;
    /**
     * Starts null and stays null when the JSON has no buttons key, so callers of getButtons must
     * allow for null as well as an empty list.
     */
    @SerializedName("buttons")
    @Expose
    private List<CarouselButton> buttons = null;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * The gradient colors and aspect ratio are kept as raw strings; nothing here parses or checks
     * them.
     */
    @SerializedName("gradient_bottom_color")
    @Expose
    private String gradientBottomColor;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("gradient_top_color")
    @Expose
    private String gradientTopColor;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("default_action")
    @Expose
    private String defaultAction;

    public String getImageAspectRatio() {
        return imageAspectRatio;
    }

    public void setImageAspectRatio(String imageAspectRatio) {
        this.imageAspectRatio = imageAspectRatio;
    }

    /**
     * Returns the held list itself, so changes made through it alter this card.
     */
    public List<CarouselButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<CarouselButton> buttons) {
        this.buttons = buttons;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGradientBottomColor() {
        return gradientBottomColor;
    }

    public void setGradientBottomColor(String gradientBottomColor) {
        this.gradientBottomColor = gradientBottomColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getGradientTopColor() {
        return gradientTopColor;
    }

    public void setGradientTopColor(String gradientTopColor) {
        this.gradientTopColor = gradientTopColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(String defaultAction) {
        this.defaultAction = defaultAction;
    }

}
