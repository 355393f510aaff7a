package com.en.botsdk

import android.widget.EditText

/**
 * Told of each edit in an attribute field, with the row it belongs to.
 */
interface EditTextCallback {
    fun onEditTextUpdated(view: EditText, adapterPosition: Int)
}
