/*
 * Holds an audio reply as three nullable strings, each defaulting to null.
 */
package com.en.botsdk.ui.models

data class BotResponseAudioMessage(
    val ack: String? = null,
    val data: String? = null,
    val type: String? = null
)
