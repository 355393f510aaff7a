package com.en.botsdk.ui.models

/**
 * The identity form's answer: the typed values under their attribute ids.
 */
class ClientResponseSubmitModel {
    var type: String? = null
    var action: Action? = null
    var params: HashMap<String, String>? = null
}
