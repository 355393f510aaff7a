/*
 * Tests the identity form. The bot's reply to "login please" starts IdentityActivity for a result,
 * and form() builds that activity from the same intent so its fields and its continue and skip
 * buttons can be driven. returnToChat passes the form's result code and intent back to the chat,
 * which is how a login or skip reaches the socket. form() sets chat and request and returnToChat
 * reads them, so each test calls form() first.
 */
package com.en.botsdk

import android.app.Activity
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.nextUserMessage
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.ui.ChatActivity
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.IdentityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The identity form: login, its errors and skipping it. */
@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    /**
     * Assigned in form() and read again by returnToChat.
     */
    private lateinit var chat: ChatActivity
    private lateinit var request: ShadowActivity.IntentForResult

    /** The bot asks for a login; the form it opens. */
    private fun form(): IdentityActivity {
        chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "login please")
        // Polls the peeked start, so the intent is taken only once the chat has launched the form.
        await("identity form") { shadowOf(chat).peekNextStartedActivityForResult()?.intent?.component?.className == IdentityActivity::class.java.name }
        request = shadowOf(chat).nextStartedActivityForResult
        // The Title extra must end with the current user id.
        assertEquals("Please log in, " + ChatBotConfig.getInstance().userId, request.intent.getStringExtra("Title"))
        return Robolectric.buildActivity(IdentityActivity::class.java, request.intent).setup().get()
    }

    /**
     * Returns the EditText in the given row of the attribute list. Row 0 is Email, and row 1 is
     * the number-only Phone.
     */
    private fun field(identity: IdentityActivity, row: Int) =
        ChatHarness.rows(identity.findViewById<RecyclerView>(R.id.rv_attribute_list))[row].findViewById<EditText>(R.id.til_attribute_field)

    private fun returnToChat(identity: IdentityActivity) {
        assertTrue(identity.isFinishing)
        // Delivers the form's result to the chat, as the system would after the form finishes.
        shadowOf(chat).receiveResult(request.intent, shadowOf(identity).resultCode, shadowOf(identity).resultIntent)
    }

    @Test
    fun aSuccessfulLoginSwitchesTheChatToTheNewUser() {
        val identity = form()
        assertEquals("Email", field(identity, 0).hint.toString())
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(identity, 1).inputType)
        server.received.clear()
        field(identity, 0).setText("ann@example.org")
        field(identity, 1).setText("5550100")
        identity.findViewById<View>(R.id.btn_continue).performClick()
        // The progress bar shows while the login is in flight.
        assertEquals(View.VISIBLE, identity.findViewById<View>(R.id.progress_bar).visibility)
        // The login goes out as a user_msg of type identity. Its params map each field's key to
        // its typed value, and bot_key sits in the envelope.
        val (sent, message) = nextUserMessage()
        assertEquals("identity", message["type"])
        assertEquals(mapOf("email" to "ann@example.org", "phone" to "5550100"), message["params"])
        assertEquals("key1", sent["bot_key"])
        await("login") { identity.isFinishing }
        val newId = ChatBotConfig.getInstance().userId
        // The new id begins with the bot key, here "key1_user_".
        assertTrue(newId, newId.startsWith("key1_user_"))
        returnToChat(identity)
        // A slow network: 400 ms pass on the main thread before the new socket can answer.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        // The chat reconnects with the new id: a fresh ask_userid carries it, and the welcome
        // follows.
        await("new socket") { server.received.any { it.event == "ask_userid" && (it.data as Map<*, *>)["user_id"] == newId } }
        awaitBotText(chat, "How can I help?")
        server.received.clear()
        type(chat, "still there?")
        // Later messages carry the new user_id.
        assertEquals(newId, nextUserMessage().first["user_id"])
        awaitBotText(chat, "You said: still there?")
    }

    @Test
    fun anEmptyFormNamesEveryField() {
        val identity = form()
        identity.findViewById<View>(R.id.btn_continue).performClick()
        // With nothing typed, the error lists every field label, comma-separated without spaces.
        assertEquals("Input mandatory for Email,Phone", identity.findViewById<TextView>(R.id.tv_all_field_empty_error).text.toString())
    }

    @Test
    fun aClearedFormNamesEveryFieldAndSendsNothing() {
        val identity = form()
        field(identity, 0).setText("old@address.example")
        // Text that was set and then cleared counts as empty: the same error shows and the
        // progress bar never appears.
        field(identity, 0).setText("")
        identity.findViewById<View>(R.id.btn_continue).performClick()
        val error = identity.findViewById<TextView>(R.id.tv_all_field_empty_error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Input mandatory for Email,Phone", error.text.toString())
        assertEquals(View.GONE, identity.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun aFailedLoginShowsTheServersMessage() {
        val identity = form()
        // A field typed in and then cleared is not sent.
        field(identity, 1).setText("5550100")
        field(identity, 1).setText("")
        field(identity, 0).setText("ann@example.org")
        identity.findViewById<View>(R.id.btn_continue).performClick()
        val error = identity.findViewById<TextView>(R.id.tv_all_field_empty_error)
        // Only the email is sent. The server's failure text replaces the error, and the progress
        // bar hides again.
        await("error") { error.text.toString() == "Missing phone" }
        assertEquals(View.GONE, identity.findViewById<View>(R.id.progress_bar).visibility)
    }

    @Test
    fun skippingSendsTheSkipMessage() {
        val identity = form()
        identity.findViewById<View>(R.id.tv_skip_identity).performClick()
        // Skipping finishes with RESULT_OK. Back in the chat, that result sends a user_msg whose
        // action is skip_login true.
        assertEquals(Activity.RESULT_OK, shadowOf(identity).resultCode)
        server.received.clear()
        returnToChat(identity)
        val message = nextUserMessage().second
        assertEquals(mapOf("skip_login" to true), message["action"])
        awaitBotText(chat, "You skipped the login")
    }
}
