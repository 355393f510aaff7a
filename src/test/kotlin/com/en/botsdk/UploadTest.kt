/*
 * Tests the chat's file-upload path: a content provider serves files written into the app's cache
 * directory, and a shared helper walks through the bot's upload request, the system picker and the
 * send press. One test checks the file message sent after a good upload, the bubble it leaves and
 * the bot's reply. The other checks the error file message sent when the upload fails.
 */
package com.en.botsdk

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.ui.ChatActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** Files the test makes, served as a document provider would (content://test.files/<name>). */
class TestFiles : ContentProvider() {
    override fun onCreate() = true
    private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
    /**
     * Whatever projection is asked for, only the display name column comes back, and it holds the
     * uri's last segment, so the picked file is named "notes.txt".
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun getType(uri: Uri) = "text/plain"
    /**
     * The mode is ignored, so every open is read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** File upload: the picked file sent as a file message, and a failed upload. */
@RunWith(RobolectricTestRunner::class)
class UploadTest {

    /** The bot asks for a file, the user picks one through the system picker and presses send. */
    private fun pickAndSend(content: String): ChatActivity {
        // Registered before the chat opens, so that the content uri returned by the picker
        // resolves.
        Robolectric.setupContentProvider(TestFiles::class.java, "test.files")
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "upload")
        awaitBotText(chat, "Please upload your file.")
        assertEquals("Upload file", chat.findViewById<TextView>(R.id.textview_option).text.toString())
        // The file is written to the same cache directory the provider reads from.
        File(chat.cacheDir, "notes.txt").writeText(content)
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        // Because the bot asked for a file, the first send press starts the picker instead of
        // sending anything.
        val picker = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Feeds the picker's intent back with the provider's uri, as if the user had chosen
        // notes.txt.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.files/notes.txt")))
        // Cleared before the second press, so the next user message read is the file message that
        // press sends.
        server.received.clear()
        chat.findViewById<View>(R.id.button_chatbox_send).performClick()
        return chat
    }

    @Test
    fun aPickedFileIsUploadedAndSentAsAFileMessage() {
        val chat = pickAndSend("twelve bytes")
        val message = nextUserMessage().second
        assertEquals("file", message["type"])
        assertEquals("notes.txt", message["name"])
        assertEquals("text/plain", message["mime_type"])
        // The transaction id is the one the bot's upload request carried, which begins with "tx-".
        assertEquals("tx-", (message["transaction_id"] as String).take(3))
        // Reading the sent url must give back the file's bytes, which shows the upload reached the
        // server.
        assertArrayEquals("twelve bytes".toByteArray(), URL(message["url"] as String).readBytes())
        await("file bubble") { messages(chat).any { it.messageType == "SENDER_SPANNABLE_TEXT" && it.spannableString.toString() == " otes.txt" } }
        // The stored transaction id is removed once the file is sent, so the later typed message
        // goes out as plain text, as the last assertion checks.
        assertNull(chat.getSharedPreferences("user_id", 0).getString("transactionId", null))
        awaitBotText(chat, "Got your file notes.txt")
        type(chat, "after the file")
        assertEquals("text", nextUserMessage().second["type"])
    }

    @Test
    fun anUploadAnsweredWithoutABodySendsTheFileError() {
        // An empty file gets an upload answer with no body, and the chat then sends a file message
        // named "error" instead of the file.
        val chat = pickAndSend("")
        val message = nextUserMessage().second
        assertEquals("file", message["type"])
        assertEquals("error", message["name"])
        awaitBotText(chat, "failed, please try again")
    }
}
