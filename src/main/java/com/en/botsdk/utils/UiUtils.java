package com.en.botsdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.en.botsdk.Constants.LanguageAlignment;
import com.en.botsdk.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the chat screens: ids, colours, sizes, fonts and model conversion.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Top to bottom gradient through the three stops.
     */
    public static Drawable createGradientDrawable(String top, String mid, String bottom) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{parseColorSafe(top), parseColorSafe(mid), parseColorSafe(bottom)});
    }

    /**
     * Writes the model to JSON and reads it back as the given type; a shape that does not fit the
     * type throws JsonSyntaxException.
     */
    public static <T> T modelToObject(Object model, Class<T> type) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(model), type);
    }

    /**
     * A file bubble: the attachment icon takes the place of the first character.
     */
    public static SpannableString buildFileSpannable(Context context, String message) {
        SpannableString spannable = new SpannableString(message);
        if (context != null && message.length() > 0) {
            Drawable icon = context.getResources().getDrawable(R.drawable.ic_attach_file);
            int size = dpToPx(context, 16);
            icon.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Never throws: a missing or malformed colour gives transparent.
     */
    public static int parseColorSafe(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    /**
     * Black on light backgrounds and white on dark ones; black when there is no colour.
     */
    public static int getContrastingTextColor(String background) {
        int color = parseColorSafe(background);
        if (Color.alpha(color) == 0) return Color.BLACK;
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int dpToPx(Context context, int dp) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int dpToPixels(int dp) {
        return dpToPx(null, dp);
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The font asset fonts/&lt;font&gt;_&lt;weight&gt;.ttf; without it, the system family of that
     * name, bold for a bold weight.
     */
    public static Typeface loadFont(Context context, String font, String weight) {
        String family = font == null ? "" : font.toLowerCase(Locale.ROOT);
        String style = weight == null ? "regular" : weight.toLowerCase(Locale.ROOT);
        if (context != null) {
            try {
                return Typeface.createFromAsset(context.getAssets(), "fonts/" + family + "_" + style + ".ttf");
            } catch (RuntimeException e) {
                // no such asset: fall back to the system family
            }
        }
        return Typeface.create(family, style.contains("bold") ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Numeric weight: 600 and above is bold.
     */
    public static Typeface loadFont(Context context, String font, int weight) {
        return loadFont(context, font, weight >= 600 ? "bold" : "regular");
    }

    public static void setTextDirectionForAlignment(TextView view, LanguageAlignment alignment) {
        view.setTextDirection(alignment == LanguageAlignment.RTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }
}
