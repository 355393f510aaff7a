package com.en.botsdk.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * Draws its text in the given typeface and colour; a null typeface keeps the paint's own.
 */
class CustomTypefaceSpan(family: String, private val typeface: Typeface?, private val color: Int) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        apply(ds)
        ds.color = color
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: TextPaint) {
        if (typeface != null) paint.typeface = typeface
    }
}
