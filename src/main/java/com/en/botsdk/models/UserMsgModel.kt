/*
 * Holds one user message together with its ack number, bot and user identifiers, and a key.
 */
package com.en.botsdk.models

data class UserMsgModel(
    var ack: Int=0,
    var message: UserMsgMessageModel?=null,
    var bot_key: String?=null,
    var user_id: String?=null,
    var key: String?=null
)
