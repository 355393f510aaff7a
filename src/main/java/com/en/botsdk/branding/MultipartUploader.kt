package com.en.botsdk.branding

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/**
 * A multipart/form-data POST over HttpURLConnection. Each file part is read through the content
 * resolver, with its display name and type; readResponse ends the body and returns the answer.
 */
class MultipartUploader(requestUrl: String, private val charset: String, private val context: Context) {
    private val boundary = "===" + UUID.randomUUID() + "==="
    private val connection = URL(requestUrl).openConnection() as HttpURLConnection
    private val output: DataOutputStream

    init {
        connection.useCaches = false
        connection.doOutput = true
        connection.doInput = true
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        output = DataOutputStream(connection.outputStream)
    }

    /**
     * A null fileName takes the display name the content resolver gives for the uri.
     */
    fun addFilePart(fieldName: String, fileName: String?, uri: Uri) {
        val resolver = context.contentResolver
        val name = fileName ?: resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment
        val type = resolver.getType(uri) ?: "application/octet-stream"
        output.write(("--$boundary\r\nContent-Disposition: form-data; name=\"$fieldName\"; filename=\"$name\"\r\n" +
                "Content-Type: $type\r\n\r\n").toByteArray(charset(charset)))
        resolver.openInputStream(uri)?.use { it.copyTo(output) }
        output.write("\r\n".toByteArray(charset(charset)))
    }

    /**
     * Throws IOException when the server answers with an error status.
     */
    fun readResponse(): String {
        output.write("--$boundary--\r\n".toByteArray(charset(charset)))
        output.close()
        try {
            return connection.inputStream.bufferedReader(charset(charset)).use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
