/*
 * Adapts two lambdas to TextWatcher: beforeTextChanged passes the text to beforeChange,
 * afterTextChanged passes the Editable to afterChange, and onTextChanged does nothing.
 */
package com.en.botsdk.utils

import android.text.Editable
import android.text.TextWatcher

class TextChangeWatcher(

    private val beforeChange:  (CharSequence?) -> Unit,
    private val afterChange: (Editable?) -> Unit
) : TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        afterChange(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeChange(s)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
