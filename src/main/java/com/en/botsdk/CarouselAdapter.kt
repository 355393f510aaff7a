/*
 * Renders carousel cards in a RecyclerView and routes taps on them to the host listener, a browser
 * or the dialer. Cards and the style config are read once from the CarouselData at construction,
 * and font settings come from the shared ChatBotConfig instance. Each bind resets the view's
 * visibility, background, button list and image before applying the new card, because recycled
 * views keep state from earlier cards. Taps on the title, image or subtitle go to handleCardClick.
 * Taps on a generated button go to handleButtonClick, which dispatches on the button type.
 */
package com.en.botsdk

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.en.botsdk.models.CarousalCardModel
import com.en.botsdk.models.CarousalStyleConfigModel
import com.en.botsdk.models.CarouselButton
import com.en.botsdk.models.CarouselData
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.utils.UiUtils
import com.en.botsdk.utils.hideView
import com.en.botsdk.utils.inflateView
import com.en.botsdk.utils.loadImageUrl
import com.en.botsdk.utils.showView
import kotlinx.android.extensions.LayoutContainer

/**
 * Postback buttons, and web_url buttons carrying the close marker, dereference the listener with
 * !!, so they need a non-null listener. With a null context, intents are not started and nothing
 * else happens.
 */
class CarouselAdapter(
    private val context: Context?,
    carouselData: CarouselData,
    private var listener: ButtonClickListener?
) :
    RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {

    private val styleConfig: CarousalStyleConfigModel? = carouselData.carouselStyleConfig
    /**
     * A null card list gives an item count of zero, so onBindViewHolder is never reached with null
     * cards.
     */
    private var cards: List<CarousalCardModel>? = carouselData.carouselCards
    private val chatBotConfig: ChatBotConfig = ChatBotConfig.getInstance()

    /**
     * Dispatches on the button type string: "postback", "web_url" and "phone_number". Any other
     * type, and a null type, does nothing.
     */
    private fun handleButtonClick(button: CarouselButton) {

        if (button.type == null) {
            return
        }
        when (button.type) {
            "postback" -> {
                Log.d(TAG, "POSTBACK : ${button.payload}")
                // The listener receives the button's title, type and payload unchanged.
                listener!!.onPayloadAction(button.title, button.type, button.payload)
            }
            "web_url" -> {
                Log.d(TAG, "WEB URL : ${button.url}")
                // An empty or null URL makes the tap a no-op.
                if (!TextUtils.isEmpty(button.url)) {
                    val url = button.url
                    // URLs carrying this marker go to the listener instead of the browser
                    if (url.contains("sdk.engati.close")) {
                        listener!!.onCarouselButtonClick(button)
                    } else if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
                        val fullUrl = "http://$url"
                        val browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl))
                        context?.startActivity(browserIntent)
                    } else {
                        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }

            "phone_number" -> {
                Log.d(TAG, "Phone number : ${button.url}")
                // The dial intent's data is parsed from the payload as-is; the url field is only
                // logged.
                if (!TextUtils.isEmpty(button.payload)) {
                    var intent =
                        Intent(Intent.ACTION_DIAL).setData(Uri.parse(button.payload))
                    context?.startActivity(intent)
                }
            }
        }
    }

    /**
     * Used only for seamless cards. It hides all three borders and sizes the image to 80% of the
     * configured width in dp, then converts that to pixels. For example, a width of 300 gives 240
     * dp. It dereferences styleConfig, which the caller has already checked for null.
     */
    private fun setupCardLayout(
        imageView: ImageView,
        titleBorder: View,
        subtitleBorder: View,
        imageBorder: View
    ) {
        titleBorder.visibility = View.GONE
        subtitleBorder.visibility = View.GONE
        imageBorder.visibility = View.GONE
        val imageWidth = UiUtils.dpToPixels(((styleConfig!!.width * 0.8).toInt()))
        imageView.layoutParams = LinearLayout.LayoutParams(imageWidth, RecyclerView.LayoutParams.WRAP_CONTENT)

        // Gravity is set on the params after the view holds them, so the image is centred within
        // its LinearLayout parent.
        val params = imageView.layoutParams as LinearLayout.LayoutParams
        params.gravity = Gravity.CENTER
        imageView.layoutParams = params
    }

    /**
     * A non-empty defaultAction wins and is passed through URLUtil.guessUrl before opening in the
     * browser. Otherwise, a card with exactly one button acts as a tap on that button. A card with
     * no buttons or several buttons ignores the tap.
     */
    private fun handleCardClick(card: CarousalCardModel?) {
        if (!TextUtils.isEmpty(card?.defaultAction)) {
            var url = URLUtil.guessUrl(card?.defaultAction)
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context?.startActivity(browserIntent)
        } else if (null != card && card?.buttons?.size == 1) {
            card?.let { handleButtonClick(it.buttons[0]) }
        }
    }

    /**
     * plainBackground is captured from the freshly inflated layout, so it is the layout's own
     * background and not one set by a later bind.
     */
    inner class CarouselViewHolder(override val containerView:View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        private val plainBackground = containerView.background
        fun bindModel(model: CarousalCardModel?) {
            val imageUrl = model?.imageUrl
            containerView.findViewById<TextView>(R.id.carousel_item_title).text = model?.title
            // The title font is applied only if the title view is visible at this point; its
            // visibility is not changed anywhere in this bind.
            if (itemView.findViewById<TextView>(R.id.carousel_item_title).visibility == View.VISIBLE) {
                itemView.findViewById<TextView>(R.id.carousel_item_title).typeface = UiUtils.loadFont(
                    context,
                    chatBotConfig.getThemeFont(), chatBotConfig.getFontWeight()
                )
            }
            // The subtitle font is loaded only when there is subtitle text to show.
            if (!TextUtils.isEmpty(model?.subtitle)) {
                containerView.findViewById<TextView>(R.id.carousel_item_subtitle).typeface = UiUtils.loadFont(
                    context,
                    chatBotConfig.getThemeFont(), chatBotConfig.getFontWeight()
                )
            }
            itemView.findViewById<TextView>(R.id.carousel_item_title)
                .setOnClickListener {
                    handleCardClick(model)
                }

            // The gradient is applied only when both colours are present and non-empty; otherwise
            // the layout's own background replaces an earlier card's gradient on a recycled view.
            itemView.background = plainBackground
            model?.gradientTopColor?.let { topColor ->
                model.gradientBottomColor?.let { bottomColor ->

                    if (topColor.isNotEmpty() && bottomColor.isNotEmpty()) {

                        val gd = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(
                                UiUtils.parseColorSafe(topColor),
                                UiUtils.parseColorSafe(bottomColor)
                            )
                        )

                        // Below Jelly Bean the gradient is built but not applied, so the card
                        // keeps its plain background.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            itemView.background = gd
                        }
                    }


                }
            }


            containerView.findViewById<ImageView>(R.id.carousel_item_image)
                .setOnClickListener {
                    handleCardClick(model)
                }

            // The subtitle and its border are shown or hidden here on every bind, so a recycled
            // view does not keep an earlier card's subtitle.
            if (!TextUtils.isEmpty(model?.subtitle)) {
                containerView.findViewById<TextView>(R.id.carousel_item_subtitle).showView()
                containerView.findViewById<View>(R.id.border_subtitle).showView()
                containerView.findViewById<TextView>(R.id.carousel_item_subtitle)
                    .setOnClickListener {
                        handleCardClick(model)
                    }
                containerView.findViewById<TextView>(R.id.carousel_item_subtitle).text = model?.subtitle
            } else {
                containerView.findViewById<TextView>(R.id.carousel_item_subtitle).hideView()
                containerView.findViewById<View>(R.id.border_subtitle).hideView()
            }
            // Buttons are added programmatically, so old ones must be removed first, or a recycled
            // view would stack the previous card's buttons.
            containerView.findViewById<LinearLayout>(R.id.carousel_item_button_layout).removeAllViews()
            if (model?.buttons != null && model.buttons.size > 0) {
                for (cardButton in model.buttons) {
                    // Each card button is a full-width TextView, 40 dp tall, with 12sp text.
                    // Buttons appear in the card's list order.
                    val button = TextView(context)
                    button.layoutParams =
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            UiUtils.dpToPx(context, 40))
                    button.text = cardButton.title
                    button.textSize = 12f

                    // The colour, theme font and text alignment are set only on API 17 and above.
                    // Older versions get centre gravity only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        button.setTextColor(ContextCompat.getColor(context!!,R.color.colorDefault))
                        if (!TextUtils.isEmpty(chatBotConfig.getThemeFont())) {
                            button.typeface =
                                UiUtils.loadFont(
                                    context,
                                    chatBotConfig.getThemeFont(), chatBotConfig.getFontWeight()
                                )
                        }
                        button.textAlignment = View.TEXT_ALIGNMENT_CENTER
                        button.gravity = Gravity.CENTER
                    } else {
                        button.gravity = Gravity.CENTER
                    }
                    button.setOnClickListener {
                        handleButtonClick(
                            cardButton
                        )
                    }

                    containerView.findViewById<LinearLayout>(R.id.carousel_item_button_layout)
                        .addView(button)
                }
            }
            // Without a style config, text is start-aligned and all three borders are shown.
            if (styleConfig == null) {
                containerView.findViewById<TextView>(R.id.carousel_item_title).gravity =
                    Gravity.START
                containerView.findViewById<TextView>(R.id.carousel_item_subtitle).gravity =
                    Gravity.START
                containerView.findViewById<View>(R.id.border_title).showView()
                containerView.findViewById<View>(R.id.border_subtitle).showView()
                containerView.findViewById<View>(R.id.border_image).showView()
            } else {
                // An alignment other than "center" or "left" leaves the title and subtitle gravity
                // unchanged from the inflated layout or an earlier bind.
                if (!TextUtils.isEmpty(styleConfig!!.alignment)) {
                    if ((styleConfig!!.alignment == "center")) {
                        containerView.findViewById<TextView>(R.id.carousel_item_title).gravity =
                            Gravity.CENTER
                        containerView.findViewById<TextView>(R.id.carousel_item_subtitle).gravity =
                            Gravity.CENTER
                    } else if ((styleConfig!!.alignment == "left")) {
                        containerView.findViewById<TextView>(R.id.carousel_item_title).gravity =
                            Gravity.START
                        containerView.findViewById<TextView>(R.id.carousel_item_subtitle).gravity =
                            Gravity.START
                    }
                }

                // A zero width or an empty type skips both the sizing and the border handling. The
                // borders then keep whatever the subtitle branch or an earlier bind left.
                if (styleConfig!!.width != 0 && !TextUtils.isEmpty(styleConfig!!.type)) {

                    // seamless cards take the configured width and drop their borders
                    if ((styleConfig!!.type == "seamless")) {
                        val layoutParams = itemView.layoutParams
                        // The item's width is converted from the configured dp to pixels on the
                        // view's existing layout params.
                        layoutParams.width = UiUtils.dpToPixels(styleConfig!!.width)
                        itemView.layoutParams = layoutParams
                        val imageView =
                            containerView.findViewById<ImageView>(R.id.carousel_item_image)
                        val titleBorder = containerView.findViewById<View>(R.id.border_title)
                        val subtitleBorder =
                            containerView.findViewById<View>(R.id.border_subtitle)
                        val imageBorder = containerView.findViewById<View>(R.id.border_image)
                        setupCardLayout(imageView, titleBorder, subtitleBorder, imageBorder)
                    } else {
                        // Non-seamless cards re-show every border. This includes the subtitle
                        // border, even when the subtitle branch above hid it.
                        containerView.findViewById<View>(R.id.border_title).showView()
                        containerView.findViewById<View>(R.id.border_subtitle).showView()
                        containerView.findViewById<View>(R.id.border_image).showView()
                    }
                }

            }



            // A null image URL skips loading and clears what a recycled view showed for the
            // previous card.
            if (imageUrl != null) {
                // loadImageUrl is an extension from the utils package; non-null URLs, including
                // empty ones, are passed to it.
                containerView.findViewById<ImageView>(R.id.carousel_item_image).loadImageUrl(
                    imageUrl
                )
            } else {
                Glide.with(containerView).clear(containerView.findViewById<ImageView>(R.id.carousel_item_image))
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        // The view is inflated with attach set to false; RecyclerView attaches the view itself.
        var view = parent.inflateView(R.layout.engati_carousel_items,false)
        return CarouselViewHolder(view)
    }

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        // The position is always below cards.size, because getItemCount reports that size.
        holder.bindModel(cards?.get(position))
    }

    override fun getItemCount(): Int {
        return cards?.size ?: 0
    }

    companion object {
        /**
         * TAG is used in the debug logs for button clicks.
         */
        private val TAG = CarouselAdapter::class.java.simpleName
    }
}
