/*
 * Loads chat branding settings on a background thread, using a GET to the webchat parameters URL
 * and a PUT to the branding element URL. Each response body is read line by line and parsed with
 * Gson. Both parsed models, or null where a request or parse failed, are handed to the
 * ChatBotConfig singleton. The live data is then posted true only when the GET result parsed.
 * Network and parse errors are logged or printed rather than thrown.
 */
package com.en.botsdk.branding

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.webservice.model.GetBrandingResponseModel
import com.en.botsdk.webservice.model.PutBrandingResponseModel
import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

/**
 * liveData is only ever posted true, after a successful GET, and never false.
 */
internal class BrandingElementProvider(private val liveData: MutableLiveData<Boolean>) {

    private val logTag: String = BrandingElementProvider::class.java.simpleName

    /**
     * Returns null when host is null, when the connection or read throws, or when Gson cannot
     * parse the body.
     */
    private fun fetchBranding(host: String?): GetBrandingResponseModel? {
        var response: GetBrandingResponseModel? = null
        if (host == null) return response
        try {
            val urlConnection = URL(host).openConnection() as HttpURLConnection
            try {
                val bufferedReader = BufferedReader(InputStreamReader(urlConnection.inputStream))
                val builder = StringBuilder()
                // readLine strips line terminators, so each line is re-joined with a newline to
                // keep adjacent JSON tokens apart.
                do {
                    val inputString = bufferedReader.readLine()
                    if (inputString != null) {
                        builder.append(inputString).append("\n")
                    } else {
                        break
                    }
                } while (true)
                bufferedReader.close()
                try {
                    response = Gson().fromJson(builder.toString(), GetBrandingResponseModel::class.java)
                } catch (e: Exception) {
                    Log.e(logTag, "Exception ", e)
                }
            } finally {
                // Disconnecting in finally releases the connection even when the read throws.
                urlConnection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(logTag, e.message, e)
        }
        return response
    }

    /**
     * Posts a fixed JSON body naming four branding elements and parses the reply, returning null
     * on a null URL or an IOException.
     */
    private fun putBranding(urlString: String?): PutBrandingResponseModel? {
        var httpURLConnection: HttpURLConnection? = null
        var model: PutBrandingResponseModel? = null
        var responseMessage: String? = null
        if (urlString == null) return model
        try {
            val url = URL(urlString)
            httpURLConnection = url.openConnection() as HttpURLConnection
            // doOutput must be set before outputStream is requested, or the request body cannot be
            // written.
            httpURLConnection.doOutput = true
            httpURLConnection.requestMethod = "PUT"
            httpURLConnection.setRequestProperty("Content-Type", "application/json")
            val requestData = "{\"brandingElementNames\":[\"ENGATI_PLATFORM_NAME\",\"ENGATI_WEBCHAT_THEME_COLOR\",\"ENGATI_WEBSITE_URL\",\"ENGATI_ICON_URL\"]}"
            val outputStreamWriter = OutputStreamWriter(httpURLConnection.outputStream)
            outputStreamWriter.write(requestData)
            // Closing the writer flushes the body before inputStream is read.
            outputStreamWriter.close()
            val bufferedReader = BufferedReader(InputStreamReader(httpURLConnection.inputStream))
            val builder = StringBuilder()
            do {
                val inputString = bufferedReader.readLine()
                if (inputString != null) {
                    builder.append(inputString).append("\n")
                } else {
                    break
                }
            } while (true)
            bufferedReader.close()
            responseMessage = builder.toString()
            Log.d(logTag, responseMessage)
            try {
                model = Gson().fromJson(responseMessage, PutBrandingResponseModel::class.java)

            } catch (e: Exception) {
                Log.e(logTag, "Exception ", e)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            httpURLConnection?.disconnect()
        }
        return model
    }

    fun loadBranding() {
        // The requests run on a new thread because Android forbids network calls on the main
        // thread, and the GET and PUT run one after the other.
        Thread(Runnable {
            val chatBotConfig: ChatBotConfig = ChatBotConfig.getInstance()
            val getBranding = this.fetchBranding(chatBotConfig.getWebchatParametersUrl())
            val putBranding = putBranding(chatBotConfig.getBrandingElementUrl())
            // The setters are called even when a result is null.
            chatBotConfig.setBrandingModel(getBranding)
            chatBotConfig.setPutBrandingModel(putBranding)
            // postValue is used because this runs off the main thread, and the PUT result has no
            // effect on what is posted.
            if (getBranding != null) {
                liveData.postValue(true)
            }
        }).start()
    }
}
