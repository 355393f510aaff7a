/*
 * Checks what the chat keeps between opens. The newest messages are restored from storage, refresh
 * clears the screen and repeats the handshake, clearCache drops the user id and history, and a
 * stored id is reused so the welcome reports first_time false. The open options choose the case:
 * limit caps how many stored messages return, keepStorage reuses what was stored, and freshConfig
 * = false runs clearCache then init.
 */
package com.en.botsdk

import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import com.en.botsdk.ChatHarness.await
import com.en.botsdk.ChatHarness.awaitBotText
import com.en.botsdk.ChatHarness.fragment
import com.en.botsdk.ChatHarness.messages
import com.en.botsdk.ChatHarness.open
import com.en.botsdk.ChatHarness.sendIcon
import com.en.botsdk.ChatHarness.server
import com.en.botsdk.ChatHarness.type
import com.en.botsdk.ui.ChatBotConfig
import com.en.botsdk.ui.models.User
import com.en.botsdk.ui.models.UserMessage
import com.en.botsdk.utils.UiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chat history kept between opens, refresh, clearCache and the stored user id. */
@RunWith(RobolectricTestRunner::class)
class HistoryTest {

    @Test
    fun theNewestMessagesComeBackOnTheNextOpen() {
        val controller = open(limit = 2)
        val chat = controller.get()
        awaitBotText(chat, "How can I help?")
        type(chat, "one")
        awaitBotText(chat, "You said: one")
        // A file bubble whose text holds an ImageSpan is added straight to the list, to show that
        // spannable messages survive storage with their icon.
        fragment(chat).viewModel.messageList.add(UserMessage(User("User"), 1L, UiUtils.buildFileSpannable(chat, " otes.txt"), "SENDER_SPANNABLE_TEXT"))
        controller.pause().stop()
        val again = open(limit = 2, keepStorage = true).get()
        val shown = messages(again).take(2)
        // With limit 2, only the two newest stored messages come back: the bot's echo, then the
        // file bubble. The welcome and "one" are left out.
        assertEquals(listOf("You said: one", " otes.txt"), shown.map { it.message })
        val file = shown[1].spannableString
        // The restored file text still carries exactly one ImageSpan.
        assertEquals(1, file.getSpans(0, file.length, ImageSpan::class.java).size)
    }

    @Test
    fun refreshClearsTheChatAndRunsTheHandshakeAgain() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        type(chat, "one")
        awaitBotText(chat, "You said: one")
        server.received.clear()
        chat.findViewById<View>(R.id.iv_refresh).performClick()
        // Refresh empties the pending messages immediately, before any reconnect.
        assertTrue(fragment(chat).viewModel.pendingMessages.isEmpty())
        // Without voice in the branding, the refreshed send button stays a send button.
        assertEquals(R.drawable.ic_send_message, sendIcon(chat))
        await("welcome again") { server.received.any { it.event == "welcome_msg" } }
        // The repeated welcome carries welcome_msg_flag true.
        assertEquals(true, ChatHarness.next("welcome_msg")["welcome_msg_flag"])
        awaitBotText(chat, "How can I help?")
        // Only the new welcome remains on screen.
        assertEquals(1, messages(chat).size)
    }

    @Test
    fun clearCacheForgetsTheUserAndTheHistory() {
        val controller = open()
        val chat = controller.get()
        awaitBotText(chat, "How can I help?")
        val first = ChatBotConfig.getInstance().userId
        controller.pause().stop()
        val again = open(freshConfig = false).get()
        // After clearCache a new user id is made, and no restored message contains the old one.
        assertNotEquals(first, ChatBotConfig.getInstance().userId)
        assertTrue(messages(again).none { it.message?.contains(first) == true })
        // An id saved after a clear goes to the user id file.
        ChatBotConfig.getInstance().clearCache(again)
        ChatBotConfig.getInstance().saveUserId("key1_next")
        assertEquals("key1_next", again.getSharedPreferences("user_id", 0).getString("userId", null))
    }

    @Test
    fun aStoredUserIdIsKeptAndNotNewUntilClearCache() {
        val chat = open().get()
        awaitBotText(chat, "How can I help?")
        val first = ChatBotConfig.getInstance().userId
        // With storage kept, the same id is reused and the welcome reports first_time false.
        open(keepStorage = true)
        assertEquals(first, ChatBotConfig.getInstance().userId)
        val welcome = ChatHarness.next("welcome_msg")
        assertEquals(false, welcome["first_time"])
        assertEquals(first, welcome["user_id"])
        // clearCache then init, as a host does for the next user: that user is new.
        open(freshConfig = false)
        assertEquals(true, ChatHarness.next("welcome_msg")["first_time"])
    }
}
