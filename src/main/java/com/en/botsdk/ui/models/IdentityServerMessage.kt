/*
 * Gson model pairing a Data payload with a type string, both mutable and initially null.
 */
package com.en.botsdk.ui.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IdentityServerMessage {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("type")
    @Expose
    var type: String? = null
}
