/*
 * Holds the url and url_prefix_msg strings nested inside BotResponseWebView.
 */
package com.en.botsdk.ui.models

import com.google.gson.annotations.SerializedName

data class WebViewData(
    @SerializedName("url")
    val url: String?,
    @SerializedName("url_prefix_msg")
    val url_prefix_msg: String?,
)
