/*
 * Pairs a type string with an Action, both mutable and initially null.
 */
package com.en.botsdk.ui.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ClientResponseSkipIdentity {
    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("action")
    @Expose
    var action: Action? = null
}
