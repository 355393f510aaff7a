/*
 * Keeps one shared Socket.IO client per process: reading socket builds it from the config's
 * baseUrl once and caches it, and disconnect removes every listener, closes it and clears the
 * cache so the next read rebuilds it.
 */
package com.en.botsdk.activity

import android.util.Log
import com.en.botsdk.ui.ChatBotConfig
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException

class SocketProvider private constructor() {

    private val tag = javaClass.simpleName

    private var cachedSocket: Socket? = null
    private var config: ChatBotConfig? = ChatBotConfig.getInstance()

    // Lazily creates the socket for the configured server url
    val socket: Socket?
        get() {
            // A bad url leaves the cache null, so each later read retries.
            if (cachedSocket == null && config != null) {
                try {
                    cachedSocket = IO.socket(config!!.baseUrl)
                } catch (e: URISyntaxException) {
                    Log.e(tag, "Exception in Server url " + e)
                }

            }
            return cachedSocket
        }

    fun disconnect() {
        if (cachedSocket != null) {
            cachedSocket!!.off()
            cachedSocket!!.disconnect()
            cachedSocket = null
        }
    }

    companion object {

        val instance = SocketProvider()
    }

}
