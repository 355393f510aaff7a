/*
 * Gson model for a user message's content fields, with mime_type and transaction_id mapped to
 * camel-case properties.
 */
package com.en.botsdk.models

import com.google.gson.annotations.SerializedName

data class UserMsgMessageModel(
        var postback: String? = null,
        var type: String? = null,
        var text: String? = null,
        var url: String? = null,
        var name: String? = null,
        @SerializedName("mime_type")
        var mimeType: String? = null,
        @SerializedName("transaction_id")
        var transactionId: String? = null
)
