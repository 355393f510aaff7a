/*
 * Links the chat screen to the bot server through the shared socket and exposes server events as
 * LiveData. Construction connects at once when a config exists: connect takes the socket, creates
 * listeners, registers them and opens the connection. Listeners update the LiveData fields, and an
 * ask_userid event makes askUserId answer with the serialized config. sendMessage emits user_msg,
 * and uploadFile posts a file on its own thread.
 */
package com.en.botsdk.repository

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.en.botsdk.activity.SocketProvider
import com.en.botsdk.branding.BrandingElementProvider
import com.en.botsdk.branding.MultipartUploader
import com.en.botsdk.models.AskUserIdResponse
import com.en.botsdk.models.FileUploadResponse
import com.en.botsdk.ui.ChatBotConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import io.socket.client.Socket
import io.socket.emitter.Emitter
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URISyntaxException

class ChatRepository(private val context: Context) {
    private val tag = javaClass.simpleName
    /**
     * Set only by connect; null when no config exists or SocketProvider could not build a socket.
     */
    var socket: Socket? = null
        private set
    private val config: ChatBotConfig? = ChatBotConfig.getInstance()
    val botResponseLiveData = MutableLiveData<Array<Any>?>()
    private val mainHandler = Handler(Looper.getMainLooper())
    val welcomeMsgLiveData = MutableLiveData<Array<Any>?>()
    val connectErrorLiveData = MutableLiveData<Boolean>()
    val connectedLiveData = MutableLiveData<Boolean>()
    /**
     * Assigned in createListeners; disconnect reads them only through socket?., which skips the
     * call while socket is null.
     */
    private lateinit var onConnect: Emitter.Listener
    private lateinit var onDisconnect: Emitter.Listener
    private lateinit var onConnectError: Emitter.Listener
    private lateinit var onAskUserId: Emitter.Listener
    private lateinit var onGotUserId: Emitter.Listener
    private lateinit var onBotResponse: Emitter.Listener
    private lateinit var onUpgrade: Emitter.Listener
    private lateinit var onWelcomeMsg: Emitter.Listener

    init {
        try {
            // Without a config socket stays null, so every later emit or registration is a no-op.
            if (config != null) {
                connect()
            }
        } catch (e: URISyntaxException) {
            Log.e(tag, "Exception in Server url $e")
        }
    }

    private fun connectSocket() {
        // Listeners are built first because the on calls below read these lateinit fields.
        createListeners()
        socket?.on(Socket.EVENT_CONNECT, onConnect)
        socket?.on(Socket.EVENT_DISCONNECT, onDisconnect)
        socket?.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        // A timeout is reported the same way as a connect error.
        socket?.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        socket?.on("ask_userid", onAskUserId)
        socket?.on("got_userid", onGotUserId)
        socket?.on("bot_response", onBotResponse)
        socket?.on("upgrades", onUpgrade)
        socket?.on("welcome_msg", onWelcomeMsg)
        // Registering before connect ensures an early connect or error event is not missed.
        socket?.connect()
    }

    private fun createListeners() {
        onConnect = Emitter.Listener {
            Log.d(tag, "Connected")
            connectedLiveData.postValue(true)
        }

        onDisconnect = Emitter.Listener {
            Log.d(tag, "disconnected")
        }

        onConnectError = Emitter.Listener {
            Log.e(tag, "Error connecting OnConnect Error")
            connectErrorLiveData.postValue(true)
        }

        onAskUserId = Emitter.Listener {
            askUserId()
        }

        onGotUserId = Emitter.Listener { Log.d(tag, "onGotUserId") }

        // Socket callbacks run off the main thread, so each event is set on the main looper in
        // order; postValue would keep only the latest. The raw event args are forwarded unchanged.
        onBotResponse = Emitter.Listener { args -> mainHandler.post { botResponseLiveData.value = args } }

        onUpgrade = Emitter.Listener { Log.d(tag, "onUpgrade") }

        onWelcomeMsg = Emitter.Listener { args -> welcomeMsgLiveData.postValue(args) }
    }

    fun connect() {
        // Every ChatRepository shares this one socket and its connection.
        socket = SocketProvider.instance.socket
        connectSocket()
    }

    fun reconnect() {
        // Only emits a reconnect event; it never calls connect on the socket.
        socket?.emit("reconnect", null)
    }

    fun askUserId() {
        val askId = AskUserIdResponse(config)
        // serializeNulls keeps null fields as explicit JSON nulls instead of dropping them.
        val json = GsonBuilder().serializeNulls().create().toJson(askId)
        Log.d(tag, " $json")
        try {
            // The Gson string is reparsed into a JSONObject, which emit sends as a JSON payload.
            val obj = JSONObject(json)
            socket?.emit("ask_userid", obj)
            Log.d(tag, "sending ask_userid $obj")
        } catch (e: JSONException) {
            Log.e(tag, "Exception ", e)
        }
    }

    /**
     * Expects a JSON object string; invalid text is logged and nothing is sent.
     */
    fun sendMessage(json: String) {
        try {
            val obj = JSONObject(json)
            socket?.emit("user_msg", obj)
        } catch (e: JSONException) {
            Log.e(tag, "Exception ", e)
        }
    }

    /**
     * Returns at once with an empty LiveData that later gets the parsed response, or nothing if
     * upload, reading or parsing fails.
     */
    fun uploadFile(uri: Uri): MutableLiveData<FileUploadResponse?> {
        val fileUploadResponse = MutableLiveData<FileUploadResponse?>()
        Thread(Runnable {
            var response: String? = null
            val charset = "UTF-8"
            try {
                val multipart = MultipartUploader(ChatBotConfig.getInstance().uploadUrl, charset, context)
                // Below KitKat no file part is added, yet the response is still read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    multipart.addFilePart("file", null, uri)
                }
                response = multipart.readResponse()
            } catch (ex: IOException) {
                ex.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            if (response != null) {
                try {
                    val fileResponse = Gson().fromJson(response, FileUploadResponse::class.java)
                    fileUploadResponse.postValue(fileResponse)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        }).start()
        return fileUploadResponse
    }

    fun fetchBranding(brandingApiLiveData: MutableLiveData<Boolean>) {
        BrandingElementProvider(brandingApiLiveData).loadBranding()
    }

    /**
     * Closes the shared socket, then removes only this instance's listeners; SocketProvider keeps
     * the socket cached, so connect reuses it.
     */
    fun disconnect() {
        socket?.disconnect()
        socket?.off(Socket.EVENT_CONNECT, onConnect)
        socket?.off(Socket.EVENT_DISCONNECT, onDisconnect)
        socket?.off(Socket.EVENT_CONNECT_ERROR, onConnectError)
        socket?.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        socket?.off("ask_userid", onAskUserId)
        socket?.off("got_userid", onGotUserId)
        socket?.off("bot_response", onBotResponse)
        socket?.off("upgrades", onUpgrade)
        socket?.off("welcome_msg", onWelcomeMsg)
    }
}
