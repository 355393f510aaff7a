/*
 * Holds a web menu's list of call-to-action items, read by Gson from the "call_to_actions" JSON
 * field.
 */
package com.en.botsdk.models

import com.google.gson.annotations.SerializedName

data class WebMenu(

	@field:SerializedName("call_to_actions")
	val callToActions: List<CallToActionsItem?>? = null
)
