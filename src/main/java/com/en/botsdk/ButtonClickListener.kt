package com.en.botsdk

import com.en.botsdk.models.CarouselButton

/**
 * Receives the taps on message buttons: a carousel button whose URL closes the chat, and any
 * button or option that sends a payload to the bot.
 */
interface ButtonClickListener {
    fun onCarouselButtonClick(item: CarouselButton?)

    fun onPayloadAction(message: String?, type: String?, payload: String?)
}
