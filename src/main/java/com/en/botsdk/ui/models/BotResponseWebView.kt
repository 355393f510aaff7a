/*
 * Wraps a reply whose data field is a nested WebViewData; any field may be null.
 */
package com.en.botsdk.ui.models

import com.google.gson.annotations.SerializedName

data class BotResponseWebView(
    @SerializedName("data")
    val data: WebViewData?,
    @SerializedName("ack")
    val ack: String?,
    @SerializedName("type")
    val type: String?,
)
