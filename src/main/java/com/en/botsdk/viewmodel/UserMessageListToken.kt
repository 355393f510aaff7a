/*
 * Supplies Gson with the generic ArrayList of UserMessage type for list deserialization.
 */
package com.en.botsdk.viewmodel

import com.en.botsdk.ui.models.UserMessage
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class UserMessageListToken : TypeToken<ArrayList<UserMessage>>()
