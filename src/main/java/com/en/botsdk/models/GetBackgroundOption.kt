/*
 * Background option holding a URL string and an optional gradient drawable.
 */
package com.en.botsdk.models

import android.graphics.drawable.Drawable

data class GetBackgroundOption(
   var url: String="",
   var gradient: Drawable?=null)
