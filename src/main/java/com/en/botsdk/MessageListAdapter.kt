/*
 * Turns a list of chat messages into RecyclerView rows. getItemViewType maps each message's
 * messageType, and for carousels its style layout, to an integer id. onCreateViewHolder inflates a
 * layout and holder for that id, and onBindViewHolder casts the holder back by the same id and
 * calls its bind. Every holder reads colours, fonts and the avatar URL from the companion
 * chatBotConfig, which the adapter's init fills, so an adapter must exist before any bind runs.
 * Bot bubbles change shape and avatar visibility through isPreviousReceived, applyBubbleStyle and
 * applyProfileImage, and carousel holders share scroll state with the nested listener classes
 * through their own fields.
 */
package com.en.botsdk

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.en.botsdk.Constants.LanguageAlignment
import com.en.botsdk.models.CarousalStyleConfigModel
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.ChatWebViewActivity
import com.en.botsdk.ui.PlayVideoActivity
import com.en.botsdk.ui.models.UserMessage
import com.en.botsdk.utils.UiUtils
import com.en.botsdk.utils.hideView
import com.en.botsdk.utils.inflateView
import com.en.botsdk.utils.invisibleView
import com.en.botsdk.utils.loadImageResource
import com.en.botsdk.utils.loadImageUrl
import com.en.botsdk.utils.showView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.extensions.LayoutContainer

/**
 * Reads mMessageList by position only and never changes it, so whoever owns the list must notify
 * the adapter after changing it. buttonClickListener becomes the target for option payloads and is
 * handed on to carousel adapters.
 */
class MessageListAdapter(
    private val context: Context?,
    private val mMessageList: List<UserMessage>,
    buttonClickListener: ButtonClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Adapter-wide gate for option, video and audio taps. It starts false, so those taps do
     * nothing until a caller sets it; web view taps and carousel arrows do not check it.
     */
    var isEnabled: Boolean = false
    /**
     * A var because each CarouselViewHolder and SingleCarouselViewHolder init writes its
     * constructor argument back here. onCreateViewHolder passes this same field in, so the value
     * stays the same.
     */
    private var listener: ButtonClickListener? = buttonClickListener

    /**
     * Gives v a new GradientDrawable background whose shape depends on type, category and text
     * direction. cornerRadii takes four x,y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, and every nonzero radius here is the same 20dp, so only which pair is zero
     * changes the shape. A non-null color is parsed by UiUtils.parseColorSafe and applied as a
     * SRC_IN colour filter; a null color sets no filter.
     */
    private fun applyBubbleStyle(
        v: View,
        type: String?,
        category: String?,
        color: String?
    ) {
        // All four radii hold the same 20dp value; the names only mark which slot of the array
        // each one fills.
        val tl = UiUtils.dpToPixels(20).toFloat()
        val tr = UiUtils.dpToPixels(20).toFloat()
        val bl = UiUtils.dpToPixels(20).toFloat()
        val br = UiUtils.dpToPixels(20).toFloat()

        val gradientDrawable = GradientDrawable()
        if (color != null) {
            gradientDrawable.setColorFilter(
                UiUtils.parseColorSafe(color),
                PorterDuff.Mode.SRC_IN
            )
        }

        // Right-to-left when either the config alignment or the boolean resource says so; with a
        // null context only the config decides.
        val isRtl = chatBotConfig
            .languageAlignment == LanguageAlignment.RTL || context?.resources?.getBoolean(R.bool.is_right_to_left) ?: false
        when {
            // Left-to-right user bubble: the third pair is zero, so only the bottom-right corner
            // is square.
            !isRtl && type == "user" -> {
                gradientDrawable.cornerRadii = floatArrayOf(
                    tl, tr, br, bl,
                    0f, 0f, bl, br
                )
            }

            // Right-to-left user bubble: the last pair is zero, so only the bottom-left corner is
            // square.
            isRtl && type == "user" -> {
                gradientDrawable.cornerRadii = floatArrayOf(
                    tl, tr, br, bl, br, bl, 0f, 0f
                )
            }

            // Bot bubbles. A category other than consecutive or single sets no radii, which leaves
            // a plain rectangle.
            type == "bot" -> when (category) {
                "consecutive" -> {
                    // Consecutive bot bubble: right-to-left squares the top-right and bottom-right
                    // corners, left-to-right squares the top-left and bottom-left corners.
                    if (isRtl)
                        gradientDrawable.cornerRadii = floatArrayOf(
                            tl, tr, 0f, 0f,
                            0f, 0f, bl, br
                        )
                    else
                        gradientDrawable.cornerRadii = floatArrayOf(
                            0f, 0f, br, bl,
                            tr, tl, 0f, 0f
                        )
                }
                "single" -> {
                    // Single bot bubble: one square corner at the bottom, bottom-right for
                    // right-to-left and bottom-left for left-to-right.
                    if (isRtl)
                        gradientDrawable.cornerRadii = floatArrayOf(
                            tl, tr, br, bl,
                            0f, 0f, bl, br
                        )
                    else gradientDrawable.cornerRadii = floatArrayOf(
                        tl, tr, br, bl,
                        bl, br, 0f, 0f
                    )
                }
            }

            else -> {
                // Reached for any type other than user or bot, such as the null type used for
                // option chips. It draws a 2px outline in buttonSelectorColor with every corner
                // rounded.
                gradientDrawable.setStroke(
                    2,
                    UiUtils.parseColorSafe(chatBotConfig.buttonSelectorColor))
                gradientDrawable.cornerRadii = floatArrayOf(
                    tl, tr, br, bl,
                    bl, br, bl, br
                )
            }
        }
        // View.setBackground needs API 16; below that the view keeps whatever background it had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.background = gradientDrawable
        }

    }

    /**
     * For a non-null view there are three outcomes. With an avatar URL and no received text above,
     * the view is shown and loaded. With a URL and a received text above, it turns INVISIBLE and
     * keeps its layout space. With no URL it becomes GONE. The image loaded is
     * chatBotConfig.botAvatarImageUrl, which every caller here also passes as imageProfileUrl.
     */
    private fun applyProfileImage(
        profileImageView: ImageView?,
        imageProfileUrl: String?,
        isPreviousReceived: Boolean
    ) {
        if (profileImageView != null) {
            // A null string and an empty string both count as no URL.
            val hasProfileImageUrl = imageProfileUrl != null && imageProfileUrl.isNotEmpty()
            if (hasProfileImageUrl && !isPreviousReceived) {
                showView(profileImageView)
                loadImageUrl(profileImageView, chatBotConfig.botAvatarImageUrl)
            } else if (hasProfileImageUrl && isPreviousReceived) invisibleView(profileImageView)
            else hideView(profileImageView)
        }
    }

    /**
     * True only when the row directly above is RECEIVED_VIEW_TYPE, the plain text type. Example:
     * text at 4 then image at 5 gives true for 5. Image at 4 then text at 5 gives false, so the
     * text at 5 gets the single bubble and a full avatar. Position 0 always gives false.
     */
    private fun isPreviousReceived(position: Int): Boolean {
        return position != 0 && getItemViewType(position - 1) == RECEIVED_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return mMessageList.size
    }

    // Determines the appropriate ViewType according to the type of the message.
    override fun getItemViewType(position: Int): Int {
        val message = mMessageList[position]
        // A null messageType and any unrecognised string both fall back to the sent text row.
        return if (message.messageType == null) {
            SENT_VIEW_TYPE
        } else when (message.messageType) {
            "SENDER_SPANNABLE_TEXT" -> SENT_SPANNABLE_VIEW_TYPE
            "text" -> RECEIVED_VIEW_TYPE
            "image" -> IMAGE_VIEW_TYPE
            "video" -> VIDEO_VIEW_TYPE
            "options" -> OPTIONS_VIEW_TYPE
            "audio" -> AUDIO_VIEW_TYPE
            "CAROUSEL" -> {
                // Carousel choice: layout continuous_scroll gives 6, show_one gives 7 and any
                // other layout gives 0. Missing carousel data or style gives 8. Types 6 and 8
                // share CarouselViewHolder, while 0 has no holder of its own and ends up in the
                // typing indicator branches below.
                if (message.carouselData != null) {
                    val carouselData = message.carouselData
                    if (carouselData.carouselStyleConfig != null) {
                        val carouselStyle = carouselData.carouselStyleConfig
                        if (carouselStyle.getLayout() == "continuous_scroll") CAROUSEL_CONTINUOUS_SCROLL
                        else if (carouselStyle.getLayout() == "show_one") CAROUSEL_SHOW_ONE
                        else CAROUSEL_OTHER_LAYOUT_VIEW_TYPE
                    } else CAROUSEL_VIEW_TYPE
                } else CAROUSEL_VIEW_TYPE
            }
            "typing_indicator" -> TYPING_INDICATOR_VIEW_TYPE
            "WEB_VIEW" -> WEB_VIEW_VIEW_TYPE
            else -> SENT_VIEW_TYPE
        }
    }

    // Inflates the appropriate layout according to the ViewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        // Each id from getItemViewType needs a branch here that builds the holder class
        // onBindViewHolder casts to for the same id. Ids without a branch,
        // CAROUSEL_OTHER_LAYOUT_VIEW_TYPE among them, get a typing indicator row.
        return when (viewType) {
            SENT_VIEW_TYPE -> {
                val sentViewLayout = R.layout.engati_message_sent
                view = inflateView(parent, sentViewLayout, false)
                SentTextViewHolder(view)
            }

            // The spannable row reuses the sent-message layout; only the holder class differs.
            SENT_SPANNABLE_VIEW_TYPE -> {
                val sentSpannableLayout = R.layout.engati_message_sent
                view = inflateView(parent, sentSpannableLayout, false)
                SentSpannableViewHolder(view)
            }

            RECEIVED_VIEW_TYPE -> {
                val receivedViewLayout = R.layout.engati_message_received
                view = inflateView(parent, receivedViewLayout, false)
                ReceivedTextViewHolder(view)
            }

            IMAGE_VIEW_TYPE -> {
                val imageMessageLayout = R.layout.engati_bot_response_image_message_layout
                view = inflateView(parent, imageMessageLayout, false)
                ImageViewHolder(view)
            }

            VIDEO_VIEW_TYPE -> {
                val videoMessageLayout = R.layout.engati_bot_response_video_message_layout
                view = inflateView(parent, videoMessageLayout, false)
                VideoViewHolder(view)
            }

            OPTIONS_VIEW_TYPE -> {
                val optionsMessageLayout = R.layout.engati_bot_response_option_message_layout
                view = inflateView(parent, optionsMessageLayout, false)
                OptionsViewHolder(view)
            }

            // All three carousel kinds inflate the same layout. The holder class decides whether
            // cards snap one at a time.
            CAROUSEL_SHOW_ONE -> {
                val carouselShowOne = R.layout.engati_bot_response_carousel_message_layout
                view = inflateView(parent, carouselShowOne, false)
                // The adapter's own listener goes to the holder, and the holder's init writes it
                // back into that same field.
                SingleCarouselViewHolder(view, listener)
            }

            CAROUSEL_VIEW_TYPE,
            CAROUSEL_CONTINUOUS_SCROLL -> {
                val carouselMessageLayout = R.layout.engati_bot_response_carousel_message_layout
                view = inflateView(parent, carouselMessageLayout, false)
                CarouselViewHolder(view, listener)
            }

            WEB_VIEW_VIEW_TYPE -> {
                val botResponseLayout = R.layout.engati_bot_response_web_view
                // Uses the default attachToRoot of false, like the other branches.
                view = inflateView(parent, botResponseLayout)
                WebViewViewHolder(view)
            }

            AUDIO_VIEW_TYPE -> {
                val audioMessageLayout = R.layout.engati_bot_response_audio_message
                view = inflateView(parent, audioMessageLayout, false)
                AudioViewHolder(view)
            }

            TYPING_INDICATOR_VIEW_TYPE -> {
                val typingIndicator = R.layout.engati_bot_respone_typing_indicator
                view = inflateView(parent, typingIndicator, false)
                TypingIndicatorViewHolder(view)
            }

            else -> {
                // Also reached by CAROUSEL_OTHER_LAYOUT_VIEW_TYPE. The else branch in
                // onBindViewHolder relies on this when it casts to TypingIndicatorViewHolder.
                val typingIndicator = R.layout.engati_bot_respone_typing_indicator
                view = inflateView(parent, typingIndicator, false)
                TypingIndicatorViewHolder(view)
            }
        }
    }

    // Binds the data with the ViewHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = mMessageList[position]
        // Dispatches on holder.itemViewType, which RecyclerView sets from getItemViewType, so each
        // cast matches the class built for that id in onCreateViewHolder. A new view type needs
        // matching branches in both methods, or the cast throws ClassCastException.
        when (holder.itemViewType) {
            WEB_VIEW_VIEW_TYPE -> (holder as WebViewViewHolder).bind(message)
            TYPING_INDICATOR_VIEW_TYPE -> (holder as TypingIndicatorViewHolder).bind(message)
            SENT_VIEW_TYPE -> (holder as SentTextViewHolder).bind(message)
            RECEIVED_VIEW_TYPE -> (holder as ReceivedTextViewHolder).bind(message)
            IMAGE_VIEW_TYPE -> (holder as ImageViewHolder).bind(message)
            VIDEO_VIEW_TYPE -> (holder as VideoViewHolder).bind(message)
            OPTIONS_VIEW_TYPE -> (holder as OptionsViewHolder).bind(message)
            CAROUSEL_VIEW_TYPE -> (holder as CarouselViewHolder).bind(message)
            CAROUSEL_CONTINUOUS_SCROLL -> (holder as CarouselViewHolder).bind(message)
            SENT_SPANNABLE_VIEW_TYPE -> (holder as SentSpannableViewHolder).bind(message)
            AUDIO_VIEW_TYPE -> (holder as AudioViewHolder).bind(message)
            CAROUSEL_SHOW_ONE -> (holder as SingleCarouselViewHolder).bind(message)
            else -> (holder as TypingIndicatorViewHolder).bind(message)
        }
    }


    // Subclass of RecyclerView.ViewHolder which represents the view of an individual message in the list for received messages.
    private inner class ReceivedTextViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {


        /**
         * Chooses the consecutive or single bubble from the row above, then sets text, font and
         * sender name. The time view is always hidden.
         */
        fun bind(message: UserMessage) {
            val color = chatBotConfig.defaultBackgroundColor

            // Follows a received text, so no avatar is drawn. INVISIBLE keeps the avatar's space
            // when an avatar URL exists; GONE removes it otherwise.
            if (isPreviousReceived(adapterPosition)) {
                val imageView = containerView.findViewById<ImageView>(R.id.iv_profile_image_message)
                if (chatBotConfig.botAvatarImageUrl != null && chatBotConfig.botAvatarImageUrl.isNotEmpty())
                    invisibleView(imageView) else hideView(imageView)
                applyBubbleStyle(
                    containerView.findViewById<TextView>(R.id.text_message_body),
                    "bot",
                    "consecutive",
                    color
                )
            } else {
                applyBubbleStyle(
                    containerView.findViewById<TextView>(R.id.text_message_body),
                    "bot",
                    "single",
                    color
                )
                // showView undoes any hiding left by an earlier bind of this recycled holder.
                // applyProfileImage may still hide the view when no avatar URL is set.
                val imageView = containerView.findViewById<ImageView>(R.id.iv_profile_image_message)
                showView(imageView)
                applyProfileImage(
                    imageView,
                    chatBotConfig.botAvatarImageUrl,
                    false
                )
            }

            val messageTextView = containerView.findViewById<TextView>(R.id.text_message_body)
            // Text starting with <html>, matched ignoring case, is parsed as HTML, in legacy mode
            // from API 24 and with the one-argument form before that. Anything else, null
            // included, is set as plain text.
            messageTextView.text =
                if (message.message?.startsWith("<html>", true) == true) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        Html.fromHtml(message.message, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(message.message)
                    }

                } else message.message
            messageTextView.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )
            // With a null sender the name view keeps the text it already had.
            val sender = message.sender
            if (sender != null) {
                containerView.findViewById<TextView>(R.id.text_message_name).text = sender.nickname
            }
            hideView(containerView.findViewById<TextView>(R.id.text_message_time))

        }
    }


    // Subclass of RecyclerView.ViewHolder which represents the view of an individual message in the list for sent messages.
    private inner class SentTextViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Sets text, bubble, font, text colour and time for a user message, all styled from
         * chatBotConfig.
         */
        fun bind(message: UserMessage) {

            val textView = containerView.findViewById<TextView>(R.id.sent_text_message_body)
            textView.text = message.message

            // Bubble colour precedence: chatBubbleColor, then themeColor, then white.
            val background = if (!chatBotConfig.chatBubbleColor.isNullOrEmpty()) chatBotConfig.chatBubbleColor
            else if (!chatBotConfig.themeColor.isNullOrEmpty()) chatBotConfig.themeColor
            else null

            // With no configured colour the bubble is white, but the time colour below is still
            // computed from background, which stays null in that case.
            if (!background.isNullOrEmpty()) {
                applyBubbleStyle(textView, "user", "single", background)
            } else {
                applyBubbleStyle(textView, "user", "single", "#ffffff")
            }

            textView.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )

            // Without chatBubbleTextColor the text keeps the colour from the layout.
            if (!chatBotConfig.chatBubbleTextColor.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.sent_text_message_body)
                    .setTextColor(UiUtils.parseColorSafe(chatBotConfig.chatBubbleTextColor))
            }
            val timeView = containerView.findViewById<TextView>(R.id.sent_text_message_time)
            timeView.text = UiUtils.formatTime(message.createdAt)
            timeView.setTextColor(UiUtils.getContrastingTextColor(background))
        }
    }

    /**
     * Uses the same layout as SentTextViewHolder, but shows message.spannableString and also sets
     * the time view's font.
     */
    private inner class SentSpannableViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bind(message: UserMessage) {
            val textView = containerView.findViewById<TextView>(R.id.sent_text_message_body)
            textView.text = message.spannableString
            textView.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )

            val timeView = containerView.findViewById<TextView>(R.id.sent_text_message_time)
            timeView.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )

            val background = if (!chatBotConfig.chatBubbleColor.isNullOrEmpty()) chatBotConfig.chatBubbleColor
            else if (!chatBotConfig.themeColor.isNullOrEmpty()) chatBotConfig.themeColor
            else null
            // A flat colour is set first, and when a colour is configured applyBubbleStyle then
            // replaces it with the rounded drawable. With neither chatBubbleColor nor themeColor,
            // the flat colour from parseColorSafe(null) stays, with no rounded shape and no white
            // fallback.
            containerView.findViewById<TextView>(R.id.sent_text_message_body)
                .setBackgroundColor(UiUtils.parseColorSafe(background))
            if (!background.isNullOrEmpty()) {
                applyBubbleStyle(
                    containerView.findViewById(R.id.sent_text_message_body),
                    "user",
                    "single",
                    background
                )
            }
            if (!chatBotConfig.chatBubbleTextColor.isNullOrEmpty()) {
                containerView.findViewById<TextView>(R.id.sent_text_message_body)
                    .setTextColor(UiUtils.parseColorSafe(chatBotConfig.chatBubbleTextColor))
            }
            val timeTextView = containerView.findViewById<TextView>(R.id.sent_text_message_time)
            timeTextView.text = UiUtils.formatTime(message.createdAt)
            timeTextView.setTextColor(UiUtils.getContrastingTextColor(background))

        }
    }

    // Subclass of RecyclerView.ViewHolder which represents the view of an individual message in the list for image messages received.
    private inner class ImageViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {


        /**
         * When imageMessage is null only a log line is written, and the views keep what an earlier
         * bind put there.
         */
        fun bind(message: UserMessage) {
            val imageMessage = message.imageMessage
            if (imageMessage != null) {
                val url = imageMessage.url
                containerView.findViewById<TextView>(R.id.bot_rsp_image_sender_name).text =
                    message.sender.nickname
                // This avatar call runs for every position, so a received text above makes the
                // avatar INVISIBLE rather than leaving it untouched.
                applyProfileImage(
                    containerView.findViewById(R.id.bot_rsp_image_message_profile),
                    chatBotConfig.botAvatarImageUrl,
                    isPreviousReceived(adapterPosition)
                )

                // A null URL leaves the image view as it was.
                if (url != null) loadImageUrl(containerView.findViewById<ImageView>(R.id.bot_rsp_image_imageview), url)
                val imageMessageTime: TextView =
                    containerView.findViewById(R.id.bot_rsp_image_msg_time)
                imageMessageTime.text = UiUtils.formatTime(message.createdAt)
                // The time colour contrasts with themeColor rather than with a bubble colour.
                imageMessageTime.setTextColor(UiUtils.getContrastingTextColor(chatBotConfig.themeColor))
            } else {
                Log.i(TAG, "Image message is null")
            }
        }
    }

    private inner class VideoViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * The avatar is updated only when the row above is not a received text. Otherwise the view
         * keeps its state from the layout or an earlier bind.
         */
        fun bind(message: UserMessage) {
            val isPreviousReceived = isPreviousReceived(adapterPosition)
            val imageView = containerView.findViewById<ImageView>(R.id.bot_rsp_video_message_profile)
            if (!isPreviousReceived) {
                // Inside this branch the third argument always evaluates to false.
                applyProfileImage(
                    imageView, chatBotConfig.botAvatarImageUrl,
                    isPreviousReceived(adapterPosition)
                )
            }

            val senderName = containerView.findViewById<TextView>(R.id.bot_rsp_video_sender_name)
            // Fonts go only to views that are visible at bind time.
            if (senderName.visibility == View.VISIBLE) senderName.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )

            val time = containerView.findViewById<TextView>(R.id.bot_rsp_video_msg_time)
            if (time.visibility == View.VISIBLE) time.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )
            // Tapping the thumbnail opens PlayVideoActivity with the URL under the key url, and
            // only while isEnabled is true. The listener captures this message and is replaced on
            // each bind.
            containerView.findViewById<ImageView>(R.id.bot_rsp_video_imageview).setOnClickListener {
                if (isEnabled) {
                    val intent = Intent(context, PlayVideoActivity::class.java)
                    intent.putExtra("url", message.imageMessage.url)
                    context?.startActivity(intent)
                }
            }
            // The same imageMessage.url is loaded into the thumbnail through Glide.
            loadImageUrl(
                containerView.findViewById<ImageView>(R.id.bot_rsp_video_imageview),
                message.imageMessage.url
            )
            // The time view is hidden after its font is set, so video rows never show a time.
            hideView(containerView.findViewById<TextView>(R.id.bot_rsp_video_msg_time))
        }
    }

    /**
     * Internal rather than private because PlayAudioClickListener, an internal class, takes it as
     * a constructor parameter, and Kotlin does not let a less visible type appear there.
     */
    internal inner class AudioViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Gives PlayAudioClickListener, a nested class with no outer reference, access to the
         * adapter's context and isEnabled.
         */
        val adapter get() = this@MessageListAdapter

        fun bind(message: UserMessage) {
            val isPreviousReceived = isPreviousReceived(adapterPosition)
            val imageView = containerView.findViewById<ImageView>(R.id.bot_rsp_audio_message_profile)
            if (!isPreviousReceived) {
                applyProfileImage(
                    imageView,
                    chatBotConfig.botAvatarImageUrl,
                    isPreviousReceived(adapterPosition)
                )
            }
            val imageMessage = message.imageMessage
            val audioUrl = imageMessage?.url
            // The name and play button are set only when both imageMessage and its url exist.
            // Otherwise they keep what an earlier bind left, including the click listener.
            if (imageMessage != null && audioUrl != null) {
                containerView.findViewById<TextView>(R.id.audio_name).text =
                    PlayAudioActivity.audioName(context, audioUrl)
                val playButton = containerView.findViewById<ImageButton>(R.id.audio_action_button)
                playButton.setOnClickListener(
                    PlayAudioClickListener(audioUrl, this)
                )
            }
            containerView.findViewById<TextView>(R.id.audio_name).typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )
            // Audio rows always get the consecutive bubble shape, whatever the row above.
            applyBubbleStyle(
                containerView.findViewById(R.id.audio_view),
                "bot",
                "consecutive",
                chatBotConfig.defaultBackgroundColor
            )
        }
    }

    private inner class OptionsViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(message: UserMessage) {
            // Same position rule as received text: after a received text the bubble is consecutive
            // and there is no avatar; otherwise the bubble is single and the avatar shows.
            val isPreviousReceived = isPreviousReceived(adapterPosition)
            if (isPreviousReceived) {
                val optionsImageView =
                    containerView.findViewById<ImageView>(R.id.bot_rsp_options_message_profile)
                if (chatBotConfig.botAvatarImageUrl != null && chatBotConfig.botAvatarImageUrl.isNotEmpty()) {
                    invisibleView(optionsImageView)
                } else {
                    hideView(optionsImageView)
                }
                applyBubbleStyle(
                    containerView.findViewById(R.id.bot_rsp_options_message),
                    "bot",
                    "consecutive",
                    chatBotConfig.defaultBackgroundColor
                )
            } else {
                applyBubbleStyle(
                    containerView.findViewById(R.id.bot_rsp_options_message),
                    "bot",
                    "single",
                    chatBotConfig.defaultBackgroundColor
                )
                val imageView =
                    containerView.findViewById<ImageView>(R.id.bot_rsp_options_message_profile)
                // showView undoes hiding from an earlier bind, and applyProfileImage may hide the
                // view again when no URL is set.
                showView(imageView)
                applyProfileImage(
                    imageView,
                    chatBotConfig.botAvatarImageUrl,
                    false
                )
            }
            containerView.findViewById<TextView>(R.id.bot_rsp_options_message).typeface =
                UiUtils.loadFont(
                    context,
                    chatBotConfig.themeFont,
                    chatBotConfig.fontWeight
                )

            val optionsHolder =
                containerView.findViewById<FlexboxLayout>(R.id.bot_rsp_options_holder)
            // Holders are recycled, so chips from an earlier message have to be removed before new
            // ones are added.
            optionsHolder.removeAllViews()
            val messageOptions = message.optionsMsg
            if (messageOptions != null) {
                // The prompt is always parsed as HTML, unlike received text, which is parsed only
                // when it starts with <html>. A null or empty prompt leaves the old text in place.
                if (!messageOptions.message.isNullOrEmpty()) {
                    containerView.findViewById<TextView>(R.id.bot_rsp_options_message).text =
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            Html.fromHtml(messageOptions.message, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            Html.fromHtml(messageOptions.message)
                        }
                }

                if (messageOptions.options != null) {
                    val options = messageOptions.options
                    if (options != null) {
                        for (x in options.indices) {
                            val option = options[x]
                            // With buttonSelectorColor set, the white outlined background from
                            // createOptionView is replaced by applyBubbleStyle's null-type branch,
                            // an outline in buttonSelectorColor, and the chip text takes that
                            // colour. Without it, the rounded_corner_options drawable is used
                            // instead.
                            val item = createOptionView(option.text)
                            if (chatBotConfig.buttonSelectorColor != null) {
                                applyBubbleStyle(item, null, null, null)
                                item.setTextColor(
                                    UiUtils.parseColorSafe(
                                        chatBotConfig
                                            .buttonSelectorColor
                                    ))
                                item.typeface = UiUtils.loadFont(
                                    context,
                                    chatBotConfig.themeFont,
                                    chatBotConfig.fontWeight
                                )
                            } else item.setBackgroundResource(R.drawable.rounded_corner_options)
                            // Passes the option's text, type and payload to the listener only
                            // while isEnabled is true; a null listener drops the tap.
                            item.setOnClickListener {
                                if (isEnabled) listener?.onPayloadAction(
                                    option.text, option.type,
                                    option.payload
                                )
                            }
                            optionsHolder.addView(item)
                            // The time view is hidden once per chip, but it is shown again after
                            // the loop, so it ends up visible.
                            hideView(containerView.findViewById<TextView>(R.id.bot_rsp_options_msg_time))
                        }
                    }
                }
            }
            val sender = message.sender
            if (sender != null) {
                containerView.findViewById<TextView>(R.id.bot_rsp_options_sender_name).text =
                    sender.nickname
            }
            val messageTimeTextView =
                containerView.findViewById<TextView>(R.id.bot_rsp_options_msg_time)
            // Shown on every bind, which undoes the hides from the option loop.
            showView(messageTimeTextView)
            messageTimeTextView.text = UiUtils.formatTime(message.createdAt)
            messageTimeTextView.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )
            messageTimeTextView.setTextColor(UiUtils.getContrastingTextColor(chatBotConfig.themeColor))

        }


        /**
         * Builds a chip with 8dp padding, 2dp margins, a 40dp minimum width and 12sp text. Its
         * background is white with 15dp corners, plus a 2dp outline and text in themeColor when
         * that is non-null. Below API 16 a drawable resource is used instead.
         */
        private fun createOptionView(message: String): TextView {
            val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8F,
                context?.resources?.displayMetrics
            ).toInt()
            val params = FlexboxLayoutManager
                .LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(
                UiUtils.dpToPx(context, 2), UiUtils.dpToPx(context, 2),
                UiUtils.dpToPx(context, 2), UiUtils.dpToPx(context, 2)
            )
            val borderColor = chatBotConfig.themeColor
            // Any non-null themeColor, even an empty string, counts as an outline colour.
            val outline = borderColor != null

            // Initialize a new TextView to put in our row
            val textView = TextView(context)
            textView.text = message
            textView.minWidth = UiUtils.dpToPx(context, 40)
            textView.layoutParams = params
            textView.textSize = 12f
            val bg = GradientDrawable()
            bg.setColor(Color.WHITE)
            bg.cornerRadius = UiUtils.dpToPx(context, 15).toFloat()
            if (outline) {
                textView.setTextColor(UiUtils.parseColorSafe(borderColor))
                bg.setStroke(
                    UiUtils.dpToPx(context, 2),
                    UiUtils.parseColorSafe(borderColor)
                )
            }

            // Centred text alignment needs API 17; older versions keep the default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            textView.setPadding(px, px, px, px)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.background = bg
            } else {
                textView.setBackgroundResource(R.drawable.rounded_corner_options)
            }

            return textView
        }
    }

    /**
     * A plain nested class, not inner, so it has no adapter instance. It can still read
     * chatBotConfig because that field lives in the companion.
     */
    private class TypingIndicatorViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(message: UserMessage) {
            val sender = message.sender
            if (sender != null) {
                containerView.findViewById<TextView>(R.id.tv_message_name_text).text = sender.nickname
            }
            val imageView = containerView.findViewById<ImageView>(R.id.iv_typing_profile_image)
            if (chatBotConfig.botAvatarImageUrl != null && chatBotConfig.botAvatarImageUrl.isNotEmpty()) {
                showView(imageView)
                loadImageUrl(imageView, chatBotConfig.botAvatarImageUrl)
            } else {
                hideView(imageView)
            }
            showView(containerView.findViewById<ImageView>(R.id.iv_typing_view))
            // The raw resource is handed to Glide the same way an image URL would be.
            loadImageResource(
                containerView.findViewById<ImageView>(R.id.iv_typing_view),
                R.raw.typing_indicator
            )
        }
    }

    /**
     * Shares firstVisiblePosition, lastVisiblePosition and cardCount with GridScrollListener and
     * the two arrow listeners, which write them from the layout manager.
     */
    internal inner class CarouselViewHolder(override val containerView: View, listener: ButtonClickListener?) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(message: UserMessage) {
            if (message.carouselData != null) {

                // Here listener means the adapter field, which init has set from the constructor
                // argument; a plain constructor parameter is not visible inside member functions.
                val adapter = CarouselAdapter(context, message.carouselData, listener)
                if (!isPreviousReceived(adapterPosition)) {
                    applyProfileImage(
                        containerView.findViewById<ImageView>(R.id.image_profile_carousel),
                        chatBotConfig.botAvatarImageUrl,
                        isPreviousReceived(adapterPosition)
                    )
                }
                val gridRecyclerView: RecyclerView =
                    containerView.findViewById<RecyclerView>(R.id.bot_response_carousel_recycler_view)
                gridRecyclerView.adapter = adapter
                // A span count of 1 with horizontal orientation lays the cards out in a single
                // row.
                val layoutManager = GridLayoutManager(context, 1)
                gridRecyclerView.layoutManager = layoutManager
                layoutManager.orientation = RecyclerView.HORIZONTAL
                gridRecyclerView.addOnScrollListener(
                    GridScrollListener(
                        layoutManager,
                        this,
                        adapter,
                        message
                    )
                )

                // The right and left arrows move by one card through GridNextClickListener and
                // GridPrevClickListener, and GridScrollListener shows or hides them as the list
                // moves.
                val rightArrow =
                    containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow)
                rightArrow.setOnClickListener(
                    GridNextClickListener(
                        gridRecyclerView,
                        layoutManager,
                        this,
                        adapter,
                        message
                    )
                )

                val leftArrow =
                    containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow)
                leftArrow.setOnClickListener(
                    GridPrevClickListener(
                        gridRecyclerView,
                        layoutManager,
                        this,
                        adapter,
                        message
                    )
                )
                //Start margin of the carousel list
                val params =
                    containerView.findViewById<RecyclerView>(R.id.bot_response_carousel_recycler_view)
                        .layoutParams as ConstraintLayout.LayoutParams
                // marginStart needs API 17; below that the 40dp start margin is not applied.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    params.marginStart =
                        UiUtils.dpToPixels(40)
                }
                //Display time to send the carousel response
                val carouselTime =
                    containerView.findViewById<TextView>(R.id.bot_response_carousel_msg_time)
                // Time text, colour and font are set only when the layout shows the time view.
                if (carouselTime.visibility == View.VISIBLE) {
                    carouselTime.setTextColor(UiUtils.getContrastingTextColor(chatBotConfig.themeColor))
                    carouselTime.text = UiUtils.formatTime(message.createdAt)
                    carouselTime.typeface = UiUtils.loadFont(
                        context,
                        chatBotConfig.themeFont,
                        chatBotConfig.fontWeight
                    )
                }

            }
        }

        /**
         * Written by the grid listeners from the layout manager; NO_POSITION means no card is
         * fully visible.
         */
        var firstVisiblePosition: Int = 0
        var lastVisiblePosition: Int = 0
        var cardCount: Int = 0

        /**
         * Writes the constructor's listener back into the adapter field that bind reads.
         */
        init {
            this@MessageListAdapter.listener = listener
        }
    }

    /**
     * Shows one card at a time. A LinearSnapHelper snaps the list, and SnapScrollListener and the
     * two Snap click listeners find the current card through the snapHelper stored on this holder.
     */
    internal inner class SingleCarouselViewHolder(override val containerView: View, listener: ButtonClickListener?) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(message: UserMessage) {
            if (message.carouselData != null) {
                val gridRecyclerView: RecyclerView =
                    containerView.findViewById<RecyclerView>(R.id.bot_response_carousel_recycler_view)
                val params: ViewGroup.LayoutParams = gridRecyclerView.layoutParams
                val carouselStyle: CarousalStyleConfigModel = message.carouselData.carouselStyleConfig
                // The list width comes from the carousel style in dp; reassigning layoutParams
                // below applies the new width.
                params.width = UiUtils.dpToPixels(carouselStyle.getWidth())
                if (!isPreviousReceived(adapterPosition)) {
                    applyProfileImage(
                        containerView.findViewById<ImageView>(R.id.image_profile_carousel),
                        chatBotConfig.botAvatarImageUrl,
                        isPreviousReceived(adapterPosition)
                    )
                }
                gridRecyclerView.layoutParams = params
                // SnapHelper.attachToRecyclerView throws IllegalStateException when an
                // OnFlingListener is already set, and a recycled holder's list still carries the
                // earlier snap helper, so it is cleared first.
                gridRecyclerView.onFlingListener = null
                snapHelper = LinearSnapHelper().apply { attachToRecyclerView(gridRecyclerView) }

                // listener resolves to the adapter field, as in CarouselViewHolder.
                gridRecyclerView.adapter = CarouselAdapter(context, message.carouselData, listener)
                val layoutManager = GridLayoutManager(context, 1)
                gridRecyclerView.layoutManager = layoutManager
                layoutManager.orientation = RecyclerView.HORIZONTAL
                gridRecyclerView.addOnScrollListener(
                    SnapScrollListener(
                        layoutManager, this,
                        params, message
                    )
                )

                val rightArrow =
                    containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow)
                rightArrow.setOnClickListener(
                    SnapNextClickListener(
                        gridRecyclerView, layoutManager, this,
                        params, message
                    )
                )

                val leftArrow =
                    containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow)
                leftArrow.setOnClickListener(
                    SnapPrevClickListener(
                        gridRecyclerView, layoutManager, this,
                        params, message
                    )
                )
                //Start margin of the carousel list
                val marginParams =
                    containerView.findViewById<RecyclerView>(R.id.bot_response_carousel_recycler_view)
                        .layoutParams as ConstraintLayout.LayoutParams
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    marginParams.marginStart = UiUtils.dpToPixels(40)
                }
                //Display time to send the carousel response
                val carouselTime =
                    containerView.findViewById<TextView>(R.id.bot_response_carousel_msg_time)
                if (carouselTime.visibility == View.VISIBLE) {
                    carouselTime.setTextColor(UiUtils.getContrastingTextColor(chatBotConfig.themeColor))
                    carouselTime.text = UiUtils.formatTime(message.createdAt)
                    carouselTime.typeface = UiUtils.loadFont(
                        context,
                        chatBotConfig.themeFont,
                        chatBotConfig.fontWeight
                    )
                }
            }

        }

        fun onScrollStateChanged(state: Int) {}
        /**
         * Adapter position of the snapped card, or NO_POSITION. SnapScrollListener writes it.
         */
        var snapPosition: Int = 0
        var cardCount: Int = 0
        /**
         * Replaced on each bind. The listeners treat null as meaning there is no snapped card.
         */
        var snapHelper: SnapHelper? = null
        fun onScrollEnded(index: Int) {}

        init {
            // Writes the constructor's listener back into the adapter field read in bind.
            this@MessageListAdapter.listener = listener
        }
    }

    /**
     * Opens PlayAudioActivity with the URL under the key url, and only while isEnabled is true. It
     * reaches the context through viewHolder.adapter because a nested class has no outer instance.
     */
    internal class PlayAudioClickListener(private val url: String, private val viewHolder: AudioViewHolder): View.OnClickListener {
        override fun onClick(view: View) {
            if (viewHolder.adapter.isEnabled) {
                val intent = Intent(viewHolder.adapter.context, PlayAudioActivity::class.java).putExtra("url", url)
                viewHolder.adapter.context?.startActivity(intent)
            }
        }
    }

    /**
     * On each scroll it recomputes the fully visible range and toggles the arrows. The find
     * methods return NO_POSITION when no card is fully on screen, and the arrows are then left as
     * they were.
     */
    internal class GridScrollListener (private val manager: GridLayoutManager,
                              private val viewHolder: CarouselViewHolder,
                              carouselAdapter: CarouselAdapter,
                              message: UserMessage): RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            viewHolder.cardCount = manager.itemCount
            viewHolder.firstVisiblePosition = RecyclerView.NO_POSITION
            viewHolder.lastVisiblePosition = RecyclerView.NO_POSITION
            viewHolder.firstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition()
            viewHolder.lastVisiblePosition = manager.findLastCompletelyVisibleItemPosition()
            if ((viewHolder.lastVisiblePosition != RecyclerView.NO_POSITION) && (viewHolder.firstVisiblePosition != RecyclerView.NO_POSITION)) {
                // itemCount is stored in cardCount, so the last index is cardCount - 1; with 5
                // cards the right arrow hides once card 4 is fully visible.
                if(viewHolder.lastVisiblePosition == viewHolder.cardCount - 1)
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).hideView()
                else
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).showView()
                // The left arrow shows unless card 0 is the first fully visible one; for example,
                // a first fully visible card at index 2 shows it.
                if(viewHolder.firstVisiblePosition != 0)
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).showView()
                else
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).hideView()
            }

            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Scrolls to the card after the last fully visible one. Example: with 5 cards and cards 1 to 3
     * fully visible, it scrolls to 4; with card 4 fully visible nothing happens. The bound comes
     * from carouselCards.size, while cardCount is read from the layout manager.
     */
    internal class GridNextClickListener (private val recyclerView: RecyclerView,
                                 private val manager: GridLayoutManager,
                                 private val viewHolder: CarouselViewHolder,
                                 carouselAdapter: CarouselAdapter,
                                 private val message: UserMessage
    ): View.OnClickListener {
        override fun onClick(view: View) {
            viewHolder.firstVisiblePosition = RecyclerView.NO_POSITION
            viewHolder.lastVisiblePosition = RecyclerView.NO_POSITION
            viewHolder.cardCount = manager.itemCount
            viewHolder.lastVisiblePosition = manager.findLastCompletelyVisibleItemPosition()
            if (viewHolder.lastVisiblePosition != RecyclerView.NO_POSITION) {
                // The last index is count - 1; once that card is fully visible there is no next.
                if(viewHolder.lastVisiblePosition != message.carouselData.carouselCards.size - 1)
                    recyclerView.smoothScrollToPosition(viewHolder.lastVisiblePosition + 1)
            }
        }
    }

    /**
     * Scrolls to the card before the first fully visible one. A first card at 3 scrolls to 2; a
     * first card at 0 or NO_POSITION does nothing.
     */
    internal class GridPrevClickListener (private val recyclerView: RecyclerView,
                                 private val manager: GridLayoutManager,
                                 private val viewHolder: CarouselViewHolder,
                                 carouselAdapter: CarouselAdapter,
                                 message: UserMessage): View.OnClickListener {
        override fun onClick(view: View) {
            viewHolder.firstVisiblePosition = RecyclerView.NO_POSITION
            viewHolder.lastVisiblePosition = RecyclerView.NO_POSITION
            viewHolder.cardCount = manager.itemCount
            viewHolder.firstVisiblePosition = manager.findFirstCompletelyVisibleItemPosition()
            if (viewHolder.firstVisiblePosition != RecyclerView.NO_POSITION)
                if(viewHolder.firstVisiblePosition != 0)
                    recyclerView.smoothScrollToPosition(viewHolder.firstVisiblePosition - 1)
        }
    }

    /**
     * Finds the snapped card through the holder's snapHelper and toggles the arrows. With 4 cards,
     * a snap at 3 hides the right arrow and shows the left, and a snap at 0 does the reverse. With
     * no snap helper or snap view the arrows are left alone.
     */
    internal class SnapScrollListener (private val manager: GridLayoutManager,
                              private val viewHolder: SingleCarouselViewHolder,
                              params: ViewGroup.LayoutParams,
                              message: UserMessage
    ): RecyclerView.OnScrollListener (){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // cardCount holds itemCount here, so the right arrow test below uses
            // cardCount - 1 as the last index.
            viewHolder.cardCount = manager.itemCount
            viewHolder.onScrollStateChanged(RecyclerView.NO_POSITION)
            viewHolder.onScrollEnded(RecyclerView.NO_POSITION)
            viewHolder.snapPosition = RecyclerView.NO_POSITION
            viewHolder.onScrollStateChanged(manager.findFirstCompletelyVisibleItemPosition())
            viewHolder.onScrollEnded(manager.findLastCompletelyVisibleItemPosition())
            // findSnapView returns the view the helper would snap to, and getPosition turns that
            // view into an adapter index.
            viewHolder.snapPosition = if(viewHolder.snapHelper != null) {
                val view = viewHolder.snapHelper?.findSnapView(manager)
                if (view != null) {
                    manager.getPosition(view)
                }
                else
                    RecyclerView.NO_POSITION
            } else
                RecyclerView.NO_POSITION
            if(viewHolder.snapPosition != RecyclerView.NO_POSITION) {
                if(viewHolder.snapPosition == viewHolder.cardCount-1) // below function returns an index and it starts with '0' so thats why the '-1' was used
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).visibility = View.GONE
                else
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_right_arrow).showView()
                if(viewHolder.snapPosition != 0) // below function returns an index and it starts with '0' so thats why the '0' was used
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).showView()
                else
                    viewHolder.containerView.findViewById<ImageView>(R.id.carousel_view_left_arrow).hideView()
            }
            super.onScrolled(recyclerView, dx, dy)
        }
    }

    /**
     * Acts only while the list has an OnFlingListener, which attaching the snap helper sets. A
     * missing snap helper or snap view counts as position 0, so nothing scrolls; a snap at 2
     * scrolls to 1.
     */
    internal class SnapPrevClickListener (private val recyclerView: RecyclerView,
                                 private val manager: GridLayoutManager,
                                 private val viewHolder: SingleCarouselViewHolder,
                                 params: ViewGroup.LayoutParams,
                                 message: UserMessage): View.OnClickListener{
        override fun onClick(view: View) {
            val carouselRecyclerView: RecyclerView = viewHolder.containerView.findViewById(R.id.bot_response_carousel_recycler_view)
            if(carouselRecyclerView.onFlingListener != null)
            {
                val position = if(viewHolder.snapHelper != null) {
                    val view = viewHolder.snapHelper?.findSnapView(manager)
                    if (view != null)
                        manager.getPosition(view)
                    else
                        0
                }
                else
                    0
                if(position != 0)
                    recyclerView.smoothScrollToPosition(position - 1)
            }
        }
    }

    /**
     * Uses the same guard as SnapPrevClickListener, but a missing snap view gives null and stops
     * here. Example: with 3 cards and a snap at 1, it scrolls to 2.
     */
    internal class SnapNextClickListener (private val recyclerView: RecyclerView,
                                    private val manager: GridLayoutManager,
                                    private val viewHolder: SingleCarouselViewHolder,
                                    params: ViewGroup.LayoutParams,
                                    private val message: UserMessage,
    ): View.OnClickListener{
        override fun onClick(view: View) {
            val carouselRecyclerView: RecyclerView = viewHolder.containerView.findViewById(R.id.bot_response_carousel_recycler_view)
            if(carouselRecyclerView.onFlingListener != null)
            {
                val position = if(viewHolder.snapHelper != null){
                        val view = viewHolder.snapHelper?.findSnapView(manager)
                        if (view != null)
                            manager.getPosition(view)
                        else
                            null
                    }
                    else
                        null
                // The last index is count - 1; once that card is snapped there is no next.
                if(position != null && position != message.carouselData.carouselCards.size - 1)
                    recyclerView.smoothScrollToPosition(position + 1)
            }
        }
    }

    /**
     * chatBotConfig is shared by every adapter instance and every holder, the nested
     * TypingIndicatorViewHolder included. Each new adapter reassigns it in init, and reading it
     * before any adapter exists throws UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var chatBotConfig: ChatBotConfig
        private val TAG: String = MessageListAdapter::class.java.simpleName

        // Carousel whose layout is neither continuous scroll nor show one
        private const val CAROUSEL_OTHER_LAYOUT_VIEW_TYPE = 0
        /**
         * View type ids. Each must be distinct and handled the same way in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val SENT_VIEW_TYPE = 1
        private const val RECEIVED_VIEW_TYPE = 2
        private const val IMAGE_VIEW_TYPE = 3
        private const val VIDEO_VIEW_TYPE = 4
        private const val OPTIONS_VIEW_TYPE = 5
        private const val CAROUSEL_CONTINUOUS_SCROLL = 6
        private const val CAROUSEL_SHOW_ONE = 7
        private const val CAROUSEL_VIEW_TYPE = 8
        private const val SENT_SPANNABLE_VIEW_TYPE = 9
        private const val AUDIO_VIEW_TYPE = 10
        private const val TYPING_INDICATOR_VIEW_TYPE = 11
        private const val WEB_VIEW_VIEW_TYPE = 12
    }

    init {
        // Fills the shared config before RecyclerView can request any row; every bind method reads
        // from it.
        chatBotConfig = ChatBotConfig.getInstance()
    }

    private inner class WebViewViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Shows an underlined link text in a single bot bubble. Tapping it opens
         * ChatWebViewActivity with the URL under the key URL, without checking isEnabled.
         */
        fun bind(message: UserMessage) {
            // BG colour of the bubble
            val backgroundBubbleColor =
                if (!chatBotConfig.defaultBackgroundColor.isNullOrEmpty())
                    // A null or empty defaultBackgroundColor falls back to #F6F6F6, and the same
                    // value sets the time colour below.
                    chatBotConfig.defaultBackgroundColor
                else "#F6F6F6"

            val webViewBtn = containerView.findViewById<TextView>(R.id.text_message_body_web_view)
            val urlPrefixMsg: String? = message.botResponseWebView?.data?.url_prefix_msg
            // A message whose data did not read has no prefix and shows an empty bubble; setSpan
            // only runs when a prefix message exists.
            val spanString = SpannableString(urlPrefixMsg ?: "")
            if (urlPrefixMsg != null) {
                spanString.setSpan(UnderlineSpan(), 0, urlPrefixMsg.length, 0)
            }
            webViewBtn.text = spanString

            // Context.getColor exists from API 23; on older versions the text keeps the layout's
            // colour.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                context?.let { webViewBtn.setTextColor(it.getColor(R.color.colorBackButton)) }
            }
            webViewBtn.typeface = UiUtils.loadFont(
                context,
                chatBotConfig.themeFont,
                chatBotConfig.fontWeight
            )
            applyBubbleStyle(webViewBtn, "bot", "single", backgroundBubbleColor)
            webViewBtn.setOnClickListener {
                val openWebView = Intent(context, ChatWebViewActivity::class.java)
                // The extra is null when the web view data or its url is missing.
                openWebView.putExtra("URL", message.botResponseWebView?.data?.url)
                context?.startActivity(openWebView)
            }
            // The avatar is updated only when the row above is not a received text.
            if (!isPreviousReceived(adapterPosition)) {
                applyProfileImage(
                    containerView.findViewById(R.id.iv_profile_image_message),
                    chatBotConfig.botAvatarImageUrl,
                    isPreviousReceived(adapterPosition)
                )
            }
            val webViewBtnTime = containerView.findViewById<TextView>(R.id.text_message_time_web_view)
            webViewBtnTime.text = UiUtils.formatTime(message.createdAt)
            webViewBtnTime.setTextColor(UiUtils.getContrastingTextColor(backgroundBubbleColor))
            webViewBtnTime
                .typeface = UiUtils.loadFont(context, chatBotConfig.themeFont, chatBotConfig.fontWeight)

        }
    }
}
