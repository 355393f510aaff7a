/*
 * Turns socket events from the chat repository into chat UI state, and sends the user's messages,
 * acks and file results back over the socket. Bot responses arrive as raw arrays through the
 * repository's LiveData. Each is parsed with Gson into a UserMessage shaped by its message type,
 * dropped if its ack id was already seen, and otherwise acknowledged with a msg_received event.
 * Each outgoing user message takes the current sentCount as its ack id and waits in
 * pendingMessages until the server's ack callback removes it; every welcome event resends whatever
 * is still pending. SharedPreferences carry the file transaction id from the bot's file request to
 * the user's answer, and they also hold the saved chat history.
 */
package com.en.botsdk.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.en.botsdk.R
import com.en.botsdk.models.BotResponseCarouselModel
import com.en.botsdk.models.BotResponseModel
import com.en.botsdk.models.BotResponseOldCarouselModel
import com.en.botsdk.models.BotResponseOptionsModel
import com.en.botsdk.models.CarouselData
import com.en.botsdk.models.FileUploadResponse
import com.en.botsdk.models.IdentitySkipMessageModel
import com.en.botsdk.models.MessageAckModel
import com.en.botsdk.models.OptionsEntity
import com.en.botsdk.models.ResponseObject
import com.en.botsdk.models.UserMsgMessageModel
import com.en.botsdk.models.UserMsgModel
import com.en.botsdk.models.WelcomeUserIdResponse
import com.en.botsdk.repository.ChatRepository
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.models.Action
import com.en.botsdk.ui.models.BotResponseAutoComplete
import com.en.botsdk.ui.models.BotResponseWebView
import com.en.botsdk.ui.models.CarouselMessage
import com.en.botsdk.ui.models.ClientResponseSkipIdentity
import com.en.botsdk.ui.models.IdentityServerMessage
import com.en.botsdk.ui.models.ImageMessage
import com.en.botsdk.ui.models.OptionUIModel
import com.en.botsdk.ui.models.OptionsMessage
import com.en.botsdk.ui.models.User
import com.en.botsdk.ui.models.UserMessage
import com.en.botsdk.utils.UiUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import io.socket.client.Ack
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the context from ChatBotConfig's singleton while it is constructed, so that context is
 * needed before the first instance exists.
 */
class ChatViewModel : ViewModel() {
    private val context: Context = ChatBotConfig.getInstance().context
    private val tag: String = ChatViewModel::class.java.simpleName
    /**
     * Messages currently in the conversation. saveChatHistory persists the newest of them; this
     * class reads the list but never adds to it.
     */
    val messageList = ArrayList<UserMessage>()

    /**
     * Incremented for every message sent; its current value is used as the ack id
     * of the next outgoing message.
     */
    var sentCount = 0
        private set

    /**
     * Last parsed options payload, overwritten by each options message.
     */
    private var optionsModel: BotResponseOptionsModel? = null
    /**
     * Uri from the last getFileName call, kept even when null, and read back by getFileUri.
     */
    private var fileUri: Uri? = null

    /**
     * Sent messages not yet acked by the server, keyed by their ack id. The map is concurrent
     * because the socket Ack callback can remove entries while the welcome handler iterates them.
     */
    val pendingMessages: ConcurrentHashMap<Int, UserMsgModel> = ConcurrentHashMap()
    private val repository: ChatRepository =
            ChatRepository(context.applicationContext)

    /**
     * Ack ids already acknowledged, used to drop repeated bot deliveries. Entries are never
     * removed, so the set grows for the life of the view model.
     */
    private val receivedAcks = HashSet<String>()
    /**
     * Maps lowercased option text to its option. It is filled only for autofill options messages
     * and is exposed by getOptionsMap.
     */
    private val optionsMap = HashMap<String, OptionsEntity>()
    private val chatBotConfig = ChatBotConfig.getInstance()
    /**
     * Holds transactionId, botRefId and userId, which are written when the bot asks for a file.
     */
    private val userPrefs: SharedPreferences = context.getSharedPreferences("user_id", Context.MODE_PRIVATE)
    /**
     * Holds one key, chatList, containing the JSON of the saved history.
     */
    private val historyPrefs: SharedPreferences = context.getSharedPreferences("ChatHistory", Context.MODE_PRIVATE)
    private val packageName: String = context.packageName
    /**
     * Filled by repository.fetchBranding and mapped by brandingLiveData.
     */
    private val brandingApiLiveData = MutableLiveData<Boolean>()

    /**
     * Each read builds a new mapped LiveData, and the mapping runs only while that LiveData is
     * observed. Each welcome event sends welcome_msg and then replays the pending messages.
     */
    val welcomeMessageLiveData: LiveData<Any?>?
        get() = Transformations.map(repository.welcomeMsgLiveData) { arrays ->
            if (arrays != null && arrays.isNotEmpty()) {
                // Only the first element of the event array is used.
                val welcomeMsg = arrays[0].toString()
                Log.d(tag, "onWelcomeMsg : $welcomeMsg")
                // Example: "'k1 + x + k2'" loses its quotes and splits on + into "k1 ", " x " and
                // " k2", so extraData becomes "k1" + packageName + "k2". The middle piece is
                // ignored, and fewer than three pieces leave extraData unchanged.
                var welcome = welcomeMsg.replace("'".toRegex(), "")
                val words = welcome.split("\\+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (words.size >= 3) {
                    chatBotConfig.extraData = (words[0].trim { it <= ' ' }+packageName+words[2].trim { it <= ' ' })
                }
            }
            // Sent even when the event carried no data.
            sendWelcomeMsg()

            chatBotConfig.isAutoOpen=false
            chatBotConfig.isLocalHistoryEnabled=false

            // resend the pending messages, one every 500 ms
            // (posted, so the main thread is not held meanwhile)
            val handler = Handler(Looper.getMainLooper())
            // Entries are sent in the map's iteration order, not in ack order; for example, two
            // pending entries are posted at 0 ms and 500 ms. Each keeps its original ack, so the
            // server's ack still removes it, while sendUserMessage still raises sentCount once per
            // resend.
            for ((i, entry) in pendingMessages.entries.withIndex()) {
                handler.postDelayed({
                    sendUserMessage(entry.value)
                }, 500L * i)
            }
            Log.d(tag, "onWelcomeMsg Completed")

        }

    /**
     * Exposes the repository's connect-error LiveData unchanged.
     */
    val connectionLiveData: LiveData<Boolean>
        get() {
            return repository.connectErrorLiveData
        }

    /**
     * Exposes the repository's connected LiveData unchanged.
     */
    val connectingLiveData: LiveData<Boolean>
        get() {
            return repository.connectedLiveData
        }

    /**
     * Each read builds a new mapped LiveData. Each event yields a UserMessage, or null when the
     * payload fails to parse, repeats an already seen ack, or carries no message.
     */
    val botResponseLiveData: LiveData<Any?>
        get() {
            val liveData: LiveData<Any?> = Transformations.map(repository.botResponseLiveData) { arrays ->

                var message: UserMessage? = null
                if (arrays != null && arrays.isNotEmpty()) {
                    val botMsg = arrays[0].toString()
                    Log.d(tag, "onBotResponse : $botMsg")
                    var messageFromBot: BotResponseModel? = null
                    try {
                        // Any parse exception is logged, and the payload is then treated as null.
                        messageFromBot = Gson().fromJson(botMsg, BotResponseModel::class.java)
                    } catch (e: Exception) {
                        Log.e(tag, "Exception ", e)
                    }

                    if (messageFromBot == null) {
                        Log.e(tag, "messageFromBot is null ")
                    } else if (messageFromBot.ack != null && receivedAcks.contains(messageFromBot.ack)) {
                        Log.e(tag, " ack already present " + messageFromBot.ack)
                    } else {
                        val botMessage = messageFromBot.message

                        if (botMessage == null) {
                            Log.e(tag, "botMessage is null ")
                        } else {
                            val message_time = System.currentTimeMillis()
                            val sender = User(chatBotConfig.botName)
                            message = UserMessage()

                            message.botResponseMessageModel = botMessage
                            message.sender = sender
                            // Taken from the payload; the fallback branch below replaces it with
                            // "text" for unsupported types.
                            message.messageType = botMessage.type
                            message.setDate(message_time)

                            // A typing indicator ends any pending file request by clearing the
                            // stored transactionId.
                            if ("typing_indicator" == botMessage.type) {
                                val editor = userPrefs.edit()
                                editor.putString("transactionId", null)
                                editor.apply()
                                acknowledgeMessage(messageFromBot)
                            } else if ("text" == botMessage.type) {
                                // A text that asks for a file stores the transaction id, bot ref
                                // and user id. sendFileMessage and sendFileError later read
                                // transactionId from these prefs.
                                if ("file" == botMessage.inputType) {

                                    val edit = userPrefs.edit()
                                    edit.putString("transactionId", botMessage.transactionId)
                                    edit.putString("botRefId", messageFromBot.bot_ref.toString())
                                    edit.putString("userId", messageFromBot.user_id)

                                    edit.apply()
                                }
                                message.message = botMessage.text
                                message.setDate(message_time)
                            } else if ("image" == botMessage.type || "video" == botMessage.type || "audio" == botMessage.type) {
                                val imageMessage = ImageMessage()
                                try {
                                    // If data is not a map, map and url both stay null instead of
                                    // throwing. The url keys are tried in the order image, audio,
                                    // video, whatever the message type.
                                    val map = botMessage.data as? LinkedTreeMap<String, String>
                                    var url = map?.get("image_url")
                                    if (url == null) {
                                        url = map?.get("audio_url")
                                    }
                                    if (url == null) {
                                        url = map?.get("video_url")
                                    }
                                    imageMessage.url = url
                                    message.imageMessage = imageMessage
                                } catch (e: Exception) {
                                    Log.e(tag, "" + e.message)
                                }

                            } else if ("options" == botMessage.type) {
                                try {
                                    message.botResponseOptionsModel = UiUtils.modelToObject(botMessage, BotResponseOptionsModel::class.java)
                                    optionsModel = message.botResponseOptionsModel
                                    if (optionsModel != null && optionsModel!!.data != null) {
                                        val options = optionsModel!!.data!!.options
                                        if (options != null) {
                                            Log.d(tag, "Message : " + optionsModel?.data?.message)
                                            Log.d(tag, "Message : " + options.size)
                                            Log.d(tag, "AutoFill : " + optionsModel?.isAutoFill)

                                            val optionsMessage = OptionsMessage()

                                            // Autofill keeps the options only in optionsMap, under
                                            // their lowercased text, and leaves
                                            // optionsMessage.options unset. For example, option
                                            // text "Yes" is stored under "yes". Options with empty
                                            // text are skipped, and the map is cleared first so it
                                            // holds only the latest autofill set.
                                            if (true == optionsModel?.isAutoFill) {
                                                val optionTexts = ArrayList<String?>()
                                                optionsMap.clear()
                                                for (data in options) {
                                                    if (!TextUtils.isEmpty(data.text)) {
                                                        optionTexts.add(data.text)
                                                        optionsMap[data.text.toLowerCase()] = data
                                                    }
                                                }
                                            } else {
                                                // Otherwise each option becomes an OptionUIModel, in
                                                // the same order.
                                                val optionUIModels = ArrayList<OptionUIModel>()
                                                for (i in options.indices) {
                                                    optionUIModels.add(toOptionUIModel(options[i]))
                                                }
                                                optionsMessage.options = optionUIModels
                                            }
                                            optionsMessage.message = optionsModel?.data?.message
                                            message.optionsMsg = optionsMessage
                                        }
                                    }

                                } catch (e: JsonSyntaxException) {
                                    Log.e(tag, "JSON Syntax Exception e")
                                }
                            } else if ("CAROUSEL" == botMessage.type) {
                                // Starts from an empty model, so a failed parse leaves no cards
                                // and nothing gets attached below.
                                var carouselModel = BotResponseCarouselModel()
                                try {
                                    carouselModel = UiUtils.modelToObject(botMessage, BotResponseCarouselModel::class.java)
                                } catch (e: JsonSyntaxException) {
                                    // A payload that doesn't fit the current carousel shape is
                                    // retried as the older shape. If that has cards, they are
                                    // stored both as a CarouselMessage and, after conversion, as
                                    // carouselData below.
                                    try {
                                        val oldModel = UiUtils.modelToObject(botMessage, BotResponseOldCarouselModel::class.java)
                                        val size = if (oldModel?.carouselDataModel != null) oldModel?.carouselDataModel!!.size else 0
                                        if (size > 0) {
                                            val carouselMessage = CarouselMessage()
                                            carouselMessage.carousels = oldModel?.carouselDataModel
                                            message.carouselMessage = carouselMessage
                                            carouselModel = toCarouselModel(oldModel)
                                        }
                                    } catch (e: JsonSyntaxException) {
                                        Log.e(tag, "JSON Syntax Exception e")
                                    }

                                }

                                // carouselData is attached only when there is at least one card.
                                val data = carouselModel.carouselData
                                val size = if (data?.carouselCards != null) data?.carouselCards!!.size else 0
                                if (size > 0) {
                                    Log.d(tag, "Message : " + data?.carouselCards?.size)
                                    message.carouselData = carouselModel.carouselData
                                }
                            } else if ("autocomplete" == botMessage.type) {
                                try {
                                    message.botResponseAutoComplete = UiUtils.modelToObject(botMessage, BotResponseAutoComplete::class.java)
                                    acknowledgeMessage(messageFromBot)
                                } catch (e: JsonSyntaxException) {
                                    Log.e(tag, "JSON Syntax Exception e")
                                }

                            } else if ("identity" == botMessage.type) {
                                try {
                                    message.identityServerMessage = UiUtils.modelToObject(botMessage, IdentityServerMessage::class.java)
                                    acknowledgeMessage(messageFromBot)
                                } catch (e: JsonSyntaxException) {
                                    Log.e(tag, "JSON Syntax Exception e")
                                }

                            } else if ("WEB_VIEW" == botMessage.type) {
                                try {
                                    message.botResponseWebView = UiUtils.modelToObject(botMessage, BotResponseWebView::class.java)
                                    acknowledgeMessage(messageFromBot)
                                } catch (e: JsonSyntaxException) {
                                    Log.e(tag, "JSON Syntax Exception e")
                                }

                            } else {
                                // Any other type is shown as a text saying it is not supported.
                                message.messageType = "text"
                                message.message = context.getString(R.string.error_msg_not_supported)
                                message.setDate(message_time)
                            }

                            // Every message that reaches this point is acknowledged here, whatever
                            // its type, and its ack is recorded so later repeats are dropped.
                            acknowledgeMessage(messageFromBot)
                        }
                    }
                }
                message
            }

            return liveData
        }
    /**
     * Restores the saved branding before starting the fetch. Each value posted to
     * brandingApiLiveData saves the branding again before it reaches observers. Each read of this
     * property starts a new fetch.
     */
    val brandingLiveData: LiveData<Boolean>
        get() {
            chatBotConfig.restoreBranding(context);
            repository.fetchBranding(brandingApiLiveData);
            val data = Transformations.map(brandingApiLiveData) { branding ->
                chatBotConfig.saveBranding(context);
                branding
            };

            return data;
        }

    /**
     * Copies payload, text and type; no other fields are carried over.
     */
    private fun toOptionUIModel(optionsEntity: OptionsEntity): OptionUIModel {
        val optionUIModel = OptionUIModel()
        optionUIModel.payload = optionsEntity.payload
        optionUIModel.text = optionsEntity.text
        optionUIModel.type = optionsEntity.type
        return optionUIModel
    }

    /**
     * Wraps the old carousel's card list as CarouselData with no style config. The only caller
     * passes a model whose list is non-empty, so the !! holds there.
     */
    private fun toCarouselModel(carouselModel: BotResponseOldCarouselModel?): BotResponseCarouselModel {
        val model = BotResponseCarouselModel()
        val list = carouselModel?.carouselDataModel
        val data = CarouselData()
        data.setCarouselCards(list!!)
        data.setCarouselStyleConfig(null)
        model.carouselData = data

        return model
    }

    private fun acknowledgeMessage(messageFromBot: BotResponseModel?) {
        // The string "null" is treated like a missing ack.
        if (messageFromBot?.ack != null && "null" != messageFromBot.ack) {
            receivedAcks.add(messageFromBot.ack)
            sendMessageReceived(messageFromBot.ack, messageFromBot.bot_ref, chatBotConfig.userId)
        }
    }

    /**
     * Builds the msg_received payload; serializeNulls keeps null fields as explicit JSON nulls.
     * With a null socket nothing is emitted, though the log line still runs.
     */
    private fun sendMessageReceived(ack: String, botRef: Int, userId: String) {
        val messageAckModel = MessageAckModel()
        messageAckModel.ack = ack
        messageAckModel.bot_ref = botRef
        messageAckModel.user_id = userId
        messageAckModel.bot_key = chatBotConfig.botKey
        val gson = GsonBuilder().serializeNulls().create()
        val json = gson.toJson(messageAckModel)

        try {
            val jsonObject = JSONObject(json)
            val socket = repository.socket
            socket?.emit("msg_received", jsonObject)
            Log.d(tag, " sending msg_received ack $jsonObject")
        } catch (e: JSONException) {
            Log.e(tag, "Exception ", e)
        }

    }

    /**
     * Keeps only the newest historyLimit messages; for example, 30 messages with a limit of 20
     * saves indices 10 to 29. The sublist is a view of messageList, so the spannable-to-text step
     * also changes the live messages. An empty list leaves the saved history untouched.
     */
    @SuppressLint("ApplySharedPref")
    fun saveChatHistory() {
        if (messageList.size != 0) {
            val limit = chatBotConfig.historyLimit
            val tempList: List<UserMessage>
            if (messageList.size > limit) {
                tempList = messageList.subList(messageList.size - limit, messageList.size)
            } else {
                tempList = messageList.subList(0, messageList.size)
            }
            for (userMessage in tempList) {
                // A spannable is stored by its string form in message, and loadChatHistory
                // rebuilds the spannable from that string.
                if ("SENDER_SPANNABLE_TEXT" == userMessage.messageType) {
                    userMessage.message = userMessage.spannableString.toString()
                }
            }
            val editor = historyPrefs.edit()
            // The clear is committed first, then the new list in a second synchronous commit, so
            // the prefs file ends up holding only chatList.
            editor.clear().commit()
            editor.putString("chatList", Gson().toJson(tempList))
            editor.commit()
        }
    }

    /**
     * Sends welcome_msg built from the config; nothing is sent while the socket is null.
     */
    private fun sendWelcomeMsg() {

        val welcomeUserIdModel = WelcomeUserIdResponse(chatBotConfig)

        val gson = GsonBuilder().serializeNulls().create()
        val json = gson.toJson(welcomeUserIdModel)

        Log.d(tag, " $json")
        try {
            val jsonObject = JSONObject(json)
            val socket = repository.socket
            socket?.emit("welcome_msg", jsonObject)
            Log.d(tag, "sending welcome_msg $jsonObject")
        } catch (e: JSONException) {
            Log.e(tag, "Exception ", e)
        }

    }

    /**
     * Goes through repository.sendMessage rather than a socket emit. The message is never put in
     * pendingMessages, so it is not resent after a welcome event. sentCount is still raised, so
     * the next message gets a new ack.
     */
    private fun sendSkipMessage(skipIdentityModel: IdentitySkipMessageModel?) {
        val gson = GsonBuilder().serializeNulls().create()
        val json = gson.toJson(skipIdentityModel)

        Log.d(tag, " $json")

        repository.sendMessage(json)

        sentCount++
        Log.d(tag, "SENDING User message$json")
    }

    /**
     * Emits user_msg; callers set the ack and add the message to pendingMessages beforehand.
     * sentCount rises whether or not a socket exists, but not when the JSON conversion fails.
     */
    fun sendUserMessage(textMessageModel: UserMsgModel) {
        val gson = GsonBuilder().serializeNulls().create()
        val json = gson.toJson(textMessageModel)

        Log.d(tag, " $json")
        try {
            val jsonObject = JSONObject(json)
            val socket = repository.socket

            socket?.emit("user_msg", jsonObject, Ack { args ->
                // the server acknowledges with the ack id of the received message
                if (args != null && args.isNotEmpty() && args[0] is Int) {
                    // An ack that is not an Int leaves the entry pending, so it is resent on the
                    // next welcome event.
                    val key = args[0] as Int
                    pendingMessages.remove(key)
                }

            })
            sentCount++
            Log.d(tag, "SENDING User message$jsonObject")
        } catch (e: JSONException) {
            Log.e(tag, "Exception ", e)
        }

    }

    fun getFileUri(): Uri? {
        return fileUri
    }


    /**
     * Returns the live map itself, so callers' changes affect this view model's state.
     */
    fun getOptionsMap(): HashMap<String, OptionsEntity> {
        return optionsMap
    }

    /**
     * Collects each option's text in order; an empty input gives an empty list.
     */
    fun getOptionTextsFor(model: ArrayList<OptionUIModel>): ArrayList<String> {
        val list = ArrayList<String>()
        if (model.size != 0) {
            var i = 0
            while (i < model.size) {
                list.add(model[i++].text)
            }
        }
        return list
    }

    /**
     * Returns null when nothing was saved, because Gson returns null for a null string. Spannable
     * entries with non-empty text get their spannable rebuilt with buildFileSpannable.
     */
    fun loadChatHistory(): ArrayList<UserMessage>? {

        val tempList: ArrayList<UserMessage>? = Gson().fromJson(historyPrefs.getString("chatList", null),
                object : TypeToken<ArrayList<UserMessage>>() {

                }.type)


        if (tempList != null && !tempList.isEmpty()) {
            for (userMessage in tempList) {
                if ("SENDER_SPANNABLE_TEXT" == userMessage.messageType) {
                    if (userMessage.message.length > 0) {
                        userMessage.spannableString = UiUtils.buildFileSpannable(context, userMessage.message)
                    }
                }
            }
        }

        return tempList
    }

    /**
     * Example: with sentCount 4, the message gets ack 4 and is stored as pendingMessages[4].
     * Sending raises sentCount to 5, and the server's ack of 4 removes the entry.
     */
    fun sendFileMessage(responseObject: ResponseObject) {
        val userMsgMessageModel = UserMsgMessageModel()

        userMsgMessageModel.mimeType = (responseObject.mimeType)
        userMsgMessageModel.name = (responseObject.name)
        // The transaction id stored when the bot asked for a file is used once and then cleared.
        userMsgMessageModel.transactionId = (userPrefs.getString("transactionId", null))

        val edit = userPrefs.edit()
        edit.putString("transactionId", null)
        edit.apply()

        userMsgMessageModel.type = ("file")
        userMsgMessageModel.url = (responseObject.url)

        val userMsgModel = UserMsgModel()
        userMsgModel.message = (userMsgMessageModel)
        userMsgModel.user_id = (chatBotConfig.userId)
        userMsgModel.ack = (sentCount)
        userMsgModel.bot_key = (chatBotConfig.botKey)
        pendingMessages[userMsgModel.ack] = userMsgModel
        //If socket is connected send message else message will be sent in welcome message method.
        sendUserMessage(userMsgModel)

    }

    /**
     * Delegates the upload to the repository and returns its LiveData directly.
     */
    fun uploadFile(uri: Uri): MutableLiveData<FileUploadResponse?> {
        return repository.uploadFile(uri)
    }

    /**
     * Sends a file message built with "error" and the stored transactionId, which, unlike in
     * sendFileMessage, stays in the prefs. Ack numbering and pending handling are the same as for
     * sendFileMessage.
     */
    fun sendFileError() {
        val transactionId = userPrefs.getString("transactionId", null)
        val userMsgMessageModel = UserMsgMessageModel(null, "file", null, null, "error", null, transactionId)

        val userMsgModel =
                UserMsgModel(sentCount, userMsgMessageModel, chatBotConfig.botKey, chatBotConfig.userId)
        pendingMessages[userMsgModel.ack] = userMsgModel
        //If socket is connected send message else message will be sent in welcome message method.
        sendUserMessage(userMsgModel)

    }

    /**
     * Remembers the picked uri for getFileUri and reads its display name from the content
     * resolver. A null intent or uri, or any failure in the query, gives an empty string.
     */
    fun getFileName(data: Intent?): String {
        val uri = data?.data
        fileUri = uri
        if (uri == null) return ""
        var displayName = ""
        try {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            var idx = 0
            if (cursor != null) {
                idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            }
            if (cursor != null) {
                cursor.moveToFirst()
            }
            if (cursor != null) {
                // A null column value gives an empty name.
                displayName = cursor.getString(idx) ?: ""
            }
            cursor?.close()
        } catch (e: Exception) {
            Log.e(tag, e.message)
            return ""
        }

        return displayName
    }

    /**
     * Answers an identity prompt with Action(skip) and sends extraData, built from the welcome
     * event, as key. Its ack is the current sentCount.
     */
    fun sendSkipIdentity(skip: Boolean) {
        val identityResponse = ClientResponseSkipIdentity()
        identityResponse.type="identity"
        identityResponse.action = Action(skip)
        val skipIdentityModel = IdentitySkipMessageModel()
        skipIdentityModel.ack = sentCount
        skipIdentityModel.bot_key = chatBotConfig.botKey
        skipIdentityModel.message = identityResponse
        skipIdentityModel.user_id = chatBotConfig.userId
        skipIdentityModel.key =  chatBotConfig.extraData
        sendSkipMessage(skipIdentityModel)
    }

    /**
     * Delegates to repository.askUserId.
     */
    fun resetSocket() {
        repository.askUserId()
    }

    /**
     * False while the repository has no socket.
     */
    val isSocketConnected: Boolean
        get() = repository.socket?.connected() ?: false

    fun startSocket() {
        repository.connect()
    }

    fun stopSocket() {
        repository.reconnect()
    }

    fun disconnectSocket() {
        repository.disconnect()
    }

    /**
     * Does no cleanup of its own; closing the socket is left to disconnectSocket.
     */
    override fun onCleared() {
        super.onCleared()

    }
}
