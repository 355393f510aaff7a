/*
 * Shows a form of identity attributes passed in through the intent, collects what the user types
 * and submits it over the shared socket.io connection, then waits for the bot's identity reply.
 * onCreate reads the intent, registers a bot_response listener and fills a RecyclerView through
 * AttributeAdapter. The adapter reports each edit back through onEditTextUpdated, which feeds
 * attributeValues and SharedPreferences. Continue emits those values as a user_msg.
 * handleBotResponse parses each reply, drops repeated acks, then either finishes on login success
 * or shows the server's error, and acknowledges the reply with msg_received.
 */
package com.en.botsdk.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.en.botsdk.AttributeAdapter
import com.en.botsdk.EditTextCallback
import com.en.botsdk.R
import com.en.botsdk.activity.SocketProvider
import com.en.botsdk.models.BotResponseModel
import com.en.botsdk.models.IdentitySubmitMessageModel
import com.en.botsdk.models.MessageAckModel
import com.en.botsdk.ui.models.Action
import com.en.botsdk.ui.models.Attribute
import com.en.botsdk.ui.models.ClientResponseSubmitModel
import com.en.botsdk.ui.models.IdentityServerMessage
import com.en.botsdk.ui.models.User
import com.en.botsdk.ui.models.UserMessage
import com.en.botsdk.utils.UiUtils
import com.en.botsdk.utils.hideView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONException
import org.json.JSONObject

class IdentityActivity : AppCompatActivity(), EditTextCallback {

    private val logTag = IdentityActivity::class.java.simpleName
    /**
     * Acks of bot responses already processed; a later response carrying one of these is dropped
     * before any handling.
     */
    private val receivedAcks = HashSet<String>()
    private val chatBotConfig = ChatBotConfig.getInstance()
    /**
     * Display names of fields that were edited to empty text; it can hold the same name more than
     * once, and the Continue check only reads its size.
     */
    private val emptyFieldNames = ArrayList<String>()
    /**
     * Latest non-empty value per attributeId; this is the params map sent to the server on
     * Continue.
     */
    private val attributeValues = HashMap<String, String>()
    private var attributeList = ArrayList<Attribute>()
    private var skipLogin = false
    private var title: String? = null
    private var adapter: AttributeAdapter? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var socket: Socket? = null
    /**
     * Starts from the caller's messageCounter extra and becomes the ack of each submission, so
     * starting at 5 the first submit carries ack 5 and the next carries 6.
     */
    private var messageCounter = 0
    /**
     * Kept as a field so onDestroy can pass this same instance to off.
     */
    private lateinit var botResponseListener: Emitter.Listener

    // Caches view lookups by id
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * On a miss it calls findViewById, so an id that resolved to null is looked up again on every
     * call rather than served from the map.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.title = ChatBotConfig.getInstance().botName
        setContentView(R.layout.activity_identity_constraint)

        // Order matters: initFromIntent sets prefs and socket before loadAttributes reads prefs,
        // and setupAdapter runs after loadAttributes because that step replaces attributeList,
        // which the adapter must receive.
        initFromIntent()
        setupRecyclerView()
        setupAdapter()
        setupClickListeners()
    }

    private fun initFromIntent() {
        prefs = this.getSharedPreferences("Attributes", Context.MODE_PRIVATE)
        messageCounter = intent.getIntExtra("messageCounter", 0)
        socket = SocketProvider.instance.socket
        registerSocketListener()
    }

    private fun registerSocketListener() {
        // The listener may fire off the main thread, which is why handleBotResponse does its view
        // changes and finish calls inside runOnUiThread.
        botResponseListener = Emitter.Listener { args -> handleBotResponse(args) }
        socket?.on("bot_response", botResponseListener)
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        (getCachedView(R.id.rv_attribute_list) as RecyclerView?)
            ?.layoutManager = layoutManager
        loadAttributes()
    }

    private fun setupAdapter() {
        adapter = AttributeAdapter(this, attributeList, this)
        (getCachedView(R.id.rv_attribute_list) as RecyclerView?)
            ?.adapter = adapter
    }

    private fun setupClickListeners() {
        (getCachedView(R.id.tv_skip_identity) as TextView?)?.setOnClickListener {
            // Skipping returns RESULT_OK with the SkipLogin flag read from the intent.
            finishWithResult()
        }

        (getCachedView(R.id.btn_continue) as Button?)?.setOnClickListener {
            val errors = StringBuilder()
            // When no field was ever edited, every display name is listed, e.g. Name, Email, Phone
            // gives "Input mandatory for Name,Email,Phone". The loop writes all but the last with
            // a trailing comma, and the last is appended alone.
            if (attributeValues.size == 0) {
                (getCachedView(R.id.tv_all_field_empty_error) as TextView?)?.visibility = View.VISIBLE
                for (i in 0..attributeList.size - 2) {
                    errors.append(attributeList[i].displayName).append(",")
                }
                errors.append(attributeList[attributeList.size - 1].displayName)
                (getCachedView(R.id.tv_all_field_empty_error) as TextView?)?.text = "Input mandatory for $errors"
            } else if (attributeValues.size > 0) {
                (getCachedView(R.id.progress_bar) as ProgressBar?)?.visibility = View.VISIBLE
                sendClientResponse(attributeValues)
            }
        }
    }

    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("SkipLogin", skipLogin)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * Empty text records the display name and drops the value stored for that attributeId, while
     * non-empty text overwrites it. SharedPreferences is keyed by display name and always receives the latest
     * text, with apply writing it asynchronously.
     */
    override fun onEditTextUpdated(view: EditText, adapterPosition: Int) {
        prefsEditor = prefs?.edit()
        if (view.text?.toString() == "") {
            emptyFieldNames.add(attributeList[adapterPosition].displayName)
            attributeValues.remove(attributeList[adapterPosition].attributeId)
        } else {
            attributeValues[attributeList[adapterPosition].attributeId] = view.text?.toString() ?: ""
        }
        prefsEditor?.putString(attributeList[adapterPosition].displayName, view.text?.toString())
        prefsEditor?.apply()
    }

    /**
     * Only the first argument is used; its string form is parsed as a BotResponseModel, and a
     * parse failure or a null result ends handling after logging.
     */
    private fun handleBotResponse(args: Array<out Any>?) {
        if (args == null || args.isEmpty()) return

        val onMessageText = args[0].toString()
        Log.d(logTag, "onBotResponse : $onMessageText")

        val messageFromBot: BotResponseModel = try {
            Gson().fromJson(onMessageText, BotResponseModel::class.java)
        } catch (e: Exception) {
            Log.e(logTag, "Exception ", e)
            return
        } ?: run {
            Log.e(logTag, "messageFromBot is null ")
            return
        }

        val botMessage = messageFromBot.message
        // Skip messages whose ack was already handled
        if (messageFromBot.ack != null && receivedAcks.contains(messageFromBot.ack)) {
            Log.e(logTag, " ack already present ${messageFromBot.ack}")
            return
        }
        if (botMessage == null) {
            Log.e(logTag, "botMessage is null ")
            return
        }

        val date = System.currentTimeMillis()
        val userMessage = UserMessage()
        userMessage.sender = User(chatBotConfig.botName)
        userMessage.messageType = botMessage.type
        userMessage.setDate(date)

        // Only identity replies are handled; other types are neither shown nor acknowledged.
        if ("identity" == botMessage.type) {
            // The generic message is serialized back to JSON and parsed again to read it as an
            // IdentityServerMessage; failure yields null and falls to the error branch, which then
            // shows nothing.
            val identityServerMessage: IdentityServerMessage? = try {
                val gson = Gson()
                val resp = gson.toJson(botMessage)
                gson.fromJson(resp, IdentityServerMessage::class.java)
            } catch (e: Exception) {
                Log.e(logTag, "Exception ", e)
                null
            }

            // A changed userId is saved and the shared socket disconnected, and
            // IS_SOCKET_RECONNECT tells the caller to reconnect. The setResult post is queued
            // before the finish post, so the result is set first.
            if (identityServerMessage?.data?.isLoginSuccess == true) {
                if (ChatBotConfig.getInstance().userId != identityServerMessage?.data?.userId) {
                    ChatBotConfig.getInstance().saveUserId(identityServerMessage?.data?.userId)
                    SocketProvider.instance.disconnect()
                    runOnUiThread {
                        val resultIntent = Intent()
                        resultIntent.putExtra("IS_SOCKET_RECONNECT", true)
                        setResult(Activity.RESULT_OK, resultIntent)
                    }
                }
                runOnUiThread { finish() }
            } else {
                // A failed login with an errorMessage hides the progress bar and shows that
                // message in the error view.
                identityServerMessage?.data?.errorMessage?.let {
                    runOnUiThread { showError(false, identityServerMessage?.data?.errorMessage) }
                }
            }

            val ack = messageFromBot.ack
            // The literal string "null" is treated like a missing ack. Recording the ack here is
            // what makes the earlier check drop a repeated delivery.
            if (ack != null && ack != "null") {
                receivedAcks.add(ack)
                sendMessageAck(ack, messageFromBot.bot_ref, ChatBotConfig.getInstance().userId)
            }
        }
    }

    private fun sendClientResponse(map: HashMap<String, String>) {
        // A disconnected socket only shows a toast, so the progress bar made visible by Continue
        // stays shown.
        if (socket?.connected() == false) {
            Toast.makeText(this, "Please check your internet connectivity", Toast.LENGTH_SHORT).show()
            Log.e(logTag, "Socket not connected. Not sending data")
            return
        }
        val clientResponseSubmitModel = ClientResponseSubmitModel()
        clientResponseSubmitModel.action = Action()
        clientResponseSubmitModel.params = map
        clientResponseSubmitModel.type = "identity"

        val identitySubmitMessageModel = IdentitySubmitMessageModel()
        identitySubmitMessageModel.ack = messageCounter
        identitySubmitMessageModel.bot_key = chatBotConfig.botKey
        identitySubmitMessageModel.message = clientResponseSubmitModel
        identitySubmitMessageModel.user_id = chatBotConfig.userId
        // The extraData from the config is sent under the key field.
        identitySubmitMessageModel.key = chatBotConfig.extraData

        emitUserMessage(identitySubmitMessageModel)
    }

    private fun emitUserMessage(identitySubmitMessageModel: IdentitySubmitMessageModel) {
        // serializeNulls keeps null fields as explicit JSON nulls instead of omitting them, and
        // the string is then turned into a JSONObject for emit.
        val gson = GsonBuilder().serializeNulls().create()
        val json = gson.toJson(identitySubmitMessageModel)

        Log.d(logTag, " $json")
        try {
            val obj = JSONObject(json)
            socket?.emit("user_msg", obj, {})
            // The counter advances only after the JSON parsed and the emit was issued; a
            // JSONException leaves it unchanged.
            messageCounter++
            Log.d(logTag, "SENDING User message" + obj.toString())
        } catch (e: JSONException) {
            Log.e(logTag, "Exception ", e)
        }
    }

    private fun showError(isSuccess: Boolean, errorMessage: String?) {
        // Acts only on failure with a message; a success or null message leaves the views as they
        // are.
        if (!isSuccess && errorMessage != null) {
            (getCachedView(R.id.progress_bar) as ProgressBar?)?.visibility = View.GONE
            (getCachedView(R.id.tv_all_field_empty_error) as TextView?)?.visibility = View.VISIBLE
            (getCachedView(R.id.tv_all_field_empty_error) as TextView?)?.text = errorMessage
        }
    }

    override fun onDestroy() {
        // Removes this activity's listener from the shared socket so later responses no longer
        // reach a destroyed activity.
        socket?.off("bot_response", botResponseListener)
        super.onDestroy()
    }

    /**
     * Runs only when the Attributes extra exists and prefs was set. It first clears any stored
     * entries, so prefs ends up holding only edits made on this screen.
     */
    private fun loadAttributes() {
        val prefs = prefs
        val identityAttributesList = intent.getParcelableArrayListExtra<Attribute>("Attributes")
        if (identityAttributesList != null && prefs != null) {
            if (prefs.all != null && prefs.all.isNotEmpty()) {
                prefsEditor = prefs.edit()
                prefsEditor?.clear()
                prefsEditor?.apply()
            }
            // Re-reads the extra to replace the initial empty list; setupAdapter must run after
            // this to see it.
            attributeList = intent.getParcelableArrayListExtra("Attributes")
            // SkipLogin defaults to true, so the skip link is hidden only when the caller passes
            // false.
            skipLogin = intent.getBooleanExtra("SkipLogin", true)
            if (!skipLogin) {
                hideView(getCachedView(R.id.tv_skip_identity) as TextView)
            }
            title = intent.getStringExtra("Title")
            (getCachedView(R.id.tv_identity_title) as TextView?)?.text = title

            val themeFont = ChatBotConfig.getInstance().themeFont
            val chatHistoryLimit = ChatBotConfig.getInstance().historyLimit

            // An empty themeFont leaves the layout's default typefaces; otherwise the same font is
            // loaded for the title, Continue button and skip link.
            if (themeFont.length > 0) {
                (getCachedView(R.id.tv_identity_title) as TextView).typeface =
                    UiUtils.loadFont(this, themeFont, chatHistoryLimit)
                (getCachedView(R.id.btn_continue) as Button).typeface =
                    UiUtils.loadFont(this, themeFont, chatHistoryLimit)
                (getCachedView(R.id.tv_skip_identity) as TextView).typeface =
                    UiUtils.loadFont(this, themeFont, chatHistoryLimit)
            }
        }
    }

    /**
     * Confirms receipt of a bot response by emitting msg_received with the ack, bot_ref, user id
     * and bot key; a JSON failure is only logged.
     */
    private fun sendMessageAck(ack: String, bot_ref: Int, user_id: String) {
        val messageAckModel = MessageAckModel()
        messageAckModel.ack = ack
        messageAckModel.bot_ref = bot_ref
        messageAckModel.user_id = user_id
        messageAckModel.bot_key = chatBotConfig.botKey
        val gson = GsonBuilder().serializeNulls().create()
        val jsonInString = gson.toJson(messageAckModel)
        try {
            val obj = JSONObject(jsonInString)
            socket?.emit("msg_received", obj)
            Log.d(logTag, " sending msg_received ack $obj")
        } catch (e: JSONException) {
            Log.e(logTag, "Exception ", e)
        }
    }
}
